/*
 * Stand-in for Google Play Billing (not served by any registry here): a purchase of one product; state 1 is purchased, 2 pending.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String product;
    private final int purchaseState;
    private final String orderId;
    private final long purchaseTime;
    private final String purchaseToken;

    Purchase(String product, int purchaseState, String orderId, long purchaseTime, String purchaseToken) {
        this.product = product;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    /**
     * This stub always returns exactly one product, whereas the library's Purchase reads its
     * product ids from the purchase JSON, which can name several.
     */
    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
