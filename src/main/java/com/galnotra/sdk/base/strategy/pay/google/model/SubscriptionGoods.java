package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One offer of a subscription product: its token and the items billed under it, one per pricing
 * phase (e.g. a free week, then a monthly price).
 */
public class SubscriptionGoods implements Serializable {

    private String offerToken;
    private final List<SubscriptionCombineItem> combineItems = new ArrayList<>();

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    /** Never null. */
    public List<SubscriptionCombineItem> getCombineItems() {
        return combineItems;
    }
}
