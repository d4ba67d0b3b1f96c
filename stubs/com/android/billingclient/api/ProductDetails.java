// Stand-in of Google Play Billing's ProductDetails (com.android.billingclient:billing): a product read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {

    private final String json;
    private final JSONObject o;

    /**
     * jsonString as Play describes a product: productId, type ("inapp"/"subs"), title, name,
     * description, oneTimePurchaseOfferDetails {formattedPrice, priceAmountMicros,
     * priceCurrencyCode} for inapp, subscriptionOfferDetails [{offerIdToken, pricingPhases
     * [{priceAmountMicros, priceCurrencyCode, billingPeriod}]}] for subs.
     */
    public ProductDetails(String jsonString) throws JSONException {
        this.json = jsonString;
        // Any JSON object is accepted here; Play Billing's ProductDetails throws
        // IllegalArgumentException when productId or type is empty.
        this.o = new JSONObject(jsonString);
    }

    public String getProductId() {
        return o.optString("productId");
    }

    public String getProductType() {
        return o.optString("type");
    }

    public String getTitle() {
        return o.optString("title");
    }

    public String getName() {
        return o.optString("name");
    }

    public String getDescription() {
        return o.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject d = o.optJSONObject("oneTimePurchaseOfferDetails");
        return d == null ? null : new OneTimePurchaseOfferDetails(d);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray a = o.optJSONArray("subscriptionOfferDetails");
        if (a == null) {
            return null;
        }
        List<SubscriptionOfferDetails> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(new SubscriptionOfferDetails(a.optJSONObject(i)));
        }
        return out;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject o;

        OneTimePurchaseOfferDetails(JSONObject o) {
            this.o = o;
        }

        public String getFormattedPrice() {
            return o.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return o.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return o.optString("priceCurrencyCode");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject o;

        SubscriptionOfferDetails(JSONObject o) {
            this.o = o == null ? new JSONObject() : o;
        }

        public String getOfferToken() {
            return o.optString("offerIdToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(o.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray a) {
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    list.add(new PricingPhase(a.optJSONObject(i)));
                }
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject o;

        PricingPhase(JSONObject o) {
            this.o = o == null ? new JSONObject() : o;
        }

        public long getPriceAmountMicros() {
            return o.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return o.optString("priceCurrencyCode");
        }

        public String getBillingPeriod() {
            return o.optString("billingPeriod");
        }
    }
}
