package com.lansalio.fluenz.protocol;

import android.app.Activity;
import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import d.o0_2;
import d.q0_2;

import billing.s_2;
import billing.t_2;

import java.util.List;

/**
 * Wraps the billing client and connects on demand before each request.
 */
public class StoreService {

    private com.android.billingclient.api.a_2 mBillingClient;

    public interface NonConsumedPurchasesListener {
        void onFinish(List<d4.l_2> purchases);

        void onError();
    }

    /**
     * Runs the request now if connected. Otherwise it connects first, and the request runs only
     * after a successful setup.
     */
    private void executeServiceRequest(Runnable executeRunnable, Runnable errorRunnable) {
        if (mBillingClient.f()) {
            executeRunnable.run();
        } else {
            startConnection(executeRunnable, errorRunnable);
        }
    }

    private void startConnection(final Runnable executeRunnable, final Runnable errorRunnable) {
        if (!mBillingClient.f()) {
            mBillingClient.p(new d4.f_2() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.d_2 billingResult) {
                    // A non-zero response code means setup failed. The error runnable runs, when
                    // one was given, before the failure is recorded.
                    if (billingResult.b() != 0) {
                        if (errorRunnable != null) {
                            errorRunnable.run();
                        }
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Billing service error code: " + billingResult.b()));
                    } else if (executeRunnable != null) {
                        executeRunnable.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged. The next request reconnects through
                    // executeServiceRequest.
                    DLog.d("TRACK", "Disconnected!!!");
                }
            });
        }
    }

    public void requestNonConsumedPurchases(final NonConsumedPurchasesListener listener) {
        executeServiceRequest(new NonConsumedQueryRunnable(this, listener), new QueryErrorRunnable(listener));
    }

    public void requestInAppDetails(List<String> productIds, t_2 listener) {
        requestProductsDetails(productIds, listener, "inapp");
    }

    public void requestSubscriptionsDetails(List<String> productIds, t_2 listener) {
        requestProductsDetails(productIds, listener, "subs");
    }

    private void requestProductsDetails(List<String> productIds, t_2 listener, String type) {
        // A setup failure here only logs through StoreServiceTask; the listener gets no callback.
        executeServiceRequest(new ProductDetailsRequestRunnable(this, productIds, type, listener), new StoreServiceTask());
    }

    public void purchase(Activity activity, s_2 productDetails) {
        // Passing null means a failed connection gives no callback for the purchase or consume.
        executeServiceRequest(new PurchaseFlowRunnable(this, productDetails, activity), null);
    }

    public void consumePurchase(String purchaseToken) {
        executeServiceRequest(new ConsumePurchaseRunnable(this, purchaseToken), null);
    }

    public StoreService(Context context, final d4.p_2 listener) {
        // Without a listener, a no-op listener is installed because the builder takes one.
        if (listener != null) {
            mBillingClient = com.android.billingclient.api.a_2
                    .h(context)
                    .c()
                    .d(listener)
                    .a();
        } else {
            mBillingClient = com.android.billingclient.api.a_2
                    .h(context)
                    .c()
                    .d(new d4.p_2() {

                        @Override
                        public void onPurchasesUpdated(@o0_2 com.android.billingclient.api.d_2 billingResult, @q0_2 List<d4.l_2> purchases) {
                            // do nothing
                        }
                    })
                    .a();
        }
    }

    public boolean isReady() {
        return mBillingClient.f();
    }

    /**
     * Only ends the connection when the client is ready.
     */
    public void close() {
        if (isReady()) {
            mBillingClient.c();
        }
    }

    public static void queryProductDetails(StoreService storeService, List<String> productIds, String type, t_2 listener) {
        com.android.billingclient.api.h_2.a_2 params = com.android.billingclient.api.h_2.c();
        params.b(productIds).c(type);
        storeService.mBillingClient.n(params.a(), listener);
    }

    public static void consumeToken(StoreService storeService, String purchaseToken) {
        d4.g_2 consumeParams =
                d4.g_2.b()
                        .b(purchaseToken)
                        .a();

        storeService.mBillingClient.b(
                consumeParams,
                new d4.h_2() {
                    @Override
                    public void onConsumeResponse(@o0_2 com.android.billingclient.api.d_2 billingResult, @o0_2 String purchaseToken) {
                        DLog.d("TRACK", "Cosume response: " + billingResult.b() + " == 0 purchaseToken: " + purchaseToken);
                    }
                });
    }

    public static void launchBillingFlow(StoreService storeService, s_2 productDetails, Activity activity) {
        DLog.d("TRACK", "Buying: " + productDetails.n());
        com.android.billingclient.api.c_2 flow =
                com.android.billingclient.api.c_2.a()
                        .f(productDetails)
                        .a();
        storeService.mBillingClient.g(activity, flow);
    }

    public static void queryPurchases(StoreService storeService, NonConsumedPurchasesListener listener) {
        DLog.d("TRACK", "query purchases start");
        storeService.mBillingClient.m(
                "inapp",
                new PurchasesResponseListener(listener)
        );

    }

    /**
     * The billing result code is not checked. Purchases go to the UI thread as they are.
     */
    public static void onPurchasesQueried(NonConsumedPurchasesListener listener, com.android.billingclient.api.d_2 billingResult, List<d4.l_2> purchases) {
        DLog.d("TRACK", "query purchases end " + listener);
        if (listener != null) {
            DLog.d("TRACK","query listener onFinish ");
            DApplication.runOnUiThread(new PurchasesFinishRunnable(listener, purchases));
        }
    }

    public static void deliverPurchases(NonConsumedPurchasesListener listener, List<d4.l_2> purchases) {
        listener.onFinish(purchases);
    }

    /**
     * Posts onError to the UI thread. A null listener is skipped.
     */
    public static void postErrorToUi(NonConsumedPurchasesListener listener) {
        DLog.d("TRACK","query listener onError ");
        if (listener != null) {
            DApplication.runOnUiThread(new NonConsumedPurchasesTask(listener));
        }
    }

    public static void reportError(NonConsumedPurchasesListener listener) {
        listener.onError();
    }

    public static void logProductDetailsError() {
        DLog.d("DEBUG","Error requesting product details");
    }
}
