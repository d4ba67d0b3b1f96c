/*
 * Builds the processor for MnoLoginParams logins by pairing MnoAuthParamsConverter with the
 * default interceptors.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.domestic.params.MnoLoginParams

internal val MnoAuthProcessor: AuthProcessor<MnoLoginParams> =
    AuthProcessor(
        paramsConverter = MnoAuthParamsConverter,
        interceptors = DefaultAuthInterceptors,
    )
