package com.galnotra.sdk.account.base.pass

import android.app.Activity
import java.lang.ref.WeakReference

class PassContext(activity: Activity) {
    /**
     * Held weakly, like AuthContext; null once the activity is collected or destroyed.
     */
    private val activityRef = WeakReference(activity)
    val activity: Activity?
        get() = activityRef.get()?.takeIf { !it.isDestroyed }
}
