/*
 * Gives every manager a default invoke that ignores its arguments and returns null.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.LifeCycleInterface;

/**
 * manager生命周期
 *
 */

public abstract class BaseManager implements LifeCycleInterface {

    public Object invoke(String method, Object... params) {
        return null;
    }
}
