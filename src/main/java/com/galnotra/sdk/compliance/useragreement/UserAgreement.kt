/*
 * Immutable set of agreement URLs. Its factory returns null instead of an object when the privacy
 * or term URL is null or empty.
 */
package com.galnotra.sdk.compliance.useragreement

/**
 * 用户协议模型
 *
 * 描述 URL 是可选的，其它必选
 */
data class UserAgreement internal constructor(
    val privacyUrl: String,
    val termUrl: String,
    val userRuleUrl: String?,
    val childSafetyUrl: String?,
    val personalInfoUrl: String?,
    val thirdShareInfoUrl: String?,
    val privacyOutlineUrl: String?,
) {
    companion object {
        internal fun create(
            privacyUrl: String?,
            termUrl: String?,
            userRuleUrl: String?,
            childSafetyUrl: String?,
            personalInfoUrl: String?,
            thirdShareInfoUrl: String?,
            privacyOutlineUrl: String?,
        ): UserAgreement? {
            // Empty strings count as missing, so privacyUrl = "" yields null whatever termUrl is.
            // The optional URLs pass through unchecked, even when empty.
            if (privacyUrl.isNullOrEmpty() || termUrl.isNullOrEmpty()) {
                return null
            }
            return UserAgreement(
                privacyUrl, termUrl, userRuleUrl, childSafetyUrl, personalInfoUrl, thirdShareInfoUrl, privacyOutlineUrl
            )
        }
    }
}
