package com.galnotra.sdk.base.account

/**
 * What AccountInfoManager asks the user path for; [type] is the value sent.
 */
enum class AccountSearchType(val type: String) {
    SEARCH_ALL("0"),
    SEARCH_BINDING_INFO("1"),
}
