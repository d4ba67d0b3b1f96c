package com.galnotra.sdk.account.interfaces.bean

/**
 * 第三方授权登录参数
 */
interface ThirdPartyAccountParams : AuthorizationParamsProvider, IAccountParams, WithSessionId
