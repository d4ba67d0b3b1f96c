/*
 * Routes command 329 notifications to the onSuccess or onFail hooks that subclasses override, and
 * ignores every other command.
 */
package com.galnotra.sdk.account.base.observer

import com.galnotra.sdk.base.observer.BaseObserver
import org.json.JSONObject

open class SteamLoginObserver : BaseObserver() {
    override fun onUpdate(iCmd: Int, data: Array<Any?>) {
        if (iCmd == 329) {
            // The casts of data[0] to Boolean, and of data[2] to Int on failure, throw on
            // mismatch. The other fields are soft-cast to null.
            val isSuccess = data[0] as Boolean
            if (isSuccess) {
                onSuccess(data[1] as? Map<String, String>, data[2] as? JSONObject)
            } else {
                onFail(data[1] as? Map<String, String>, data[2] as Int)
            }
        }
    }

    open fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {}

    open fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {}
}
