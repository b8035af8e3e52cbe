/*
 * Runnable that holds a deferred product details request: the product ids, the product type string
 * (inapp or subs from StoreService) and the listener. StoreService runs it when the billing client
 * is ready, and run hands everything to queryProductDetails, whose result goes directly to the
 * listener.
 */
package com.lansalio.fluenz.protocol;

import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class ProductDetailsRequestRunnable implements Runnable {
    public final StoreService storeService;
    public final List productIds;
    public final String productType;
    public final SkuDetailsResponseListener listener;

    public ProductDetailsRequestRunnable(StoreService service, List ids, String type, SkuDetailsResponseListener outListener) {
        storeService = service;
        productIds = ids;
        productType = type;
        listener = outListener;
    }

    @Override
    public final void run() {
        StoreService.queryProductDetails(storeService, productIds, productType, listener);
    }
}
