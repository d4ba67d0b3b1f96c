package com.galnotra.sdk.payment.tpp.internal.model

import com.google.gson.annotations.SerializedName

/** One item of a WeChat order's goods detail. */
data class WechatGoodsDetail(
    @SerializedName("goods_id") val goodsId: String?,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("price") val price: Int
)
