/*
 * Names the three password operations a PassRequest carries through the chain.
 */
package com.galnotra.sdk.account.base.pass

enum class PassAction {
    SET_PASS,
    CHANGE_PASS,
    FORGOT_PASS,
}
