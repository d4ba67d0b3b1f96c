// Stand-in of Google Play Billing's BillingClient (com.android.billingclient:billing): a store that sells nothing unpaid; only a test's own call (the static test hooks) gives it products and purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store of this device: the products it offers, the purchases it holds (bought and not yet
 * consumed) and, per product, the purchase a test has approved for the next purchase flow. All
 * three start empty: a product query finds nothing, and a purchase flow ends with USER_CANCELED and
 * no purchase (nobody pays). Results reach the listeners on the main thread, as Play's do.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final List<ProductDetails> sProducts = new CopyOnWriteArrayList<>();
    /** Held purchases with their product type. */
    private static final Map<Purchase, String> sOwned = new ConcurrentHashMap<>();
    /** Product id -> the purchase a test approved for the next flow of that product. */
    private static final Map<String, Purchase> sApproved = new ConcurrentHashMap<>();

    // ------------------------------------------------------------ test hooks

    /** Test hook: the products the store offers from now on (replaces the earlier ones). */
    public static void setTestProducts(ProductDetails... products) {
        sProducts.clear();
        for (ProductDetails p : products) {
            sProducts.add(p);
        }
    }

    /**
     * Test hook: the next purchase flow of purchase's product is paid and returns this purchase
     * (with the flow's obfuscated account and profile ids written into its JSON, not yet
     * acknowledged); the store then holds it until it is consumed.
     */
    public static void setTestPurchase(Purchase purchase) {
        for (String id : purchase.getProducts()) {
            sApproved.put(id, purchase);
        }
    }

    /**
     * Test hook: a purchase the store holds already (bought, not consumed). An unfinished one has
     * "acknowledged": false in its JSON; Play's JSON without the key counts as acknowledged.
     */
    public static void addTestOwnedPurchase(String productType, Purchase purchase) {
        sOwned.put(purchase, productType);
    }

    /** Test hook: the purchases the store holds of productType. */
    public static List<Purchase> getTestOwnedPurchases(String productType) {
        return owned(productType);
    }

    /** Test hook: an empty store again. */
    public static void resetTestStore() {
        sProducts.clear();
        sOwned.clear();
        sApproved.clear();
    }

    // ------------------------------------------------------------ client

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        final BillingResult r;
        if (!ready) {
            r = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        } else {
            r = result(BillingResponseCode.OK, "");
            for (QueryProductDetailsParams.Product want : params.getProductList()) {
                for (ProductDetails p : sProducts) {
                    if (p.getProductId().equals(want.getProductId()) && p.getProductType().equals(want.getProductType())) {
                        found.add(p);
                    }
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(r, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final BillingResult r = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<Purchase> list = ready ? owned(params.getProductType()) : new ArrayList<Purchase>();
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(r, list);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            for (Purchase p : sOwned.keySet()) {
                if (p.getPurchaseToken().equals(token)) {
                    sOwned.remove(p);
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult r = result(code, "");
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(r, token);
            }
        });
    }

    /**
     * Launches the flow for the first product of params. Unless a test approved a purchase of that
     * product, the buyer leaves without paying: the listener gets USER_CANCELED and no purchase.
     * The returned result says only whether the flow could start; errors reach the listener too.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched;
        BillingResult outcome;
        List<Purchase> purchases = null;
        if (!ready) {
            launched = outcome = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        } else if (params == null || params.getProductDetailsParamsList().isEmpty()
                || params.getProductDetailsParamsList().get(0).getProductDetails() == null) {
            launched = outcome = result(BillingResponseCode.DEVELOPER_ERROR, "no product details");
        } else {
            BillingFlowParams.ProductDetailsParams item = params.getProductDetailsParamsList().get(0);
            ProductDetails product = item.getProductDetails();
            String id = product.getProductId();
            String type = product.getProductType();
            if (ProductType.SUBS.equals(type) && (item.getOfferToken() == null || item.getOfferToken().isEmpty())) {
                launched = outcome = result(BillingResponseCode.DEVELOPER_ERROR, "no offer token");
            } else if (ownedProduct(type, id)) {
                launched = result(BillingResponseCode.OK, "");
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
            } else {
                launched = result(BillingResponseCode.OK, "");
                Purchase approved = sApproved.remove(id);
                if (approved == null) {
                    outcome = result(BillingResponseCode.USER_CANCELED, "user left without paying");
                } else {
                    Purchase bought = withAccount(approved, params);
                    sOwned.put(bought, type);
                    purchases = new ArrayList<>();
                    purchases.add(bought);
                    outcome = result(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult r = outcome;
        final List<Purchase> list = purchases;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(r, list);
            }
        });
        return launched;
    }

    private static Purchase withAccount(Purchase p, BillingFlowParams params) {
        try {
            JSONObject o = new JSONObject(p.getOriginalJson());
            o.put("acknowledged", false);
            if (params.getObfuscatedAccountId() != null) {
                o.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (params.getObfuscatedProfileId() != null) {
                o.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
            return new Purchase(o.toString(), p.getSignature());
        } catch (JSONException e) {
            return p;
        }
    }

    private static boolean ownedProduct(String type, String productId) {
        for (Purchase p : owned(type)) {
            if (p.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> out = new ArrayList<>();
        for (Map.Entry<Purchase, String> e : sOwned.entrySet()) {
            if (e.getValue().equals(type)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
