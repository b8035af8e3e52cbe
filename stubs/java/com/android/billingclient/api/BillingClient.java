/*
 * Stand-in for Google Play Billing's client (not served by any registry here). It connects and
 * answers unpaid: no purchase is owned, and a purchase flow ends as cancelled by the user. Product
 * details come from the catalogue file billing-catalogue.tsv (product id, title, price, currency,
 * tab separated). Only a test's own call to setNextPurchase makes the next purchase flow end
 * in a purchase (bought, or pending payment); its order id is "GPA." and its token.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import billing.BillingStateListener;
import billing.ConsumeListener;
import billing.ConsumeParams;

public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int SERVICE_DISCONNECTED = -1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_NOT_OWNED = 8;

    /**
     * Purchases are kept only in this static list, shared by every client in the process; Google
     * Play instead keeps them for the account on the store.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static String nextToken;
    private static int nextState;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow ends in a purchase with this token, in this state (1 bought, 2 pending). */
    public static synchronized void setNextPurchase(String purchaseToken, int purchaseState) {
        nextToken = purchaseToken;
        nextState = purchaseState;
    }

    /**
     * The context is ignored in this stub; Google Play Billing uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingStateListener stateListener) {
        // Setup here always succeeds and marks the client ready at once; Google Play Billing may
        // report a failure, such as billing being unavailable.
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final BillingResult result;
        final List<SkuDetails> found = new ArrayList<>();
        if (!ready) {
            result = new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        } else if (!"inapp".equals(params.getType()) && !"subs".equals(params.getType())) {
            result = new BillingResult(DEVELOPER_ERROR, "Unknown product type: " + params.getType());
        } else {
            Map<String, SkuDetails> catalogue = readCatalogue();
            for (String sku : params.getSkusList()) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
            result = new BillingResult(OK, "");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeListener consumeListener) {
        final String token = params.getToken();
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    removed = owned.remove(purchase);
                    break;
                }
            }
        }
        final BillingResult result = removed ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Not owned");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        }
        SkuDetails details = params.getSkuDetails();
        if (details == null || !readCatalogue().containsKey(details.getSku())) {
            return new BillingResult(ITEM_UNAVAILABLE, "Unknown product");
        }
        final BillingResult outcome;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            if (nextToken != null) {
                Purchase purchase = new Purchase(details.getSku(), nextState, "GPA." + nextToken,
                        System.currentTimeMillis(), nextToken);
                nextToken = null;
                owned.add(purchase);
                outcome = new BillingResult(OK, "");
                bought = new ArrayList<>();
                bought.add(purchase);
            } else {
                outcome = new BillingResult(USER_CANCELED, "Cancelled by the user");
                bought = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(outcome, bought);
            }
        });
        return new BillingResult(OK, "");
    }

    public void queryPurchasesAsync(String type, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<>();
        // No subscription is ever owned in this stub, so a subs query always answers an empty
        // list.
        if ("inapp".equals(type)) {
            synchronized (BillingClient.class) {
                purchases.addAll(owned);
            }
        }
        final BillingResult result = ready ? new BillingResult(OK, "") : new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    private static Map<String, SkuDetails> readCatalogue() {
        Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
        InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-catalogue.tsv");
        if (in == null) {
            return catalogue;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (line.startsWith("#") || fields.length < 4) {
                    continue;
                }
                long micros = Math.round(Double.parseDouble(fields[2]) * 1000000);
                catalogue.put(fields[0], new SkuDetails(fields[0], fields[1], micros, fields[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable billing catalogue", e);
        }
        return catalogue;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in Google Play Billing, build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No listener check here; Google Play Billing's build throws when none was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
