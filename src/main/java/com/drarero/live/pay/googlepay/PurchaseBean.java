package com.drarero.live.pay.googlepay;

import com.google.gson.annotations.SerializedName;

/**
 * Google Play's purchase JSON as stored for a purchase the server could not verify. key is the
 * order id ("GPA.xxxx-...").
 */
public class PurchaseBean {
    @SerializedName("orderId")
    public String key;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
}
