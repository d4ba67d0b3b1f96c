package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Interceptor

val DefaultAuthInterceptors = listOf<Interceptor<AuthRequest, AuthResponse, AuthContext>>(
    LoggingAuthInterceptor(), // 打日志
    CheckLoginTypeAuthInterceptor(), // 检查登录方式是否可用
    BindPreAuthInterceptor(), // 绑定前置处理
    CommonParamsAuthInterceptor(), // 装配认证参数
    UserCancellingAuthInterceptor(), // 用户取消操作后的处理
    CaptchaAuthInterceptor(), // 验证码拦截器
    GetThirdPartyNickNameInterceptor(), // 获取第三方昵称
    callServerAuthInterceptor, // 向后台请求数据
)

/**
 * 在第一个指定类型的元素之前插入新元素
 *
 * @param type 目标元素类型
 * @param newItem 要插入的元素
 * @return 新的列表；未找到目标类型时返回原列表
 */
fun <T, S : T> List<T>.insertBeforeType(type: Class<S>, newItem: T): List<T> {
    val index = indexOfFirst { type.isInstance(it) }
    return if (index != -1) toMutableList().apply { add(index, newItem) } else this
}
