/*
 * Wires the change-password parameter converter with captcha, response-handling and server-call
 * interceptors into one processor.
 */
package com.galnotra.sdk.account.base.pass

internal val defaultChangePassProcessor = PassProcessor(
    paramsConverter = ChangePassAuthParamsConverter,
    interceptors = listOf(
        CaptchaInterceptor(),
        HandlePassResponseInterceptor(),
        CallServerPassInterceptor(),
    )
)
