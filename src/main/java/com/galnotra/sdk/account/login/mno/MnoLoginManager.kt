/*
 * Picks a login provider and wraps its auth manager for initialization, availability checks and
 * login. The instance is built lazily on the first getInstance call by walking the configured
 * provider ids in order and taking the first one with a known Provider entry, a non-empty secret
 * and a registered IMnoAuthManager. If none qualifies, an instance with no manager and an empty
 * secret is built instead, so isAvailable returns false and createLoginStrategy returns null.
 * preAuth builds a strategy around a listener that wraps the callback, and a strategy is only
 * created while the manager reports itself available.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MnoLoginManager private constructor(
    private val providerId: Int,
    private val authManager: IMnoAuthManager?,
    private val secret: String
) {

    companion object {
        private const val TAG = "MnoLoginManager"

        // Uses the first configured provider that has a secret and a registered auth manager
        private val _instance: MnoLoginManager by lazy {
            val startTime = System.currentTimeMillis()
            try {
                val info = SDKRuntime.getInstance().configParmsInfo
                val order = info.mianyanProviderList.orEmpty()
                for (id in order) {
                    // Ids with no Provider entry are skipped; for example, with a list of [2, 1],
                    // id 2 is passed over and id 1 (SHANYAN) is tried.
                    val provider = Provider.fromProviderId(id) ?: continue
                    // Empty secrets are treated the same as missing ones, so a blank configuration
                    // value does not select the provider.
                    val secret = provider.getSecret(info)?.takeIf { it.isNotEmpty() } ?: continue
                    val manager = SDKRuntime.getInstance()
                        .getManager(provider.authManagerId) as? IMnoAuthManager ?: continue

                    // return@lazy leaves only the lazy block, and the finally clause still logs
                    // the elapsed time.
                    return@lazy MnoLoginManager(
                        provider.providerId,
                        manager.withTrace(),
                        secret
                    ).also {
                        LLog.d(TAG, "create: providerId=$id, authManager=$manager")
                    }
                }
                // This fallback instance is never initialized because init returns early when
                // there is no manager.
                MnoLoginManager(0, null, "").also {
                    LLog.d(TAG, "create: providerId=0, secret=, authManager=null")
                }
            } finally {
                LLog.d(TAG, "create: cost=${System.currentTimeMillis() - startTime}")
            }
        }

        @JvmStatic
        fun getInstance(): MnoLoginManager = _instance
    }

    val loginType: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN

    suspend fun init(context: Context) {
        // Both the manager and the secret are required, and the availability check skips calling
        // init again on a manager that already reports available.
        if (authManager == null || secret.isEmpty()) return
        if (isAvailable()) return
        authManager.init(context, secret)
    }

    fun initAsync(context: Context) {
        // No Job is returned, so callers cannot await or cancel this initialization.
        GlobalScope.launch {
            init(context)
        }
    }

    fun isAvailable(): Boolean {
        return authManager?.isAvailable() == true
    }

    fun accelerate() {
        authManager?.accelerate()
    }

    fun createLoginStrategy(activity: Activity, listener: BaseLoginStrategy.PreLoginListener): BaseLoginStrategy? {
        if (!isAvailable()) return null
        return MnoLoginStrategy(activity, loginType, listener).apply {
            // The provider id is passed as a string, for example "1" for SHANYAN.
            setLoginInfo(mutableMapOf("service_provider" to providerId.toString()))
            setAuthManager(this@MnoLoginManager.authManager)
        }
    }

    fun preAuth(activity: Activity, callback: ResultCallback<AuthorizationParams, Unit>) {
        val loginStrategy = createLoginStrategy(
            activity,
            MnoPreAuthListener(callback)
        )
        if (loginStrategy == null) {
            // This error is reported when the manager is missing or not yet available.
            callback.onComplete(CallResult.Error(10027001, "mno loginStrategy is null", Unit))
            return
        }
        loginStrategy.startActionReAuth(0, null)
    }

    /**
     * Each provider links its own id to the id used to look up its manager in SDKRuntime, and to
     * the config field that holds its secret.
     */
    private enum class Provider(
        val providerId: Int,
        val authManagerId: Int,
        val getSecret: (ConfigParmsInfo) -> String?
    ) {
        SHANYAN(1, 15, { it.chuanglanAppId });

        companion object {
            fun fromProviderId(providerId: Int): Provider? {
                // Returns null for ids that no entry declares.
                return entries.find { it.providerId == providerId }
            }
        }
    }
}
