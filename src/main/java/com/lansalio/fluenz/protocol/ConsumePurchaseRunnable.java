/*
 * Runnable that holds a purchase token until the billing client is connected; run then passes the
 * stored service and token to StoreService.consumeToken.
 */
package com.lansalio.fluenz.protocol;

public final class ConsumePurchaseRunnable implements Runnable {
    public final StoreService storeService;
    public final String purchaseToken;

    public ConsumePurchaseRunnable(StoreService service, String token) {
        storeService = service;
        purchaseToken = token;
    }

    @Override
    public final void run() {
        StoreService.consumeToken(storeService, purchaseToken);
    }
}
