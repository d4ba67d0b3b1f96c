/*
 * Carries the state of one auth run: the activity, held weakly, and a login strategy that
 * converters may replace. activity reads null once the activity is collected or destroyed.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import java.lang.ref.WeakReference

class AuthContext(
    activity: Activity,
    var loginStrategy: BaseLoginStrategy? = null
) {
    private val activityRef = WeakReference(activity)
    val activity: Activity?
        get() = activityRef.get()?.takeIf { !it.isDestroyed }
}
