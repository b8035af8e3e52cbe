/*
 * Captures a billing result, the purchase list and two product lists, so that
 * PurchaseActivity$1.populateProductAdapters can run later as a Runnable. Whatever executes the
 * Runnable decides when the call happens.
 */
package com.lansalio.fluenz.activity;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchaseBillingRunnable implements Runnable {
    /**
     * Receiver passed as the first argument of populateProductAdapters; like the other four
     * fields, it is final and set only in the constructor.
     */
    public final PurchaseActivity$1 billingCallback;
    public final BillingResult billingResult;
    public final List purchases;
    public final List ownedProducts;
    public final List unownedProducts;

    public PurchaseBillingRunnable(PurchaseActivity$1 billingCallback, BillingResult billingResult, List purchases, List ownedProducts, List unownedProducts) {
        this.billingCallback = billingCallback;
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.ownedProducts = ownedProducts;
        this.unownedProducts = unownedProducts;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PurchaseActivity$1.populateProductAdapters(this.billingCallback, this.billingResult, this.purchases, this.ownedProducts, this.unownedProducts);
    }
}
