package com.galnotra.sdk.base.model;

/**
 * VIP state from the VIP heartbeat, plus the game's own switch.
 */
public class VipInfo {
    private boolean serverEnableVip;
    private boolean clientEnableVip = true;
    private int unReceiveGiftBag;
    private String showTipText;

    public boolean isServerEnableVip() {
        return serverEnableVip;
    }

    public void setServerEnableVip(boolean serverEnableVip) {
        this.serverEnableVip = serverEnableVip;
    }

    public boolean isClientEnableVip() {
        return clientEnableVip;
    }

    public void setClientEnableVip(boolean clientEnableVip) {
        this.clientEnableVip = clientEnableVip;
    }

    public int getUnReceiveGiftBag() {
        return unReceiveGiftBag;
    }

    public void setUnReceiveGiftBag(int unReceiveGiftBag) {
        this.unReceiveGiftBag = unReceiveGiftBag;
    }

    public String getShowTipText() {
        return showTipText;
    }

    public void setShowTipText(String showTipText) {
        this.showTipText = showTipText;
    }
}
