package com.galnotra.sdk.common.constant;

import com.galnotra.sdk.base.SDKRuntime;

/**
 * Ports of the SDK's servers. Hosts come from the ParkWay config (ConfigParmsInfo); the hosts
 * there carry their scheme and no port, so every server listens on the HTTPS port.
 */
public final class ServerConstants {

    private static final int HTTPS_PORT = 443;

    private ServerConstants() {
    }

    /** Port of the SDK API hosts (base_url.sdk, sdk_server_list). */
    public static int getPort() {
        return HTTPS_PORT;
    }

    /** Port of the VIP service host (vip_service.api). */
    public static int getVipPort() {
        return HTTPS_PORT;
    }

    /** Host of the share-link (QR code) service: the SDK API host, without its scheme. */
    public static String getGMHost() {
        String host = SDKRuntime.getInstance().getConfigParmsInfo().getSdkHostUrl();
        return host == null ? "" : host.replaceAll("https://", "").replaceAll("http://", "");
    }

    public static int getGMPort() {
        return HTTPS_PORT;
    }
}
