package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;

/**
 * A subscription's price (micro units as text) and quantity: the offer chosen for the purchase
 * until the server's confirmed price replaces it.
 */
public class SubPurchasedGoods implements Serializable {

    private int quantity = 1;
    private String price;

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
}
