/*
 * Checks under Robolectric that the library's app_name resource has the same id through both R
 * classes, and that it resolves through the application context to the expected display name.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appNameKeepsItsId() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.galnotra.sdk.check.lib.R.string.app_name, R.string.app_name);
        assertEquals("Galnotra SDK", context.getString(com.galnotra.sdk.check.lib.R.string.app_name));
    }
}
