/*
 * Activity base whose dialog screens stay open when the user touches outside them.
 */
package com.galnotra.sdk.base;

import android.os.Bundle;

abstract public class BaseDialogActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setFinishOnTouchOutside(false);
    }

}
