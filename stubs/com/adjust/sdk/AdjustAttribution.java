// Stand-in for the Adjust attribution SDK (com.adjust.sdk): the attribution handed to the listener.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String adid;

    @Override
    public String toString() {
        return "AdjustAttribution{trackerToken=" + trackerToken + ", adid=" + adid + "}";
    }
}
