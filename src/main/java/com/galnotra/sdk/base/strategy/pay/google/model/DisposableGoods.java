/*
 * A plain serializable holder with only getters and setters. Every field starts null or zero
 * except quantity. The price is kept in four forms side by side (text price, currency code,
 * micro-unit amount and display string), and nothing here keeps them in step.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;

/**
 * A one-time (consumable) product's price from Play, and after confirmation the price and quantity
 * that were paid.
 */
public class DisposableGoods implements Serializable {

    /**
     * Defaults to 1, so a product whose quantity is never set counts as one unit.
     */
    private int quantity = 1;
    /** Micro units as text: Play's amount until the server's confirmed price replaces it. */
    private String price;
    private String priceCurrencyCode;
    /**
     * Millionths of the currency unit, so 1990000 stands for 1.99.
     */
    private long priceAmountMicros;
    private String formattedPrice;
    private String sdkConvertCurrencyCodeWithSymbol;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getSdkConvertCurrencyCodeWithSymbol() {
        return sdkConvertCurrencyCodeWithSymbol;
    }

    public void setSdkConvertCurrencyCodeWithSymbol(String sdkConvertCurrencyCodeWithSymbol) {
        this.sdkConvertCurrencyCodeWithSymbol = sdkConvertCurrencyCodeWithSymbol;
    }
}
