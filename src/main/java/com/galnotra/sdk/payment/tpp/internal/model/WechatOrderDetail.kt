package com.galnotra.sdk.payment.tpp.internal.model

import com.google.gson.annotations.SerializedName

/** The "detail" of a WeChat scan order: its goods. */
data class WechatOrderDetail(
    @SerializedName("goods_detail") val goodsDetail: List<WechatGoodsDetail>
) {
    constructor(goods: WechatGoodsDetail) : this(listOf(goods))
}
