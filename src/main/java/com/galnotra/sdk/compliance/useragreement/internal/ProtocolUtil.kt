/*
 * Decides whether the user-agreement view must be shown, using a boolean "showed" flag in one
 * preferences file, a stored agreement version in a second file, and two more keys read through
 * SPUtil. isShouldShowProtocolView checks the stored version and the flag first, then hands off to
 * the foreign or domestic rule depending on SDKRuntime.isForeign(). Those rules can write back,
 * storing a version or removing SPUtil keys, so calling them changes the state the next call sees.
 * The negative constants are sentinels compared against the stored version, and the two broadcast
 * helpers announce the user's answer through the same action with different "type" extras.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

object ProtocolUtil {
    private const val TAG = "ProtocolUtil"
    /**
     * getVersion returns this when nothing was stored, so -1 means no version has been written
     * yet.
     */
    const val VERSION_DEFAULT: Long = -1
    const val VERSION_NO_AGREE: Long = -2
    const val VERSION_ERROR_DEFAULT: Long = -3

    @JvmStatic
    fun putTag(context: Context?, showedProtocol: Boolean) {
        // A null context turns the whole chain into a no-op; commit writes synchronously and its
        // result is ignored.
        context?.getSharedPreferences(SPConstants.SP_NAME_PRIVACY_TAG, Context.MODE_PRIVATE)
                ?.edit()
                ?.putBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, showedProtocol)
                ?.commit()
    }

    @JvmStatic
    fun getTag(context: Context?): Boolean? {
        // Returns a tri-state: null when the context is null or the key was never written,
        // otherwise the stored boolean, so callers comparing with true or false treat null as
        // neither.
        context ?: return null
        val sp = context.getSharedPreferences(SPConstants.SP_NAME_PRIVACY_TAG, Context.MODE_PRIVATE)
        return if (!sp.contains(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL)) {
            null
        } else sp.getBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, false)
    }

    private object SPConstants {
        const val SP_NAME_PRIVACY_TAG = "com.galnotra.lilithsdk.privacy_tag"
        const val SP_KEY_IS_SHOWED_PROTOCOL = "IS_SHOWED_PROTOCOL"
        const val SP_KEY_LOCAL_VERSION_TAG = "IS_SHOWED_PROTOCOL_TAG"
        const val SP_KEY_EULA_VERSION = "eula_version"
        const val SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG = "IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG"
        /**
         * As a non-const val this is computed when SPConstants is first initialized, which the
         * first putVersion or getVersion call triggers, so SDKRuntime must already return a
         * package name then.
         */
        val SP_NAME_VERSION_NOTIFY =
                SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.version_notify"
    }

    @JvmStatic
    fun putVersion(localVersion: Long) {
        SDKRuntime.getInstance()
                .getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
                ?.edit()
                ?.putLong(SPConstants.SP_KEY_EULA_VERSION, localVersion)
                ?.commit()
    }

    @JvmStatic
    fun getVersion(): Long {
        val sp = SDKRuntime.getInstance()
                .getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
        return if (sp != null) {
            sp.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT)
        } else VERSION_DEFAULT

    }

    @JvmStatic
    fun sendUserConfirmBroadcast(context: Context) {
        LLog.d(TAG, "sendUserConfirmBroadcast")
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        // The action is shared with sendUserNoAgreeBroadcast; only the type extra, 29 here and 23
        // there, tells receivers which answer was given.
        intent.putExtra("type", 29)
        context.sendBroadcast(intent)
    }

    @JvmStatic
    fun sendUserNoAgreeBroadcast(context: Context?) {
        context ?: return
        LLog.d(TAG, "sendUserNoAgreeBroadcast: ")
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        intent.putExtra("type", 23)
        context.sendBroadcast(intent)
    }

    /**
     * Because && binds tighter than ||, this is (stored version is not a sentinel) || flag; the
     * domestic branch does not exclude -2, so version -2 with no flag gives true at home and false
     * abroad.
     */
    fun isNotShowProtocolWhenError(): Boolean {
        val version: Long = getVersion()
        val flag = getTag(SDKRuntime.getInstance().getApplicationContext()) == true
        return if (SDKRuntime.getInstance().isForeign()) {
            version != VERSION_DEFAULT && version != VERSION_NO_AGREE && version != VERSION_ERROR_DEFAULT || flag
        } else {
            version != VERSION_DEFAULT && version != VERSION_ERROR_DEFAULT || flag
        }
    }

    @JvmStatic
    fun isShouldShowProtocolView(eulaVersion: Long): Boolean {
        val version: Long = getVersion()
        // A stored -3 forces the view whatever the flag says.
        if (version == VERSION_ERROR_DEFAULT) {
            return true
        }
        val isShowed: Boolean? = getTag(SDKRuntime.getInstance().getApplicationContext())
        // Only an explicit false forces the view; a flag never written (null) falls through to the
        // version rules.
        if (isShowed == false) {
            return true
        }
        return if (SDKRuntime.getInstance().isForeign()) {
            isShouldShowProtocolAbroad(eulaVersion)
        } else isShouldShowProtocolDomestic(eulaVersion)
    }

    @JvmStatic
    fun isShouldShowProtocolDomestic(eulaVersion: Long): Boolean {
        val localVersion: Long = getVersion()
        var showListener = false
        // With no local tag the rule is a plain comparison: stored -1 and eulaVersion 3 gives
        // true.
        if (!SPUtil.contains(SPConstants.SP_KEY_LOCAL_VERSION_TAG)) {
            return eulaVersion > localVersion
        }
        val localVersionTag: Long =
                SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0L)
        LLog.d(
                TAG,
                "eulaVersion() $eulaVersion localVersionTag $localVersionTag localVersion $localVersion"
        )
        // With the flag true, tag 0 and nothing stored, the incoming version is adopted as seen
        // and the view is skipped: eulaVersion 5 stores 5 and returns false.
        if (getTag(SDKRuntime.getInstance().getApplicationContext()) == true && localVersionTag == 0L && localVersion == -1L) {
            putVersion(eulaVersion)
            return false
        }
        // Shows only when newer than both: eulaVersion 5, tag 4, stored 3 gives true, while tag 5
        // gives false.
        if (eulaVersion > localVersionTag && eulaVersion > localVersion) {
            showListener = true
        }
        return showListener
    }

    @JvmStatic
    fun isShouldShowProtocolAbroad(eulaVersion: Long): Boolean {
        LLog.d(TAG, "isShouldShowProtocolAbroad: ")
        val sp = SDKRuntime.getInstance()
                .getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
        val localVersion: Long = sp.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT)
        LLog.d(TAG, "localVersion $localVersion, eulaVersion $eulaVersion")
        // A stored version newer than the incoming one never shows the view.
        if (localVersion > eulaVersion) {
            return false
        }
        val isShouldShowTermViewLocalTag: Boolean =
                SPUtil.getBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG, false)
        LLog.d(TAG, "isShouldShowTermViewLocalTag $isShouldShowTermViewLocalTag")
        // The local tag makes an equal version show exactly once: the key is removed, so the next
        // call with the same versions reaches the equality check below and returns false.
        if (isShouldShowTermViewLocalTag && localVersion == eulaVersion) {
            SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
            return true
        }
        if (localVersion == eulaVersion) {
            return false
        }
        // Nothing stored: show unless auto-login is supported and the local tag is at least
        // eulaVersion, in which case eulaVersion is stored (asynchronously via apply) and both
        // SPUtil keys are cleared, e.g. tag 7 and eulaVersion 5 stores 5 and hides.
        if (!isShouldShowTermViewLocalTag && localVersion == VERSION_DEFAULT) {
            if (!SDKRuntime.getInstance().isAutoLoginSupported()) {
                return true
            }
            val localVersionTag: Long =
                    SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0L)
            LLog.d(TAG, "localVersionTag $localVersionTag")
            if (eulaVersion > localVersionTag) {
                return true
            }
            sp.edit().putLong(SPConstants.SP_KEY_EULA_VERSION, eulaVersion).apply()
            SPUtil.remove(SPConstants.SP_KEY_LOCAL_VERSION_TAG)
            SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
            return false
        }
        // Reached when stored < eulaVersion and either the local tag is set or a version,
        // including -2 or -3, is stored; stored 2 and eulaVersion 3 gives true.
        return true
    }
}
