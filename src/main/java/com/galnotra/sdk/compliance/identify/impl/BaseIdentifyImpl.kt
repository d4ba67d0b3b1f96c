/*
 * Base holder for an identify flow's callback and a softly held Activity, so the Activity can be
 * reclaimed and getActivity may then return null.
 */
package com.galnotra.sdk.compliance.identify.impl

import android.app.Activity
import java.lang.ref.SoftReference

internal open class BaseIdentifyImpl <T> {
    private var mActivityReference: SoftReference<Activity>? = null

    var callback: T? = null

    fun getActivity(): Activity? {
        return mActivityReference?.get()
    }

    fun setActivity(activity: Activity?) {
        mActivityReference = activity?.let { SoftReference(it) }
    }
}
