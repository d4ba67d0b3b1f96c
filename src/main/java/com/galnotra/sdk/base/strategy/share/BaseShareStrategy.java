/*
 * doAction does nothing here; a share action does real work only through an overriding subclass.
 */
package com.galnotra.sdk.base.strategy.share;

import android.os.Bundle;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

public class BaseShareStrategy {

    /**
     * action handler
     */
    public void doAction(int action, Bundle bundle, BaseLoginStrategy.ActionListener listener){};

}
