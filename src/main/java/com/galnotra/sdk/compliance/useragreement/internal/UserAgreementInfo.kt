/*
 * Gson model of an agreement record whose getters replace missing JSON fields with an empty id,
 * version 0 and an empty URL map, so callers never see null.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import com.google.gson.annotations.SerializedName

data class UserAgreementInfo(
    @SerializedName("eula_id")
    private val _id: String?,

    @SerializedName("eula_version")
    private val _version: Long?,

    @SerializedName("eula_url_info")
    private val _urls: Map<String, String>?
) {
    val id: String
        get() = _id ?: ""

    val version: Long
        get() = _version ?: 0

    val urls: Map<String, String>
        get() = _urls ?: emptyMap()
}
