package com.galnotra.sdk.base.strategy.pay.google.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the server's google_purchase (327) and google_confirm (328) replies: one entry per
 * order it handled.
 */
public class PurchaseVo {

    @SerializedName("order_list")
    private List<PurchaseOrder> orderList;

    public List<PurchaseOrder> getOrderList() {
        return orderList;
    }

    @Override
    public String toString() {
        return "PurchaseVo{orderList=" + orderList + "}";
    }

    public static class PurchaseOrder {
        /** 0 when the order was delivered (327). */
        @SerializedName("store_status")
        private int storeStatus;
        /** 0 when the server knows the purchase and its order (328). */
        @SerializedName("confirm_status")
        private int confirmStatus;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_type")
        private String productType;
        @SerializedName("order_id")
        private String orderId;
        /** The price paid, in micro units, as text. */
        @SerializedName("micro_price")
        private String microPrice;

        public int getStoreStatus() {
            return storeStatus;
        }

        public int getConfirmStatus() {
            return confirmStatus;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getMicroPrice() {
            return microPrice;
        }

        @Override
        public String toString() {
            return "PurchaseOrder{productId=" + productId + ", productType=" + productType + ", orderId=" + orderId
                    + ", storeStatus=" + storeStatus + ", confirmStatus=" + confirmStatus + ", microPrice=" + microPrice + "}";
        }
    }
}
