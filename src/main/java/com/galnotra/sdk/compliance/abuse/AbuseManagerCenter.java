/*
 * Builds the abuse-prevention managers for the domestic and overseas builds by loading each class
 * by name through reflection, so a build without one of those modules still runs. getComponent,
 * from ComponentCenter, takes an index from 0 to MANAGER_END, and createComponent returns the
 * matching manager or null. initManagers walks that whole range and calls onCreate on each manager
 * it gets back.
 */
package com.galnotra.sdk.compliance.abuse;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.common.util.LLog;

public class AbuseManagerCenter extends ComponentCenter<BaseManager> {

    private static final String TAG = "MainManagerCenter";

    /**
     * Index 0 has no case in createComponent, so it always yields null and initManagers skips it.
     */
    private static final int MANAGER_START = 0;
    public static final int ABUSE_PRENVENTION_MANAGER = 1;
    public static final int YN_ABUSE_PRENVENTION_MANAGER = 2;
    public static final int ABUSE_PREVENTION_DIALOG_SHOW_MANAGER = 3;
    public static final int ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER = 4;

    /**
     * MANAGER_END must equal the highest index. If a new constant is added without also raising
     * this bound and adding a switch case, initManagers never reaches the new manager.
     */
    public static final int MANAGER_END = ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER;

    /**
     * Goes from MANAGER_START to MANAGER_END inclusive (0 to 4). It calls onCreate only on
     * non-null results, so a manager whose class could not be loaded is skipped quietly.
     */
    public void initManagers() {
        for (int i = MANAGER_START; i <= MANAGER_END; i++) { // 内部管理器
            BaseManager ComponentT = getComponent(i);
            if (ComponentT != null) {
                ComponentT.onCreate();
            }
        }
    }

    @Override
    protected BaseManager createComponent(int index) {
        BaseManager manager = null;
        Exception exception = null;
        // Every case loads its class by its fully qualified name and calls its no-argument
        // constructor. A class missing from the build throws, and the exception is stored rather
        // than rethrown, so the method returns null.
        switch (index) {
            case ABUSE_PRENVENTION_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.domestic.abuse.AbusePreventionManager").newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case YN_ABUSE_PRENVENTION_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.abroad.abuse.AbusePreventionManager").newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case ABUSE_PREVENTION_DIALOG_SHOW_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.domestic.abuse.AbusePreventionDialogManager").newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case ABUSE_PREVENTION_YN_DIALOG_SHOW_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.abroad.abuse.AbusePreventionDialogManager").newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            default:
        }

        // A failure is only logged at debug level with the exception message; the caller sees
        // nothing but the null result.
        if (exception != null) {
            LLog.d(TAG, "createComponent fail " + exception.getMessage());
        }
        return manager;
    }
}
