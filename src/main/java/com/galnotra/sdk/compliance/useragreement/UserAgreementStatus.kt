/*
 * Two-state acceptance result, where withAccepted maps true to ACCEPTED and false to NOT_ACCEPTED.
 */
package com.galnotra.sdk.compliance.useragreement

/**
 * 用户协议同意状态
 */
enum class UserAgreementStatus {
    /** 已同意 */
    ACCEPTED,
    /** 没同意 */
    NOT_ACCEPTED;
    companion object {
        internal fun withAccepted(accepted: Boolean): UserAgreementStatus {
            return when (accepted) {
                true -> ACCEPTED
                false -> NOT_ACCEPTED
            }
        }
    }
}
