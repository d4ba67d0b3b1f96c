/*
 * Builds a product-details query from the keys and product types of an order map, sends it
 * asynchronously, and routes the answer to one listener callback chosen by mFrom. Each returned
 * detail whose id is a key in the map is passed, with its order and the output list
 * googleSkuDetails, to GooglePayUtils.updateGoogleDetailList. mFrom 1 passes only the first entry
 * of that list (or null), 2 passes the whole list, and 3 passes it with the sku type and the
 * stored purchases; any other value gets no callback. A non-OK code, or a null or empty details
 * list, goes to onQueryProductDetailFailure. The callback reads the fields when it fires, so
 * setters called before the response change what it uses.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * des: 商品详情查询
 */
public class QuerySkuDetailTask extends BaseTask {
    public static final String TAG = "QuerySkuDetailTask";
    /**
     * Not used to build the query, since each product type comes from its map value; it is only
     * handed on to updateGoogleDetailList and onQueryAgainProductSuccess.
     */
    private String mSkuType;
    /**
     * Values 1, 2 and 3 each select a different success callback; the inline comments below name
     * them purchase, active query and order recovery.
     */
    private int mFrom;
    /**
     * Keyed by product id; each value supplies the product type for the query and the order
     * matched to the returned detail.
     */
    private Map<String, GoogleOrder> mSkuItemMap;
    /**
     * Read only when mFrom is 3, where it is forwarded unchanged to onQueryAgainProductSuccess.
     */
    private List<Purchase> mPurchasesList;

    public QuerySkuDetailTask(BillingClient billingClient, String skuType, int from, Map<String, GoogleOrder> skuItemMap, List<Purchase> purchasesList, BaseBillingUpdateListener listener) {
        super(billingClient, listener);
        this.mSkuType = skuType;
        this.mFrom = from;
        this.mSkuItemMap = skuItemMap;
        this.mPurchasesList = purchasesList;
    }

    @Override
    public void run() {
        try {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            // With a null or empty map the product list stays empty and is still passed to the
            // params builder.
            if (mSkuItemMap != null && !mSkuItemMap.isEmpty()) {
                for (Map.Entry<String, GoogleOrder> entry : mSkuItemMap.entrySet()) {
                    String productId = entry.getKey();
                    GoogleOrder googleOrder = entry.getValue();
                    // A null GoogleOrder value throws here, and the catch then ends run silently
                    // with no query sent and no callback.
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(googleOrder.getProductType()).build());
                }
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            // With a null client nothing is sent and the listener is never called.
            if (mBillingClient != null) {
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                        // An OK code with no details is still handled as a failure by the else
                        // branch, so the listener gets the mapped OK code.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null && !productDetails.isEmpty()) {
                            for (ProductDetails skuDetails : productDetails) {
                                LLog.d(TAG, "querySkuDetailAsync -- 异步查询商品详情成功 >>> [skuDetails:" + skuDetails.toString() + "]");
                            }
                            if (mListener != null) {
                                ArrayList<GoogleOrder> googleSkuDetails = new ArrayList<>();
                                if (!productDetails.isEmpty()) {
                                    for (ProductDetails productDetailItem : productDetails) {
                                        String productId = productDetailItem.getProductId();
                                        String productType = productDetailItem.getProductType();
                                        // Details whose id is not a map key are dropped; a key
                                        // mapped to null logs an error instead of adding an entry.
                                        if (mSkuItemMap != null && mSkuItemMap.containsKey(productId)) {
                                            GoogleOrder order = mSkuItemMap.get(productId);
                                            if (order != null) {
                                                GooglePayUtils.updateGoogleDetailList(mSkuType, mFrom, productId, productType, order, productDetailItem, googleSkuDetails);
                                            } else {
                                                LLog.e(TAG, "querySkuDetailAsync -- >>> 商品没有检测到，商品失效 ");
                                            }

                                        }
                                    }

                                    if (mFrom == 1) {
                                        //1 = 购买商品发起的查询
                                        LLog.reportTraceLog(TAG, "1 = 购买商品发起的查询");
                                        // If two map products are both returned and both produce
                                        // entries, only googleSkuDetails.get(0) reaches the
                                        // listener; if none produced one, null is passed with the
                                        // raw details.
                                        if (!googleSkuDetails.isEmpty()) {
                                            mListener.onPurchaseQueryProductDetailSuccess(googleSkuDetails.get(0), productDetails);
                                        } else {
                                            mListener.onPurchaseQueryProductDetailSuccess(null, productDetails);
                                        }

                                    }
                                    // The three checks are separate ifs, but only one value of
                                    // mFrom can match; for example 0 leads to no callback even on
                                    // success.
                                    if (mFrom == 2) {
                                        //主动发起的查询
                                        LLog.reportTraceLog(TAG, "2 = 主动发起的查询");
                                        mListener.onQueryProductsDetailSuccess(mFrom, googleSkuDetails, productDetails);

                                    }
                                    if (mFrom == 3) {
                                        //补单发起的查询
                                        LLog.reportTraceLog(TAG, "3 = 补单发起的查询");
                                        mListener.onQueryAgainProductSuccess(mSkuType, googleSkuDetails, mPurchasesList);
                                    }
                                }

                            }
                        } else {
                            LLog.reportTraceLog(TAG, "BillingResult not ok " + billingResult.toString());
                            if (mListener != null) {
                                // The billing response code is mapped by
                                // GooglePayUtils.getGoogleErrorCode, and the debug message is
                                // passed unchanged.
                                mListener.onQueryProductDetailFailure(GooglePayUtils.getGoogleErrorCode(billingResult.getResponseCode()), billingResult.getDebugMessage());
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public String getSkuType() {
        return mSkuType;
    }

    public void setSkuType(String skuType) {
        this.mSkuType = skuType;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }

    public Map<String, GoogleOrder> getSkuItemMap() {
        return mSkuItemMap;
    }

    /**
     * Replacing the map after run but before the response changes which returned details get
     * matched, because the callback reads this field at that time.
     */
    public void setSkuItemMap(Map<String, GoogleOrder> skuItemMap) {
        this.mSkuItemMap = skuItemMap;
    }

    public List<Purchase> getPurchasesList() {
        return mPurchasesList;
    }

    /**
     * Takes effect for a response still pending, since the mFrom 3 branch reads this field when
     * the callback runs.
     */
    public void setPurchasesList(List<Purchase> purchasesList) {
        this.mPurchasesList = purchasesList;
    }

    @Override
    public BaseBillingUpdateListener getListener() {
        return mListener;
    }

    @Override
    public void setListener(BaseBillingUpdateListener listener) {
        this.mListener = listener;
    }
}
