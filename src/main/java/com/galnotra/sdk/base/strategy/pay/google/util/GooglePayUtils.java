package com.galnotra.sdk.base.strategy.pay.google.util;

import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionCombineItem;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionGoods;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the Google Play flow: copying Play's products and purchases onto GoogleOrder, the
 * confirmation types, error codes, the broadcasts of resumed purchases, and the JSON of reports.
 */
public class GooglePayUtils {

    /** Confirmation of a purchase the game just made (327). */
    public static final int TYPE_BUY_CONFIRM = 1;
    /** Confirmation of a gift card / points-mall purchase that the game claims (327). */
    public static final int TYPE_BUY_OOAP = 2;
    /** Confirmation of an unfinished purchase found again (327). */
    public static final int TYPE_RECONFIRM = 3;

    public static boolean isNotEmpty(List<GoogleOrder> orders) {
        return orders != null && !orders.isEmpty();
    }

    public static boolean isPurchaseNotEmpty(List<Purchase> purchases) {
        return purchases != null && !purchases.isEmpty();
    }

    /**
     * Copies the purchase of order's product (signed data, signature, Play order id, token,
     * quantity) onto order. False when no purchase is of that product.
     */
    public static boolean updatePayGoogleOrder(List<Purchase> purchases, GoogleOrder order) {
        if (order == null || !isPurchaseNotEmpty(purchases)) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getProducts().contains(order.getProductId())) {
                setPurchase(order, purchase);
                return true;
            }
        }
        return false;
    }

    private static void setPurchase(GoogleOrder order, Purchase purchase) {
        order.setSignData(purchase.getOriginalJson());
        order.setSign(purchase.getSignature());
        order.setGoogleOrderId(purchase.getOrderId());
        order.setPurchaseToken(purchase.getPurchaseToken());
        if (order.getDisposableGoods() != null) {
            order.getDisposableGoods().setQuantity(purchase.getQuantity());
        }
        if (order.getSubPurchaseGoods() != null) {
            order.getSubPurchaseGoods().setQuantity(purchase.getQuantity());
        }
    }

    /**
     * Copies Play's details of productId onto order (title, name, description and, by the
     * product's type, its one-time price or its subscription offers) and adds order to out.
     */
    public static void updateGoogleDetailList(String skuType, int from, String productId, String productType,
                                              GoogleOrder order, ProductDetails details, ArrayList<GoogleOrder> out) {
        if (order == null || details == null) {
            return;
        }
        order.setProductId(productId);
        order.setProductType(productType);
        order.setTitle(details.getTitle());
        order.setName(details.getName());
        order.setDescription(details.getDescription());
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer == null) {
                return;
            }
            DisposableGoods goods = new DisposableGoods();
            goods.setPriceAmountMicros(offer.getPriceAmountMicros());
            goods.setPrice(String.valueOf(offer.getPriceAmountMicros()));
            goods.setPriceCurrencyCode(offer.getPriceCurrencyCode());
            goods.setFormattedPrice(offer.getFormattedPrice());
            goods.setSdkConvertCurrencyCodeWithSymbol(currencyCodeWithSymbol(offer.getPriceCurrencyCode()));
            order.setDisposableGoods(goods);
        } else if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers == null || offers.isEmpty()) {
                return;
            }
            // The subscription is priced at its least priced offer, the one a purchase flow buys.
            long lowest = Long.MAX_VALUE;
            order.getSubscriptionGoods().clear();
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                SubscriptionGoods goods = new SubscriptionGoods();
                goods.setOfferToken(offer.getOfferToken());
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    SubscriptionCombineItem item = new SubscriptionCombineItem();
                    item.setProductId(productId);
                    item.setBillingItemName(details.getName() + " " + phase.getBillingPeriod());
                    item.setPriceAmountMicros(phase.getPriceAmountMicros());
                    item.setSdkConvertCurrencyCodeWithSymbol(currencyCodeWithSymbol(phase.getPriceCurrencyCode()));
                    goods.getCombineItems().add(item);
                    lowest = Math.min(lowest, phase.getPriceAmountMicros());
                }
                order.getSubscriptionGoods().add(goods);
            }
            SubPurchasedGoods chosen = new SubPurchasedGoods();
            chosen.setPrice(lowest == Long.MAX_VALUE ? "" : String.valueOf(lowest));
            order.setSubPurchaseGoods(chosen);
        } else {
            return;
        }
        out.add(order);
    }

    /** The currency code with its symbol, e.g. "USD $"; the code alone when it has no other symbol. */
    private static String currencyCodeWithSymbol(String code) {
        try {
            String symbol = Currency.getInstance(code).getSymbol();
            return symbol.equals(code) ? code : code + " " + symbol;
        } catch (Exception e) {
            return code;
        }
    }

    /**
     * The code reported for a failed product query: Play's code, and ITEM_UNAVAILABLE when Play
     * answered OK without the product.
     */
    public static int getGoogleErrorCode(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.OK
                ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode;
    }

    /** The token of the offer with the lowest price in any of its pricing phases; "" when none. */
    public static String getLeastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        String token = "";
        long lowest = Long.MAX_VALUE;
        if (offers != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() < lowest) {
                        lowest = phase.getPriceAmountMicros();
                        token = offer.getOfferToken();
                    }
                }
            }
        }
        return token;
    }

    /** The purchase's (first) product id, "" when it has none. */
    public static String getPurchaseProductId(Purchase purchase) {
        if (purchase == null || purchase.getProducts() == null || purchase.getProducts().isEmpty()) {
            return "";
        }
        return purchase.getProducts().get(0);
    }

    /**
     * Turns unfinished purchases into orders of type mode (1 inapp, 2 subs). A purchase whose flow
     * carried a Lilith order id (Play's obfuscated profile id) goes to withOrderIdOut, ready to be
     * confirmed; any other goes to queryOut by product id, with its purchase in queryPurchasesOut,
     * for a detail query and the server's type lookup. Purchases without a product id are skipped.
     */
    public static void convertAllFinishedOrReconfirmPurchases(List<Purchase> purchases, List<GoogleOrder> withOrderIdOut,
                                                              Map<String, GoogleOrder> queryOut,
                                                              ArrayList<Purchase> queryPurchasesOut, int mode) {
        if (!isPurchaseNotEmpty(purchases)) {
            return;
        }
        ReportPointHelper.reportPurchaseOrder("convertAllFinishedOrReconfirmPurchases", "unfinished purchases", purchases);
        String productType = mode == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        for (Purchase purchase : purchases) {
            String productId = getPurchaseProductId(purchase);
            if (TextUtils.isEmpty(productId)) {
                continue;
            }
            GoogleOrder order = new GoogleOrder();
            order.setProductId(productId);
            order.setProductType(productType);
            order.setAppId(SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
            setPurchase(order, purchase);
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            if (ids != null) {
                order.setOpenId(ids.getObfuscatedAccountId());
                order.setLilithOrderId(ids.getObfuscatedProfileId());
            }
            if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                withOrderIdOut.add(order);
            } else if (!queryOut.containsKey(productId)) {
                queryOut.put(productId, order);
                queryPurchasesOut.add(purchase);
            }
        }
    }

    /** Tells the game which gift card (type 19) and points-mall (type 20) products wait to be claimed. */
    public static void sendOOAPBroadcast(List<String> giftProductIds, List<String> rewProductIds) {
        sendSkusBroadcast(19, giftProductIds);
        sendSkusBroadcast(20, rewProductIds);
    }

    private static void sendSkusBroadcast(int type, List<String> skus) {
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.putExtra("type", type);
        intent.putExtra("goods_skus", skus.toArray(new String[0]));
        SDKRuntime.getInstance().sendBroadcast(intent);
    }

    /** A claimed purchase was delivered and consumed: pay event 5, success. */
    public static void sendResumePurchaseSucceedBroadcast(GoogleOrder order) {
        int price = 0;
        int quantity = 1;
        if (order != null && order.getDisposableGoods() != null) {
            quantity = order.getDisposableGoods().getQuantity();
            try {
                price = Integer.parseInt(order.getDisposableGoods().getPrice());
            } catch (Exception e) {
                price = 0;
            }
        }
        sendPayBroadcast(true, 0, price, order == null ? null : order.getProductId(), quantity);
    }

    /** A claimed purchase failed: pay event 5 with Play's code, or 10036126 when the server refused it. */
    public static void sendResumePurchaseFailedBroadcast(GoogleOrder order, BillingResult result) {
        sendPayBroadcast(false, result == null ? 10036126 : result.getResponseCode(), 0,
                order == null ? null : order.getProductId(), 1);
    }

    private static void sendPayBroadcast(boolean success, int errCode, int price, String itemId, int quantity) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.putExtra("type", 5);
        intent.putExtra("success", success);
        intent.putExtra("price", price);
        intent.putExtra("item_id", itemId);
        intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
        intent.putExtra("", errCode);
        intent.putExtra("quantity", quantity);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }

    public static JsonObject getGoogleOrderJsonObject(GoogleOrder order) {
        JsonObject o = new JsonObject();
        o.addProperty("product_id", order.getProductId());
        o.addProperty("product_type", order.getProductType());
        o.addProperty("order_id", order.getLilithOrderId());
        o.addProperty("plat_serial", order.getGoogleOrderId());
        o.addProperty("status", order.getLilithOrderStatus());
        o.addProperty("app_id", order.getAppId());
        o.addProperty("account_id", order.getAccountId());
        return o;
    }

    public static String getOrderListJsonArray(List<GoogleOrder> orders) {
        JsonArray a = new JsonArray();
        for (GoogleOrder order : orders) {
            a.add(getGoogleOrderJsonObject(order));
        }
        return a.toString();
    }

    private static JsonObject getPurchaseJsonObject(Purchase purchase) {
        JsonObject o = getGoogleOrderIdJsonObject(purchase);
        o.addProperty("product_id", getPurchaseProductId(purchase));
        o.addProperty("purchase_state", purchase.getPurchaseState());
        o.addProperty("acknowledged", purchase.isAcknowledged());
        return o;
    }

    public static String getPurchaseListJsonArray(List<Purchase> purchases) {
        JsonArray a = new JsonArray();
        for (Purchase purchase : purchases) {
            a.add(getPurchaseJsonObject(purchase));
        }
        return a.toString();
    }

    public static String getPurchaseJsonArray(Purchase purchase) {
        JsonArray a = new JsonArray();
        a.add(getPurchaseJsonObject(purchase));
        return a.toString();
    }

    public static JsonObject getGoogleOrderIdJsonObject(Purchase purchase) {
        JsonObject o = new JsonObject();
        o.addProperty("plat_serial", purchase.getOrderId());
        o.addProperty("purchase_token", purchase.getPurchaseToken());
        return o;
    }
}
