/*
 * A plain serializable value holder: GooglePayUtils.updateGoogleDetailList creates one per pricing
 * phase of each subscription offer, sets every field and adds it to that offer's SubscriptionGoods
 * list.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;

/**
 * One billed item of a subscription offer (a pricing phase): what is billed, for how much.
 */
public class SubscriptionCombineItem implements Serializable {

    private String productId;
    /**
     * Set to the product's name, a space, then the phase's billing period.
     */
    private String billingItemName;
    private long priceAmountMicros;
    /**
     * Currency code then symbol, such as "USD $"; just the code when the symbol equals it or the
     * lookup fails.
     */
    private String sdkConvertCurrencyCodeWithSymbol;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getBillingItemName() {
        return billingItemName;
    }

    public void setBillingItemName(String billingItemName) {
        this.billingItemName = billingItemName;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSdkConvertCurrencyCodeWithSymbol() {
        return sdkConvertCurrencyCodeWithSymbol;
    }

    public void setSdkConvertCurrencyCodeWithSymbol(String sdkConvertCurrencyCodeWithSymbol) {
        this.sdkConvertCurrencyCodeWithSymbol = sdkConvertCurrencyCodeWithSymbol;
    }
}
