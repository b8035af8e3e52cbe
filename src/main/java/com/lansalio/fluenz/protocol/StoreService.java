/*
 * Wraps a Play Billing client so that every request waits for a connection. Each public request
 * packs its work into a Runnable and passes it to executeServiceRequest. That method runs the work
 * at once when the client is ready; otherwise it starts a connection and, when setup finishes,
 * runs either the work or the error Runnable. The static helpers are what those Runnables call,
 * and purchase query results are re-posted through DApplication.runOnUiThread before they reach
 * NonConsumedPurchasesListener. Purchase updates go to the listener given to the constructor, or
 * are dropped when none is given.
 */
package com.lansalio.fluenz.protocol;

import android.app.Activity;
import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class StoreService {

    private com.android.billingclient.api.BillingClient mBillingClient;

    /**
     * Callback for the purchase query. onFinish is delivered through DApplication.runOnUiThread by
     * onPurchasesQueried.
     */
    public interface NonConsumedPurchasesListener {
        void onFinish(List<com.android.billingclient.api.Purchase> purchases);

        void onError();
    }

    /**
     * No queue is kept: each call made while the client is not ready starts its own connection
     * attempt with its own callbacks.
     */
    private void executeServiceRequest(Runnable executeRunnable, Runnable errorRunnable) {
        if (mBillingClient.isReady()) {
            executeRunnable.run();
        } else {
            startConnection(executeRunnable, errorRunnable);
        }
    }

    private void startConnection(final Runnable executeRunnable, final Runnable errorRunnable) {
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new billing.BillingStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // Response code 0 is the billing library's OK. Any other code runs the error
                    // Runnable, if there is one, records the code in Crashlytics, and skips the
                    // request itself.
                    if (billingResult.getResponseCode() != 0) {
                        if (errorRunnable != null) {
                            errorRunnable.run();
                        }
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Billing service error code: " + billingResult.getResponseCode()));
                    } else if (executeRunnable != null) {
                        executeRunnable.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged. The next request finds the client not ready and
                    // connects again.
                    DLog.d("TRACK", "Disconnected!!!");
                }
            });
        }
    }

    public void requestNonConsumedPurchases(final NonConsumedPurchasesListener listener) {
        executeServiceRequest(new NonConsumedQueryRunnable(this, listener), new QueryErrorRunnable(listener));
    }

    public void requestInAppDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        requestProductsDetails(productIds, listener, "inapp");
    }

    public void requestSubscriptionsDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        requestProductsDetails(productIds, listener, "subs");
    }

    /**
     * type is the billing library's product type string, either inapp or subs, as passed by the
     * two public methods above.
     */
    private void requestProductsDetails(List<String> productIds, SkuDetailsResponseListener listener, String type) {
        executeServiceRequest(new ProductDetailsRequestRunnable(this, productIds, type, listener), new StoreServiceTask());
    }

    /**
     * Purchase and consume pass no error Runnable, so a setup failure for them is only recorded in
     * Crashlytics.
     */
    public void purchase(Activity activity, SkuDetails productDetails) {
        executeServiceRequest(new PurchaseFlowRunnable(this, productDetails, activity), null);
    }

    public void consumePurchase(String purchaseToken) {
        executeServiceRequest(new ConsumePurchaseRunnable(this, purchaseToken), null);
    }

    /**
     * Both branches enable pending purchases. Without a caller listener, a no-op one is installed
     * so that the builder always has a listener set.
     */
    public StoreService(Context context, final com.android.billingclient.api.PurchasesUpdatedListener listener) {
        if (listener != null) {
            mBillingClient = com.android.billingclient.api.BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(listener)
                    .build();
        } else {
            mBillingClient = com.android.billingclient.api.BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {

                        @Override
                        public void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
                            // do nothing
                        }
                    })
                    .build();
        }
    }

    public boolean isReady() {
        return mBillingClient.isReady();
    }

    /**
     * Ends the connection only when the client is ready, so calling close before a connection is
     * made does nothing.
     */
    public void close() {
        if (isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Runs the SKU details query for the given ids and type; the result goes directly to the
     * caller's listener.
     */
    public static void queryProductDetails(StoreService storeService, List<String> productIds, String type, SkuDetailsResponseListener listener) {
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        params.setSkusList(productIds).setType(type);
        storeService.mBillingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Consumes a purchase token so the item can be bought again. The reply is only logged, where
     * code 0 means success.
     */
    public static void consumeToken(StoreService storeService, String purchaseToken) {
        billing.ConsumeParams consumeParams =
                billing.ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        storeService.mBillingClient.consumeAsync(
                consumeParams,
                new billing.ConsumeListener() {
                    @Override
                    public void onConsumeResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull String purchaseToken) {
                        DLog.d("TRACK", "Cosume response: " + billingResult.getResponseCode() + " == 0 purchaseToken: " + purchaseToken);
                    }
                });
    }

    public static void launchBillingFlow(StoreService storeService, SkuDetails productDetails, Activity activity) {
        DLog.d("TRACK", "Buying: " + productDetails.getSku());
        com.android.billingclient.api.BillingFlowParams flow =
                com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setSkuDetails(productDetails)
                        .build();
        storeService.mBillingClient.launchBillingFlow(activity, flow);
    }

    /**
     * Queries only in-app purchases, not subscriptions. The reply reaches onPurchasesQueried
     * through PurchasesResponseListener.
     */
    public static void queryPurchases(StoreService storeService, NonConsumedPurchasesListener listener) {
        DLog.d("TRACK", "query purchases start");
        storeService.mBillingClient.queryPurchasesAsync(
                "inapp",
                new PurchasesResponseListener(listener)
        );

    }

    /**
     * billingResult is not consulted: the purchase list is passed on unchanged and posted for
     * delivery. A null listener drops the reply.
     */
    public static void onPurchasesQueried(NonConsumedPurchasesListener listener, com.android.billingclient.api.BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        DLog.d("TRACK", "query purchases end " + listener);
        if (listener != null) {
            DLog.d("TRACK","query listener onFinish ");
            DApplication.runOnUiThread(new PurchasesFinishRunnable(listener, purchases));
        }
    }

    /**
     * When reached through PurchasesFinishRunnable, the listener is non-null because
     * onPurchasesQueried checks it before posting.
     */
    public static void deliverPurchases(NonConsumedPurchasesListener listener, List<com.android.billingclient.api.Purchase> purchases) {
        listener.onFinish(purchases);
    }

    /**
     * A null listener skips the post entirely.
     */
    public static void postErrorToUi(NonConsumedPurchasesListener listener) {
        DLog.d("TRACK","query listener onError ");
        if (listener != null) {
            DApplication.runOnUiThread(new NonConsumedPurchasesTask(listener));
        }
    }

    /**
     * Calls onError directly on the current thread, with no null check.
     */
    public static void reportError(NonConsumedPurchasesListener listener) {
        listener.onError();
    }

    public static void logProductDetailsError() {
        DLog.d("DEBUG","Error requesting product details");
    }
}
