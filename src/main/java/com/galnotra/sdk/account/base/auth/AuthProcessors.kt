/*
 * Each factory function builds a new AuthProcessor that pairs one params converter with the shared
 * DefaultAuthInterceptors list, so the processors differ only in how params become request fields.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams

/**
 * AbroadAutoLoginParams fits here because it extends AutoLoginParams.
 */
fun getAutoLoginAuthProcessor(): AuthProcessor<AutoLoginParams> =
    AuthProcessor(AutoLoginAuthParamsConverter, DefaultAuthInterceptors)

fun getPhoneAuthProcessor(): AuthProcessor<PhoneParams> =
    AuthProcessor(PhoneAuthParamsConverter, DefaultAuthInterceptors)

/**
 * Takes any ThirdPartyAccountParams, so ThirdAbroadParams goes through it for both login and bind.
 */
fun getThirdPartyAuthProcessor(): AuthProcessor<ThirdPartyAccountParams> =
    AuthProcessor(ThirdPartyAuthParamsConverter, DefaultAuthInterceptors)

fun getPhoneResetProcessor(): AuthProcessor<PhoneParams> =
    AuthProcessor(PhoneResetParamsConverter, DefaultAuthInterceptors)

fun getThirdPartyResetProcessor(): AuthProcessor<DomesticThirdPartyParams> =
    AuthProcessor(ThirdPartyResetParamsConverter, DefaultAuthInterceptors)

fun getEmailAuthProcessor(): AuthProcessor<EmailLoginParams> =
    AuthProcessor(EmailAuthParamsConverter, DefaultAuthInterceptors)

/**
 * Reset processors still use the login interceptors, and the reset behaviour comes from the
 * RESET_LOGIN action that the caller passes.
 */
fun getEmailResetProcessor(): AuthProcessor<AbroadResetAccountParams> =
    AuthProcessor(EmailResetParamsConverter, DefaultAuthInterceptors)
