/*
 * Base holder for the activity and result callback used by account implementations; both stay null
 * until their setters run.
 */
package com.galnotra.sdk.account.interfaces.impl

import android.annotation.SuppressLint
import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import java.lang.ref.SoftReference

open class BaseAccountImpl<T, E> {

    @SuppressLint("StaticFieldLeak")
    private var mActivityReference: SoftReference<Activity>? = null
    var callback: ResultCallback<T, E>? = null
        private set

    val activity: Activity?
        get() = mActivityReference?.get()

    fun setActivity(activity: Activity) {
        // Held softly, so the activity can be collected and the activity getter may then return
        // null.
        this.mActivityReference = SoftReference(activity)
    }

    fun setCallback(callback: ResultCallback<T, E>) {
        this.callback = callback
    }
}
