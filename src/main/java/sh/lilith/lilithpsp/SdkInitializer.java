package sh.lilith.lilithpsp;

import android.app.Activity;

/**
 * Makes sure the module is set up when its page is opened directly (e.g. restored by the system).
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Activity activity) {
        PspConfig config = PspConfig.getInstance();
        if (config.context == null || config.host == null || config.host.isEmpty()) {
            LilithPSP.init(activity, config.isForeign);
        }
    }
}
