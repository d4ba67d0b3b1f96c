/*
 * Builds the default password-reset processor from PassAuthParamsConverter and three interceptors:
 * captcha, response handling and server call, in that list order.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.base.Interceptor

val defaultResetPassProcessor: PassProcessor<PassParams> = PassProcessor(
    PassAuthParamsConverter,
    listOf<Interceptor<PassRequest, PassResponse, PassContext>>(CaptchaInterceptor(), HandlePassResponseInterceptor(), CallServerPassInterceptor())
)
