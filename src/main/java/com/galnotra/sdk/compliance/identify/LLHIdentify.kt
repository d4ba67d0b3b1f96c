package com.galnotra.sdk.compliance.identify

import android.app.Activity
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams
import com.galnotra.sdk.compliance.identify.bean.DomesticIdentifyParams
import com.galnotra.sdk.compliance.identify.impl.IdentifyImpl
import com.galnotra.sdk.compliance.identify.impl.VietnamRealNameHandler
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

/**
 * Runs each real-name check with its own handler, so a result answers only the call that sent it.
 */
internal object LLHIdentify {

    /**
     * Vietnam check (cmd 314). The values go in the order of the request fields: name, birthday,
     * ID number, sex, issue place, issue date, phone, email.
     */
    fun realNameForVietnam(activity: Activity?, params: AbroadIdentifyParams, callback: IdentifyCallback?) {
        VietnamRealNameHandler().identityForVi(
            params.name, params.birthday, params.idNumber, params.sex,
            params.place, params.idDate, params.phone, params.email, callback
        )
    }

    /**
     * Domestic check (cmd 300), with a captcha retry when the server asks for one.
     */
    fun identify(activity: Activity?, params: DomesticIdentifyParams, callback: IdentifyCallback?) {
        IdentifyImpl().identify(activity, params, callback)
    }
}
