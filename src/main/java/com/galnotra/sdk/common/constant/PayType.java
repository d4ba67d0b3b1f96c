/*
 * Maps each pay channel to the integer the server uses; parseValue turns such an integer back into
 * a constant by a linear scan.
 */
package com.galnotra.sdk.common.constant;

/**
 * A pay channel and the value that the server uses for it.
 */
public enum PayType {
    TYPE_NONE(-1),
    TYPE_GOOGLE(2),
    TYPE_ALI(3),
    TYPE_WECHAT(4),
    TYPE_UNION(5),
    TYPE_MY_CARD(7),
    TYPE_PAYSSION(8),
    TYPE_HUAWEI_ABROAD(9),
    TYPE_PAYPAL(10),
    TYPE_ALI_ACL(101),
    TYPE_VIRTUAL(102),
    TYPE_ALI_SCAN(1001),
    TYPE_WECHAT_SCAN(1002),
    TYPE_ALI_SIGN_CONTRACT(1003),
    TYPE_DOUYIN(100033);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public static PayType parseValue(int payType) {
        for (PayType type : values()) {
            if (type.payType == payType) {
                return type;
            }
        }
        // Unknown values, such as 6 or 0, give TYPE_NONE instead of null, so callers need no null
        // check.
        return TYPE_NONE;
    }
}
