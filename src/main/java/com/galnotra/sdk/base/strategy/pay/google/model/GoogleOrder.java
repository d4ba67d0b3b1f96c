/*
 * Apart from getProductTypeValue and toString, every member is a plain getter or setter with no
 * checks, and each stage of the order fills its own group of fields. disposableGoods and
 * subPurchaseGoods start null. subscriptionGoods is a list made with the object and filled in
 * place, since it has no setter. toString prints only ids, type and status.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import com.galnotra.sdk.common.constant.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One Google Play product on its way through query, order apply, purchase, confirmation and
 * consumption. It carries the game's request (product, ext, notify area), the Lilith order id and
 * status from the server, the Play purchase (signed data, signature, order id, token) and the
 * product's details (goods and prices).
 */
public class GoogleOrder implements Serializable {

    private String productId;
    /** "inapp" or "subs" from Play; the server may answer "gift" or "rew" (Constants.SkuType). */
    private String productType;
    private String ext;
    private String notifyArea;
    private String appId;
    private String appUid;
    private String openId;
    private String lilithOrderId;
    private String notifyUrl;
    /** The server's store or confirm status; 0 is ok, -1 until the server has answered. */
    private int lilithOrderStatus = -1;
    private boolean offerPersonalized;

    private String title;
    private String description;
    private String name;

    private String signData;
    private String sign;
    private String googleOrderId;
    private String purchaseToken;

    /**
     * Starts null; the order never creates one itself, so readers must check for null.
     */
    private DisposableGoods disposableGoods;
    /**
     * Like disposableGoods, it starts null until a setter fills it.
     */
    private SubPurchasedGoods subPurchaseGoods;
    /**
     * Created with the order and never replaced. Callers add entries through the getter, and
     * Serializable carries the list along with the order.
     */
    private List<SubscriptionGoods> subscriptionGoods = new ArrayList<>();

    /** Constants.SkuType value of the product type: 1 inapp, 2 subs, 3 gift, 4 rew, 0 unknown. */
    public int getProductTypeValue() {
        // Calling equals on the constant first means a null productType falls through to 0 instead
        // of throwing.
        if (Constants.SkuType.GOOGLE_SKU_TYPE_NAME_DISPOSABLE.equals(productType)) {
            return Constants.SkuType.GOOGLE_SKU_TYPE_VALUE_DISPOSABLE;
        }
        if (Constants.SkuType.GOOGLE_SKU_TYPE_NAME_SUBS.equals(productType)) {
            return Constants.SkuType.GOOGLE_SKU_TYPE_VALUE_SUBS;
        }
        if (Constants.SkuType.GOOGLE_SKU_TYPE_NAME_GIFT.equals(productType)) {
            return Constants.SkuType.GOOGLE_SKU_TYPE_VALUE_GIFT;
        }
        if (Constants.SkuType.GOOGLE_SKU_TYPE_NAME_REW.equals(productType)) {
            return Constants.SkuType.GOOGLE_SKU_TYPE_VALUE_REW;
        }
        // A null or unlisted type gives 0, which matches none of the four SkuType values.
        return 0;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getNotifyArea() {
        return notifyArea;
    }

    public void setNotifyArea(String notifyArea) {
        this.notifyArea = notifyArea;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Stored in appUid and read back only through getAccountId.
     */
    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    /** The app uid of the buyer (set with setAppUid). */
    public String getAccountId() {
        return appUid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLilithOrderId() {
        return lilithOrderId;
    }

    public void setLilithOrderId(String lilithOrderId) {
        this.lilithOrderId = lilithOrderId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getLilithOrderStatus() {
        return lilithOrderStatus;
    }

    public void setLilithOrderStatus(int lilithOrderStatus) {
        this.lilithOrderStatus = lilithOrderStatus;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public void setOfferPersonalized(boolean offerPersonalized) {
        this.offerPersonalized = offerPersonalized;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public DisposableGoods getDisposableGoods() {
        return disposableGoods;
    }

    public void setDisposableGoods(DisposableGoods disposableGoods) {
        this.disposableGoods = disposableGoods;
    }

    public SubPurchasedGoods getSubPurchaseGoods() {
        return subPurchaseGoods;
    }

    public void setSubPurchaseGoods(SubPurchasedGoods subPurchaseGoods) {
        this.subPurchaseGoods = subPurchaseGoods;
    }

    /** One entry per subscription offer; never null. */
    public List<SubscriptionGoods> getSubscriptionGoods() {
        // Returns the live list itself, so a caller's changes change this order.
        return subscriptionGoods;
    }

    @Override
    public String toString() {
        // Leaves out signData, sign, purchaseToken, ext and the account fields, so logging this
        // string does not print them.
        return "GoogleOrder{productId=" + productId + ", productType=" + productType
                + ", lilithOrderId=" + lilithOrderId + ", lilithOrderStatus=" + lilithOrderStatus
                + ", googleOrderId=" + googleOrderId + ", appId=" + appId + "}";
    }
}
