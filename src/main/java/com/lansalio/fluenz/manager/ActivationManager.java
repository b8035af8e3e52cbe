/*
 * Activates a store purchase. It gets the product's price, records the sale with SalesTracker and
 * asks the backend to validate the purchase. If validation succeeds, it refreshes the user
 * session, consumes the matching store purchase and offers to open the first level that was
 * unlocked. The price comes either from a cache in Preferences or from a store details query, and
 * both paths end in onUpdatedPrice, which reads it from the shared mProductsDetails map.
 * Validation runs on the io scheduler and its result is observed on the Android main thread.
 * Failures are reported to Crashlytics and Analytics and shown in a dialog, while the listener is
 * told when to show or hide a loading indicator and when the confirmation is dismissed.
 */
package com.lansalio.fluenz.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.adapter.ProductItem;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.exception.ActivationException;
import com.lansalio.fluenz.parser.ActivationResultParser;
import com.lansalio.fluenz.parser.PurchaseParser;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.LanguageQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.persistence.tracker.SalesTracker;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.protocol.StoreService;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.PlayStoreUtil;
import com.lansalio.fluenz.util.Report;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is tied to one Activity, which it uses to build dialogs, read Preferences through
 * its application context and start the menu screen.
 */
public class ActivationManager {
    private StoreService mPlayStore;
    /**
     * Product details keyed by product id. activateProduct, updatePrice and saveProductDetails
     * fill it, and onUpdatedPrice and onActivationResult read from it, so a product missing here
     * ends activation with the general error.
     */
    private Map<String, ProductItem> mProductsDetails;
    private Activity mActivity;
    private ActivationManagerListener mListener;
    /**
     * A single error dialog, created on first use and reused for every later error message.
     */
    private Dialog mErrorDialog;

    /**
     * Callbacks for the screen that hosts activation. Every call made through it checks first that
     * a listener was given.
     */
    public interface ActivationManagerListener {
        void hideActivationLoading();
        void showActivationLoading();
        void onActivationDismiss();
    }

    public ActivationManager(Activity activity, StoreService playStore, ActivationManagerListener listener) {
        mPlayStore = playStore;
        mProductsDetails = new HashMap<>();
        mActivity = activity;
        mListener = listener;
    }

    public void showActivationLoading() {
        if (mListener != null) {
            mListener.showActivationLoading();
        }
    }

    public void hideActivationLoading() {
        if (mListener != null) {
            mListener.hideActivationLoading();
        }
    }

    /**
     * Starts activation with the purchase's first product id. A null purchase does nothing, and
     * the loading indicator is shown before any price lookup starts.
     */
    public void activateProduct(Purchase purchase, boolean priceInBackground) {
        if (purchase != null) {
            showActivationLoading();

            List<String> productIdList = new ArrayList<>();
            // A purchase whose product list is empty throws here, because get(0) is called before
            // any check.
            productIdList.add(purchase.getProducts().get(0));

            // When priceInBackground is true, a cached price skips the store query completely.
            // Otherwise, and whenever the cache is empty, updatePrice asks the store and then runs
            // onUpdatedPrice through the runnable.
            if (priceInBackground) {
                // Use price in cache
                ProductItem currentPriceInCache = Preferences
                        .getInstance(mActivity.getApplicationContext()).getProductDetails(purchase.getProducts().get(0));
                if (currentPriceInCache != null) {
                    DLog.d("TRACK", "use price in cache");
                    // Putting the cached item into the map is what lets onUpdatedPrice find it a
                    // moment later.
                    mProductsDetails.put(currentPriceInCache.getId(), currentPriceInCache);
                    onUpdatedPrice(purchase);
                } else {
                    updatePrice(productIdList, new ActivationStepRunnable(this, purchase));
                }
            } else {
                updatePrice(productIdList, new ActivationFinishRunnable(this, purchase));
            }
        }
    }

    /**
     * Needs the product to already be in mProductsDetails. With it, the sale is saved with its
     * bare price and currency before the backend is asked to validate the token.
     */
    private void onUpdatedPrice(Purchase purchase) {
        User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        ProductItem product = mProductsDetails.get(purchase.getProducts().get(0));

        if (product != null) {
            // The purchase is stored locally before validation, so it is kept even if the
            // validation call later fails. activatePurchase marks it activated only after a
            // successful validation and session refresh.
            SalesTracker.getInstance().savePurchase(user.getId().toString(), purchase.getOrderId(), purchase.getProducts().get(0), purchase.getPurchaseTime(),
                    product.getPriceSansCurrency(), product.getCurrency());

            // Then validate purchase with the server
            PurchaseParser purchaseParsed = new PurchaseParser();
            purchaseParsed.setProductId(purchase.getProducts().get(0));
            purchaseParsed.setToken(purchase.getPurchaseToken());
            purchaseParsed.setPrice(product.getPriceSansCurrency());
            purchaseParsed.setCurrency(product.getCurrency());

            // The user id is turned into a string by concatenation. The three subscribe arguments
            // handle the result, the error and completion, and completion does nothing.
            FluenzServiceManager.getInstance().validatePurchase(user.getId() + "", purchaseParsed)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ActivationResultConsumer(this), new ActivationErrorConsumer(this, user, purchaseParsed), ActivationManager::doNothing);
        } else {
            // This branch is reached when the store query failed or returned no details, since the
            // runnable in updatePrice runs in both cases.
            FirebaseCrashlytics.getInstance().recordException(new ActivationException("No product details found"));
            showActivationGeneralError();
        }
    }

    /**
     * A response that carries a purchase takes priority over its error list. The error list is
     * only read when the purchase part is null.
     */
    private void onActivationResult(ActivationResultParser result) {
        DLog.d("TRACK", "validation: " + result.getError() + " " + result.getPurchase());

        if (result.getPurchase() != null) {
            ActivationResultParser.PurchasesResult status = result.getPurchase();

            Log.d("TRACK", "product: " + status.getProductId() + " valid: " + status.getData().isValidActivation()
                    + " errorCode: " + status.getData().getInvalidCode());

            if (status.getData().isValidActivation()) {
                final Preferences preferences = Preferences.getInstance(mActivity.getApplicationContext());
                final User user = preferences.getUserInfo();
                // The bought language is saved before the session refresh, so it is stored even if
                // the refresh that follows fails.
                preferences.saveBoughtLanguage(user.getId(), status.getData().getLanguageId());

                // The product title is read before the asynchronous work starts, and it is shown
                // later in the confirmation dialog. This lookup throws if the validated product id
                // has no entry in mProductsDetails.
                final String activationErrorTitle = mProductsDetails.get(status.getProductId()).getTitle();
                final String firstLevelId = status.getData().getFirstLevelId();
                final String productId = status.getProductId();

                // The session refresh has to succeed before the store purchase is consumed. If it
                // fails, the purchase stays unconsumed and the general error dialog is shown.
                UserSessionDataManager.getInstance().sso(mActivity.getApplicationContext(), user, new Command<JsonProcessResult>() {

                    @Override
                    public void execute(JsonProcessResult result) {
                        hideActivationLoading();

                        if (result.getErrorMessage() == null) {
                            // The confirmation dialog is shown right away, without waiting for
                            // this query to finish. The consume step below runs later, whenever
                            // the store answers.
                            mPlayStore.requestNonConsumedPurchases(new StoreService.NonConsumedPurchasesListener() {
                                @Override
                                public void onFinish(List<Purchase> purchases) {
                                    // Consume purchases
                                    DLog.d("TRACK", "purchases: " + purchases.size());
                                    for (Purchase p : purchases) {
                                        // Only the store purchase whose order id matches the one
                                        // the backend validated is marked activated, consumed and
                                        // removed from the price cache. The loop stops at the
                                        // first match.
                                        if (p.getOrderId().equals(status.getData().getOrderId())) {
                                            // Mark the purchase as activated
                                            SalesTracker.getInstance().activatePurchase(user.getId().toString(), p.getOrderId());

                                            DLog.d("TRACK", "consumed: " + p.getPurchaseToken());
                                            mPlayStore.consumePurchase(p.getPurchaseToken());

                                            // Clears the cached price for this product, so the
                                            // next purchase of the same product gets a fresh
                                            // price.
                                            Preferences.getInstance(mActivity.getApplicationContext()).removeProductDetails(p.getProducts().get(0));
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                            Analytics.logActivationSuccess();

                            DLog.d("TRACK", "product title: is'" + activationErrorTitle + "'");
                            // The confirmation dialog is built new each time, unlike the error
                            // dialog, because each one holds its own level id for the go button.
                            Dialog dialog = getActivationConfirmationDialog(activationErrorTitle, firstLevelId);
                            dialog.show();
                        } else {
                            Analytics.logActivationFailure(Analytics.ActivationError.SSO_ERROR);
                            DLog.d("TRACK", "error sso after activation: " + result.getErrorMessage()
                                    + " " + result.getErrorTitle() + " code: " + result.getOperationResult());
                            FirebaseCrashlytics.getInstance().recordException(new ActivationException(
                                    "error on SSO: " + result.getErrorMessage() + " " + result.getErrorTitle() + " code: "
                                            + result.getOperationResult() + " product: " + productId));
                            showActivationGeneralError();
                        }
                    }
                });
            } else {
                // Handle validation error
                ProductItem product = mProductsDetails.get(status.getProductId());

                // The invalid code picks the message. A code of -90 shows the already-owned
                // dialog, -60 names the account that already activated the product, and any other
                // code gets the general error plus an analytics event carrying the code. Each
                // branch reads the product from the map, so a missing entry throws.
                switch (status.getData().getInvalidCode()) {
                    case -90: {
                        // User already has this product
                        Analytics.logActivationFailure(Analytics.ActivationError.ALREADY_HAVE_THIS_PRODUCT);
                        FirebaseCrashlytics.getInstance().recordException(new ActivationException("Already have this product: " + product.getId()));
                        showAlreadyOwnThisProductError(product.getTitle());
                        hideActivationLoading();
                        break;
                    }
                    case -60: {
                        FirebaseCrashlytics.getInstance().recordException(new ActivationException("Already activated with another user: " + product.getId()));
                        Analytics.logActivationFailure(Analytics.ActivationError.ALREADY_ACTIVATED_WITH_ANOTHER_USER);
                        showAlreadyActivatedError(status.getData().getAlreadyActivatedUserEmail(), product.getTitle());
                        hideActivationLoading();
                        break;
                    }
                    default: {
                        Analytics.logUnknownActivationFailure(status.getData().getInvalidCode().toString());
                        FirebaseCrashlytics.getInstance().recordException(new ActivationException("Unable to activate, error code: "
                                + status.getData().getInvalidCode() + " product: " + product.getId()));
                        showActivationGeneralError();
                        hideActivationLoading();
                        break;
                    }
                }
            }
        } else if (result.getError() != null) {
            // Only the first entry of the error list is recorded and logged.
            FirebaseCrashlytics.getInstance().recordException(new ActivationException("General Activation error: " + result.getError().get(0)));
            Analytics.logUnknownActivationFailure(result.getError().get(0));
            showActivationGeneralError();
            hideActivationLoading();
        }
    }

    /**
     * Asks the store for details of the given ids and copies price, label and currency into
     * mProductsDetails and the Preferences cache. The runnable runs once the store answers,
     * whether or not the response was OK.
     */
    private void updatePrice(List<String> productIdList, final Runnable runnable) {
        final Preferences preferences = Preferences.getInstance(mActivity.getApplicationContext());

        mPlayStore.requestInAppDetails(productIdList, new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> list) {
                // A response code of 0 is the billing library's OK code. Any other code leaves the
                // map and cache unchanged.
                if (result.getResponseCode() == 0) {
                    if (list != null) {
                        for (SkuDetails productDetails : list) {
                            String id = productDetails.getSku();
                            String currency = productDetails.getPriceCurrencyCode();
                            String title = PlayStoreUtil.clearTitle(productDetails.getTitle());
                            // The store gives prices in micros. For example, 4990000 micros
                            // divided by 1000000f gives 4.99, which is later sent to validation as
                            // the price without currency.
                            float price = productDetails.getPriceAmountMicros() / 1000000f;
                            String priceLabel = productDetails.getPrice();

                            ProductItem product = mProductsDetails.get(id);

                            // An existing item only has its price fields refreshed and keeps its
                            // title and flags. A new item is created with the cleaned store title
                            // and both boolean flags set to false.
                            if (product != null) {
                                product.setPriceSansCurrency(price);
                                product.setPrice(priceLabel);
                                product.setCurrency(currency);

                                preferences.saveProductDetails(id, product);
                            } else {
                                mProductsDetails.put(id, new ProductItem(id, title, priceLabel, false, false,
                                        price, currency, productDetails));

                                preferences.saveProductDetails(id, mProductsDetails.get(id));
                            }
                        }
                    }
                }

                // A null runnable makes this a plain price refresh that continues nowhere.
                if (runnable != null) {
                    runnable.run();
                }
            }

        });
    }

    /**
     * Reuses the general error title with an OK button and a description that names the product.
     */
    private void showAlreadyOwnThisProductError(String productName) {
        Dialog dialog = getActivationErrorDialog(
                DApplication.getStringFrom(R.string.activation_general_error_title),
                DApplication.getStringFrom(R.string.already_own_product_description, productName),
                DApplication.getStringFrom(R.string.dialog_button_ok));

        dialog.show();
    }

    /**
     * Fills the other-user message with the product name first and the email second, in the order
     * the format string takes them.
     */
    private void showAlreadyActivatedError(String email, String productName) {
        Dialog dialog = getActivationErrorDialog(
                DApplication.getStringFrom(R.string.activated_other_user_title),
                DApplication.getStringFrom(R.string.activated_other_user_description, productName, email),
                DApplication.getStringFrom(R.string.dialog_button_understood));

        dialog.show();
    }

    private void showActivationGeneralError() {
        Dialog dialog = getActivationErrorDialog(
                DApplication.getStringFrom(R.string.activation_general_error_title),
                DApplication.getStringFrom(R.string.activation_general_error),
                DApplication.getStringFrom(R.string.general_dismiss));

        dialog.show();
    }

    /**
     * The dismiss listener is attached only when the dialog is first created. Later calls only
     * replace the title, description and button text, so showing it again while it is open just
     * updates the text in place.
     */
    private Dialog getActivationErrorDialog(String title, String description, String buttonLabel) {
        Button dismissButton = null;

        if (mErrorDialog == null) {
            mErrorDialog = new Dialog(mActivity);
            mErrorDialog.setContentView(R.layout.dialog_activation_error);
            mErrorDialog.setCanceledOnTouchOutside(false);
            dismissButton = (Button) mErrorDialog.findViewById(R.id.dismiss_button);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                }
            });
        }

        TextView titleTextView = (TextView) mErrorDialog.findViewById(R.id.activation_error_title);
        titleTextView.setText(title);

        TextView descriptionTextView = (TextView) mErrorDialog.findViewById(R.id.activation_error_description);
        descriptionTextView.setText(description);

        // On reuse the local button variable is still null, so the button is looked up again
        // before its label is set.
        if (dismissButton == null) {
            dismissButton = (Button) mErrorDialog.findViewById(R.id.dismiss_button);
        }

        dismissButton.setText(buttonLabel);

        return mErrorDialog;
    }

    /**
     * fluenzLeveId must be at least two characters long. The go button takes its first two
     * characters as the language's id.
     */
    private Dialog getActivationConfirmationDialog(String productName, final String fluenzLeveId) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_activation);
        dialog.setCanceledOnTouchOutside(false);

        TextView description = (TextView) dialog.findViewById(R.id.activation_description);
        description.setText(DApplication.getStringFrom(R.string.activation_confirmation_description, productName));

        Button goButton = (Button) dialog.findViewById(R.id.go_button);
        Button dismissButton = (Button) dialog.findViewById(R.id.dismiss_button);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start first level user just activated
                Cursor cursor = LevelQueries.getLevelByFluenzId(fluenzLeveId).executeQuery(mActivity.getApplicationContext());
                // If the level is not found in the local database, the cursor is still closed and
                // the dialog dismissed without starting anything.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Level level = CursorUtil.extractLevelInfoFromCursor(cursor);
                        cursor.close();

                        final Long levelId = level.getId();
                        // For example, a level id starting with "ab" gives the language id "ab",
                        // which is then used to look up the language's display name.
                        final String languageFluenzId = fluenzLeveId.substring(0, 2);
                        String languageTitle = LanguageQueries.getLanguageName(languageFluenzId);

                        // Resets the report context to this level. Drill, session and submenu
                        // values are cleared so that none of them carry over from an earlier
                        // screen.
                        Report.setDrillId(null);
                        Report.setDrillType(null);
                        Report.setLanguageId(null);
                        Report.setLanguageFluenzId(languageFluenzId);
                        Report.setLanguageName(languageTitle);
                        Report.setLevelName(level.getNumber());
                        Report.setLevelId(levelId + "");
                        Report.setFluenzLevelId(fluenzLeveId);
                        Report.setSessionFluenzId(null);
                        Report.setSessionName(null);
                        Report.setSessionNumber(null);
                        Report.setSubmenuId(null);
                        Report.setSubmenuTitle(null);

                        // The language row id is set to null while the language and level
                        // identifiers are filled in, mirroring the Report values above.
                        UserSessionData.getInstance().setLanguageId(null);
                        UserSessionData.getInstance().setLanguageFluenzId(languageFluenzId);
                        UserSessionData.getInstance().setLevelId(levelId.toString());
                        UserSessionData.getInstance().setLevelFluenzId(level.getFluenzId());
                        UserSessionData.getInstance().setLevelZipUrl(level.getZip());
                        UserSessionData.getInstance().setLanguageTitle(languageTitle);
                        UserSessionData.getInstance().setLevelTitle(level.getNumber());

                        // Load glossary and help
                        User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
                        // Glossary and help loading for the new level starts before the menu
                        // screen opens.
                        SessionLoader sessionLoader = new SessionLoader(mActivity, null, null);
                        sessionLoader.loadSessionGlossary(user, levelId + "", fluenzLeveId);
                        sessionLoader.loadSessionHelp(user, levelId + "", fluenzLeveId);
                        Report.setLevelId(levelId + "");

                        Intent intent = MenuActivity.getIntent(mActivity, levelId);
                        mActivity.startActivity(intent);
                    } else {
                        cursor.close();
                    }
                }
                dialog.dismiss();
            }
        });

        // Only this button calls onActivationDismiss. The go button dismisses the dialog without
        // telling the listener.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onActivationDismiss();
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns null when the id has not been loaded into the map.
     */
    public ProductItem getProductDetails(String key) {
        return mProductsDetails.get(key);
    }

    /**
     * Keyed by the item's own id, so an earlier entry for the same id is replaced.
     */
    public void saveProductDetails(ProductItem productDetails) {
        mProductsDetails.put(productDetails.getId(), productDetails);
    }

    /**
     * Handles a validation call that failed outright. It logs the user and product to Crashlytics,
     * records the throwable, hides the loading indicator and shows the general error.
     */
    public void onValidationFailure(User user, PurchaseParser purchaseParsed, Throwable th) {
        Analytics.logActivationFailure(Analytics.ActivationError.COMMUNICATION_ERROR);
        FirebaseCrashlytics.getInstance().log("Error validating product. User: " + user.getId() + " product: " + purchaseParsed.getProductId());
        FirebaseCrashlytics.getInstance().recordException(new ActivationException(th));
        DLog.e("TRACK", "Error activating products ", th);
        hideActivationLoading();
        showActivationGeneralError();
    }

    /**
     * Carries the manager and purchase into updatePrice's callback so that activation continues
     * with onUpdatedPrice after prices are fetched. It is used when prices are not taken from the
     * background cache.
     */
    public static final class ActivationFinishRunnable implements Runnable {
        private final ActivationManager manager;
        private final Purchase purchase;

        private ActivationFinishRunnable(ActivationManager activationManager, Purchase purchase) {
            this.manager = activationManager;
            this.purchase = purchase;
        }

        public void run() {
            this.manager.onUpdatedPrice(this.purchase);
        }
    }

    /**
     * Has the same behaviour as ActivationFinishRunnable and is used when the cache held no price
     * for the product.
     */
    public static final class ActivationStepRunnable implements Runnable {
        private final ActivationManager manager;
        private final Purchase purchase;

        private ActivationStepRunnable(ActivationManager activationManager, Purchase purchase) {
            this.manager = activationManager;
            this.purchase = purchase;
        }

        public void run() {
            this.manager.onUpdatedPrice(this.purchase);
        }
    }

    /** Hands the validation call's result to onActivationResult. */
    public static void forwardActivationResult(ActivationManager manager, ActivationResultParser result) {
        manager.onActivationResult(result);
    }

    /**
     * A static entry point that passes a validation failure to the manager's instance method with
     * the same arguments.
     */
    public static void onValidationFailure(ActivationManager manager, User user, PurchaseParser purchaseParsed, Throwable th) {
        manager.onValidationFailure(user, purchaseParsed, th);
    }

    /**
     * Passed as the completion callback of the validation subscription, so completion has no
     * effect.
     */
    public static void doNothing() {
    }
}
