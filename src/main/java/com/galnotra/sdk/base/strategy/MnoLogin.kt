package com.galnotra.sdk.base.strategy

import android.content.Context
import com.galnotra.sdk.account.login.mno.MnoLoginManager

/**
 * Mobile-operator (MNO) one-tap login at the end of init: initialises the configured provider
 * with the app context.
 */
suspend fun mnoLoginWithContext(context: Context) {
    MnoLoginManager.getInstance().init(context)
}

/**
 * The part of MNO login that needs no context: when a provider is already initialised, it starts
 * fetching the number ahead of the login screen. Returns at once otherwise.
 */
suspend fun mnoLoginWithoutContext() {
    val manager = MnoLoginManager.getInstance()
    if (manager.isAvailable()) {
        manager.accelerate()
    }
}
