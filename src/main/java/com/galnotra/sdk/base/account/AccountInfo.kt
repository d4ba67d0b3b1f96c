package com.galnotra.sdk.base.account

import com.google.gson.annotations.SerializedName

/**
 * Data of the user path (Gson): the bound login types and the third-party accounts with their
 * names.
 */
class AccountInfo {
    @SerializedName("bindings")
    var bindingTypes: List<Int>? = null

    @SerializedName("third_party_info")
    var thirdBindings: List<ThirdBinding>? = null

    class ThirdBinding {
        @SerializedName("bind_type")
        var type: Int = 0

        @SerializedName("name")
        var name: String? = null
    }

    override fun toString(): String {
        return "AccountInfo(bindingTypes=$bindingTypes, thirdBindings=${thirdBindings?.map { "${it.type}:${it.name}" }})"
    }
}
