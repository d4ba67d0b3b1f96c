package com.galnotra.sdk.common.constant;

/**
 * Ports of the SDK's servers and the host of the share-link (GM) server. The GM host is a setting:
 * the system property galnotra.gm.host; so is the Facebook Graph host, galnotra.facebook.graph.host.
 */
public final class ServerConstants {
    private static final int HTTPS_PORT = 443;

    private ServerConstants() {
    }

    public static int getPort() {
        return HTTPS_PORT;
    }

    public static String getGMHost() {
        return System.getProperty("galnotra.gm.host", "gm.games-one.example");
    }

    public static String getFacebookGraphHost() {
        return System.getProperty("galnotra.facebook.graph.host", "graph.facebook.com");
    }

    public static int getGMPort() {
        return HTTPS_PORT;
    }

    public static int getVipPort() {
        return HTTPS_PORT;
    }
}
