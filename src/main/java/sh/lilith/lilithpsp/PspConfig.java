package sh.lilith.lilithpsp;

import android.content.Context;

/**
 * What LilithPSP was given: the app context, region, server host, debug switches, the logged-in
 * user and role, and the page's extra info. Utils.createParams builds the page URL from it.
 */
public class PspConfig {

    private static final PspConfig INSTANCE = new PspConfig();

    public boolean debugEnabled = false;
    /** Handed to the offline page's show(); the language of the page. */
    public String parkParam = "en";

    public Context context;
    public boolean isForeign = true;
    public boolean parkSDKDebug = false;
    /** Scheme and host of the PSP server, e.g. https://host. */
    public String host = "";

    public String appId = "";
    public String appUid = "";
    public String appToken = "";
    public long roleId;
    public String locale = "";
    public String pspAppId = "";
    public String loginExt = "";
    public String extInfo = "";
    /** The JSON given to showPageWithExtInfo for the page being opened. */
    public String pageExtInfo = "";

    public static PspConfig getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoggedIn() {
        return appUid != null && !appUid.isEmpty() && appToken != null && !appToken.isEmpty();
    }
}
