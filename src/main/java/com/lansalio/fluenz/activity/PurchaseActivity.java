/*
 * Shows the products related to a language or to the deals, lets the user buy one through Play
 * Billing, and hands each completed purchase to ActivationManager. onCreate binds the views,
 * creates StoreService and ActivationManager and calls init, which calls loadData; the server
 * reply reaches handleRelatedProductsResult and then onDataLoaded, which asks the store for
 * product details and fills the regular and deal lists on the main thread. A tap goes to
 * startPurchase, which checks existing purchases before launching the billing flow, whose result
 * arrives in onPurchasesUpdated. mPurchaseProduct, the promotion colour fields and the product
 * details cached in ActivationManager are shared state, and each is written before the later steps
 * read it.
 */
package com.lansalio.fluenz.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.BillingResult;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.ProductDealItem;
import com.lansalio.fluenz.adapter.ProductItem;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.exception.PaymentCancelException;
import com.lansalio.fluenz.exception.PurchaseException;
import com.lansalio.fluenz.fragment.TermsFragment;
import com.lansalio.fluenz.manager.ActivationManager;
import com.lansalio.fluenz.parser.PromotionParser;
import com.lansalio.fluenz.parser.RelatedProductsParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.protocol.StoreService;
import com.lansalio.fluenz.util.PlayStoreUtil;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity receives the billing flow results as a PurchasesUpdatedListener, since onCreate
 * passes it to StoreService. It also receives the activation progress callbacks as an
 * ActivationManagerListener, since onCreate passes it to ActivationManager.
 */
public class PurchaseActivity extends FragmentActivity implements PurchasesUpdatedListener, ActivationManager.ActivationManagerListener {
    private static final String LOG_TAG = "com.lansalio.fluenz.activity.PurchaseActivity";

    private static final String OBJECT_ID = "objectId";
    private static final String OBJECT_TYPE = "objectType";
    /**
     * Screen tag to send analytics events
     */
    private static String GA_SCREEN_NAME;
    @BindView(R.id.purchase_list)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.purchase_deal_list)
    protected RecyclerView mDealRecyclerView;
    @BindView(R.id.connection_loading)
    protected View mLoading;
    @BindView(R.id.activation_loading)
    protected View mActivationLoading;
    @BindView(R.id.custom_progress_text)
    protected TextView mActivationText;
    @BindView(R.id.email)
    protected TextView mUserEmail;
    @BindView(R.id.see_other_languages)
    protected TextView mOtherLanguages;
    /**
     * Created in onCreate and closed in onDestroy, so it exists for the whole life of the screen.
     */
    protected StoreService mPlayStore;
    /**
     * The three dialogs are built on first use and reused on every later show, so each kind of
     * message has a single dialog instance.
     */
    protected AlertDialog mPurchaseError;
    protected AlertDialog mPurchaseOwned;
    protected AlertDialog mPurchasePending;
    /**
     * Caches the ProductItem details saved in onDataLoaded. The click handlers and
     * onPurchasesUpdated read prices and SkuDetails back from this cache by product id.
     */
    ActivationManager mActivationManager;
    @BindView(R.id.deal_title)
    protected TextView mDealTitle;
    /**
     * These promotion fields are set only in the promotion branch of onDataLoaded and are never
     * reset. They matter only while mPromotionActive is true, because only then is the deal list
     * built from them.
     */
    boolean mShowOriginalPrice;
    int mOriginalPriceFontColor;
    int mPromotionPriceBgColor;
    int mPromotionPriceFontColor;
    int mPromotionProductTitleColor;
    boolean mPromotionActive = false;
    /**
     * Id of the last product the user tapped. It is set before startPurchase and names the product
     * in the analytics and crash reports of the asynchronous callbacks. It stays null until the
     * first tap.
     */
    String mPurchaseProduct;

    /**
     * Read from the intent extras in init. getLanguageIntent sets type "language" with a language
     * id, and getDealsIntent sets type "deals" with a null id.
     */
    private String mObjectId;
    private String mObjectType;

    /**
     * Runs from onCreate and again from onNewIntent, so a new intent reloads the screen for its
     * object. It touches the bound views, so ButterKnife.bind must have run first. It calls equals
     * on the type, so the OBJECT_TYPE extra must be present, as the static intent builders ensure.
     */
    private void init(Intent intent) {
        GA_SCREEN_NAME = getString(R.string.ga_screen_purchase);
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        mObjectId = intent.getStringExtra(OBJECT_ID);
        mObjectType = intent.getStringExtra(OBJECT_TYPE);

        // The deals screen hides the other-languages link and logs ALL_DEALS as the language
        // selection source. A language screen shows the link.
        if (mObjectType.equals("deals")) {
            mOtherLanguages.setVisibility(View.GONE);
        } else {
            mOtherLanguages.setVisibility(View.VISIBLE);
        }

        if (mObjectType.equals("deals")) {
            Analytics.logLanguageSelected(Analytics.LanguageSelectionSource.ALL_DEALS, null);
        }

        loadData();
    }

    @OnClick(R.id.back_button)
    public void onBackButtonPressed() {
        onBackPressed();
    }

    @OnClick(R.id.btn_disclaimer)
    public void showDisclaimer() {
        // The dialog has a close button and a terms button. Touches outside do not close it, so
        // the user must pick a button.
        DialogInterface.OnClickListener dismiss = new PurchaseDialogNeutralListener();
        DialogInterface.OnClickListener openTerms = new PurchaseDialogOptionListener(this);
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(DApplication.getStringFrom(R.string.store_disclaimer));
        build.setPositiveButton(R.string.dialog_button_close, dismiss);
        build.setNegativeButton(R.string.dialog_button_terms, openTerms);
        build.setInverseBackgroundForced(true);
        Dialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks the non-consumed purchases and, unless the product is already owned or pending,
     * starts the Play Store purchase
     *
     * @param skuDetails the Play Store details of the product to buy
     */
    final void startPurchase(SkuDetails skuDetails) {
        // Both sides of the comparison below go through PlayStoreUtil.clearId, so an owned
        // purchase matches however its raw id differs from the sku. The raw sku is what analytics
        // receives.
        final String cleanId = PlayStoreUtil.clearId(skuDetails.getSku());
        String productId = skuDetails.getSku();

        Analytics.logProductSelected(productId);

        // The loading view stays up until onFinish fades it out after the owned check.
        showLoading();

        mPlayStore.requestNonConsumedPurchases(new StoreService.NonConsumedPurchasesListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onFinish(List<Purchase> purchases) {
                boolean owned = false;
                boolean waitingForParsing = false;

                // The loop compares only the first product of each purchase and stops at the first
                // match. At most one of owned and waitingForParsing gets set; a match in any other
                // state sets neither.
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase item : purchases) {
                        // Get the name of the purchased item
                        String name = PlayStoreUtil.clearId(item.getProducts().get(0));
                        if (cleanId.equals(name)) {
                            if (item.getPurchaseState() == 1) { // purchased
                                owned = true;
                            } else if (item.getPurchaseState() == 2) { // pending
                                waitingForParsing = true;
                            }
                            break;
                        }
                    }
                }

                fadeOutLoading();

                // An owned product gets the owned dialog, and a pending one gets the pending
                // dialog. Only when neither applies is the billing flow launched, and its outcome
                // arrives later in onPurchasesUpdated.
                if (owned) {
                    Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.ITEM_ALREADY_OWNED);
                    FirebaseCrashlytics.getInstance().recordException(new PurchaseException("Item already owned: " + mPurchaseProduct));
                    onPurchaseOwned();
                } else if (waitingForParsing) {
                    onPurchasePending();
                } else {
                    // All good, request the purchase
                    mPlayStore.purchase(selfActivity(), skuDetails);
                }
            }
        });
    }

    final void onApiError() {
        // The dialog's dismiss listener calls onBackButtonPressed, so closing the dialog in any
        // way also leaves the screen.
        fadeOutLoading();
        Dialog dialog = ViewUtil.createAlertDialog(this,
                getResources().getString(R.string.general_server_error_title),
                getResources().getString(R.string.general_server_error),
                R.string.general_server_error_close,
                new PurchaseDialogCancelListener(this),
                null,
                null,
                null,
                null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                onBackButtonPressed();
            }
        });
        dialog.show();
    }

    /**
     * Works in two phases. The first applies the promotion styling and collects the ids to price.
     * The second, in the store callback, caches the details and builds the lists. For example,
     * items A without a promotion and B with promotion B1 give skuItems [A, B, B1], so both the
     * deal and its base product get prices.
     */
    private void onDataLoaded(PromotionParser promo, List<RelatedProductsParser.ProductParser> items) {
        DLog.d("TRACK", "onDataLoaded: " + items.size() + "thread: " + Thread.currentThread().getId());
        final List<ProductItem> adapterItems = new ArrayList<>();
        List<String> skuItems = new ArrayList<>();

        // Besides the ribbon, a shown promotion gives the deal list the ribbon's background
        // colour. It also relabels the link to all deals, and mPromotionActive makes
        // showOtherLanguages open the deals screen.
        if (promo != null && promo.isShowPromotion()) {

            PromotionParser.Ribbon ribbon = promo.getConfiguration().getTopRibbon();

            mDealTitle.setText(ribbon.getMessage());
            int backgroundColor = ViewUtil.getColor(ribbon.getBackgroundColor());
            mDealTitle.setBackgroundColor(backgroundColor);
            mDealTitle.setTextColor(ViewUtil.getColor(ribbon.getFontColor()));
            mDealRecyclerView.setBackgroundColor(backgroundColor);

            mPromotionProductTitleColor = ViewUtil.getColor(promo.getConfiguration().getProductConfig().getFontColor());

            mShowOriginalPrice = promo.getConfiguration().getOriginalPrice().isShowPrice();
            mOriginalPriceFontColor = ViewUtil.getColor(promo.getConfiguration().getOriginalPrice().getFontColor());

            mPromotionPriceBgColor = ViewUtil.getColor(promo.getConfiguration().getPromotionPrice().getBackgroundColor());
            mPromotionPriceFontColor = ViewUtil.getColor(promo.getConfiguration().getPromotionPrice().getFontColor());

            mPromotionActive = true;
            mOtherLanguages.setText(R.string.store_all_deals);
        } else {
            mPromotionActive = false;
            mOtherLanguages.setText(R.string.store_other_languages);
        }
        DLog.d("DEBUG", "After button label");
        for (RelatedProductsParser.ProductParser pp : items) {
            // Get the name of the item, this will be used to request details about it
            skuItems.add(pp.getProductId());
            if (pp.getPromotionId() != null) {
                // Get the name of the deal, this will be used to request details about it
                skuItems.add(pp.getPromotionId());
            }
        }

        // The product lists are built on the main thread once the Play Store returns the details
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult responseCode, @Nullable List<SkuDetails> skuResults) {
                // The store callback may arrive off the main thread, so all view and adapter work
                // is posted to the main thread.
                DApplication.getInstance().runOnMainThread(() -> {
                    // Code 0 is OK in the billing library. Any other code, or a null list, goes to
                    // onApiError, whose dialog closes the screen.
                    if (responseCode.getResponseCode() == 0 && skuResults != null) {
                        for (SkuDetails item : skuResults) {
                            // store the product details in the activation manager to reuse them later
                            String id = item.getSku();
                            // The formatted price text from getPrice is passed as the third
                            // ProductItem argument.
                            String type = item.getPrice();
                            String currency = item.getPriceCurrencyCode();
                            String title = PlayStoreUtil.clearTitle(item.getTitle());
                            // Prices are reported in micros: 4990000 micros / 1000000f gives 4.99.
                            float price = item.getPriceAmountMicros() / 1000000f;
                            DLog.d("TRACK", "save sku: " + id);
                            // Every detail is saved before the lists below are built, because
                            // those lists look each id up in this cache.
                            mActivationManager.saveProductDetails(new ProductItem(id, title, type, false, false, price, currency, item));
                        }

                        List<ProductDealItem> dealAdapterItems = new ArrayList<>();

                        // A product without a promotion joins the regular list, carrying the owned
                        // flag from the server. A product with a promotion becomes a deal row that
                        // pairs the deal's details with the base product's prices as the original
                        // price. Ids the store returned no details for are reported to Crashlytics
                        // and left out of the lists.
                        for (RelatedProductsParser.ProductParser pp : items) {
                            // now the related product list can check the activation manager for the product prices
                            ProductItem productItem = mActivationManager.getProductDetails(pp.getProductId());
                            if (pp.getPromotionId() == null) {
                                if (productItem != null) {
                                    productItem.setOwned(pp.isOwned());
                                    adapterItems.add(productItem);
                                } else {
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Play Store doesn't known details about product id: " + pp.getProductId()));
                                }
                            } else {
                                ProductItem dealItem = mActivationManager.getProductDetails(pp.getPromotionId());
                                if (dealItem != null) {
                                    dealItem.setOwned(pp.isOwned());
                                    ProductDealItem adapterItem = new ProductDealItem(dealItem, productItem.getPrice(), productItem.getPriceSansCurrency(), dealItem.getSkuDetails());
                                    // These colour fields were filled in the promotion branch of
                                    // the first phase.
                                    adapterItem.setShowOriginalPrice(mShowOriginalPrice);
                                    adapterItem.setDealPriceColor(mPromotionPriceFontColor);
                                    adapterItem.setDealPriceBgColor(mPromotionPriceBgColor);
                                    adapterItem.setDealTitleColor(mPromotionProductTitleColor);
                                    adapterItem.setOriginalPriceColor(mOriginalPriceFontColor);
                                    dealAdapterItems.add(adapterItem);
                                } else {
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Play Store doesn't known details about product id: " + pp.getPromotionId()));
                                }
                            }
                        }

                         /*
                            List that shows related languages. The user can buy from this list
                         */
                        FlexibleAdapter productRecyclerAdapter = new FlexibleAdapter<>(adapterItems, null, true);
                        // Taps on owned items do nothing. Other taps record the id first, so the
                        // asynchronous purchase callbacks can name the product.
                        productRecyclerAdapter.addListener(new FlexibleAdapter.OnItemClickListener() {
                            @Override
                            public boolean onItemClick(View view, int position) {
                                ProductItem productItem = (ProductItem) productRecyclerAdapter.getItem(position);

                                if (!productItem.getOwned()) {
                                    mPurchaseProduct = productItem.getId();
                                    startPurchase(productItem.getSkuDetails());
                                }

                                return true;
                            }
                        });

                        DLog.d("TRACK", "setting Adapter: " + adapterItems.size() + " on Thread: " + Thread.currentThread().getId() + " " + Thread.currentThread().getName());

                        // Replaces the empty adapter installed in onCreate.
                        mRecyclerView.setAdapter(productRecyclerAdapter);
                        DLog.d("TRACK", "adapter set");

                        /*
                            List that shows current deals. The user can buy from this list
                         */

                        if (mPromotionActive && dealAdapterItems.size() > 0) {
                            FlexibleAdapter dealsAdapter = new FlexibleAdapter<>(dealAdapterItems, null, true);
                            dealsAdapter.addListener(new FlexibleAdapter.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(View view, int position) {
                                    ProductDealItem productItem = (ProductDealItem) dealsAdapter.getItem(position);

                                    if (!productItem.getOwned()) {
                                        mPurchaseProduct = productItem.getId();
                                        startPurchase(productItem.getSkuDetails());

                                    }

                                    return true;
                                }
                            });
                            mDealRecyclerView.setAdapter(dealsAdapter);
                            mDealTitle.setVisibility(View.VISIBLE);
                        } else {
                            mDealRecyclerView.setVisibility(View.GONE);
                            mDealTitle.setVisibility(View.GONE);
                        }

                        DLog.d("TRACK", "fadeoutLoading");
                        // On the success path the loading view goes away only after both lists are
                        // set.
                        fadeOutLoading();
                    } else {
                        onApiError();
                    }
                });
            }
        };

        // now we request details for the products in the list
        mPlayStore.requestInAppDetails(skuItems, listener);
    }

    /**
     * Requests from the server the related products of the current object
     */
    private void loadData() {
        // Runs from init and again from onActivationDismiss, so the lists reload with fresh owned
        // flags after an activation. It needs a stored user with an id and a token.
        String objectId = mObjectId;
        String objectType = mObjectType;

        User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        String uid = user.getId().toString();
        String token = user.getToken();

        // The request runs on the io scheduler and its callbacks run on the main thread. The three
        // handlers cover success, error and completion, in that order.
        FluenzServiceManager.getInstance().getRelatedProducts(objectId, objectType, uid, token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new PurchaseRelatedProductsConsumer(this), new PurchaseErrorConsumer(this), new PurchaseRestoreRunnable());
    }

    final void fadeOutLoading() {
        // The animator is loaded fresh on each call. The end listener then sets the view to GONE,
        // so the faded view stops taking space and touches.
        Animator loading = AnimatorInflater.loadAnimator(this, R.animator.fast_fade_out);
        loading.setTarget(mLoading);
        loading.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }
        });
        loading.start();
    }

    private void onMaintenanceError(String message) {
        fadeOutLoading();
        // The maintenance dialog gets a PurchaseRefreshRunnable built with this activity.
        ViewUtil.createMaintenanceAlertDialog(this, null, message, new PurchaseRefreshRunnable(this)).show();
    }

    private void onPurchaseError() {
        if (mPurchaseError == null) {
            mPurchaseError = ViewUtil.createAlertDialog(this,
                    getResources().getString(R.string.general_server_error_title),
                    getResources().getString(R.string.general_purchase_error),
                    R.string.general_server_error_close,
                    new PurchaseDialogDismissListener(),
                    null,
                    null,
                    null,
                    null);
            mPurchaseError.setCanceledOnTouchOutside(false);
        }

        mPurchaseError.show();
    }

    /**
     * Reached from the owned check in startPurchase and from billing response code 7.
     */
    private void onPurchaseOwned() {
        if (mPurchaseOwned == null) {
            mPurchaseOwned = ViewUtil.createAlertDialog(this,
                    getResources().getString(R.string.general_server_error_title),
                    getResources().getString(R.string.owned_purchase_error),
                    R.string.general_server_error_close,
                    new PurchaseDialogStaticListener(),
                    null,
                    null,
                    null,
                    null);
            mPurchaseOwned.setCanceledOnTouchOutside(false);
        }

        mPurchaseOwned.show();
    }

    /**
     * Reached only from the pre-purchase check in startPurchase. A purchase that the billing flow
     * reports as pending uses getPendingPurchaseDialog instead.
     */
    private void onPurchasePending() {
        if (mPurchasePending == null) {
            mPurchasePending = ViewUtil.createAlertDialog(this,
                    getResources().getString(R.string.general_server_error_title),
                    getResources().getString(R.string.pending_purchase_error),
                    R.string.general_server_error_close,
                    new PurchaseDialogRetryListener(),
                    null,
                    null,
                    null,
                    null);
            mPurchasePending.setCanceledOnTouchOutside(false);
        }

        mPurchasePending.show();
    }

    /**
     * Shows the message text sent by the server with no title. Any dismissal goes back, the same
     * as onApiError.
     */
    private void onServerError(String message) {
        fadeOutLoading();
        Dialog dialog = ViewUtil.createAlertDialog(this,
                null,
                message,
                R.string.general_server_error_close,
                new PurchaseDialogConfirmListener(this), null,
                null,
                null,
                null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                onBackButtonPressed();
            }
        });
        dialog.show();
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private Dialog getPendingPurchaseDialog() {
        // A new dialog is built on every call from the dialog_pending_purchase layout, and its
        // dismiss button only closes it.
        Dialog pendingDialog = new Dialog(this);
        pendingDialog.setContentView(R.layout.dialog_pending_purchase);
        pendingDialog.setCanceledOnTouchOutside(false);

        Button dismiss = pendingDialog.findViewById(R.id.dismiss_button);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDialog.dismiss();
            }
        });

        return pendingDialog;
    }

    public void showTerms() {
        // Uses the framework fragment manager and android.app.FragmentTransaction, not the
        // androidx ones. The fragment replaces fragment_container and is added to the back stack,
        // so back removes the terms with the slide-out animation.
        TermsFragment terms = new TermsFragment();
        FragmentTransaction transactions = getFragmentManager().beginTransaction();
        transactions.setCustomAnimations(R.animator.slide_in_bottom,
                R.animator.stay_still, R.animator.stay_still, R.animator.slide_out_bottom);
        transactions.replace(R.id.fragment_container, terms);
        transactions.addToBackStack(null);
        transactions.commit();
    }

    private Activity selfActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here. The window setup comes before setContentView, the views are
        // bound before they are used, and the store and activation manager exist before init
        // starts loadData, whose callbacks use them.
        super.onCreate(savedInstanceState);

        // The content is drawn edge to edge, so the insets listener below pads the layout's top
        // view to keep it clear of the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_purchase);
        WindowInsetsControllerCompat insets = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        insets.setAppearanceLightStatusBars(true);
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.navigation_bar_background));
        insets.setAppearanceLightNavigationBars(false);
        ViewGroup root = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(root.getChildAt(0), new PurchaseInsetsListener());

        DApplication.getInstance().fetchRemoteConfigs(this);

        ButterKnife.bind(this);
        mUserEmail.setText(Preferences.getInstance(this).getUserInfo().getUsername());

        mActivationText.setText(DApplication.getStringFrom(R.string.fluenz_activating));
        mPlayStore = new StoreService(this, this);
        mActivationManager = new ActivationManager(this, mPlayStore, this);

        // Empty adapters give the lists something to draw before the related products arrive, and
        // onDataLoaded replaces them.
        mRecyclerView.setAdapter(new FlexibleAdapter<>(new ArrayList<>(), null, true));
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));

        mDealRecyclerView.setAdapter(new FlexibleAdapter<>(new ArrayList<>()));
        mDealRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        mDealRecyclerView.addItemDecoration(new FlexibleItemDecoration(this).withOffset(1));
        init(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection that StoreService opened in onCreate.
        mPlayStore.close();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // init reads the intent passed here, not getIntent(), because the activity's stored intent
        // is not replaced.
        showLoading();
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        DLog.d("TRACK", "InApp response: " + billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case 0: // OK
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    // The price and currency come from the cached details. Without a cache entry
                    // the analytics event reports 0 and "UNKNOWN". The purchase is then passed to
                    // activateProduct with false as its second argument.
                    if (purchase.getPurchaseState() == 1) { // purchased
                        float price = 0;
                        String cur = "UNKNOWN";
                        ProductItem product = mActivationManager.getProductDetails(purchase.getProducts().get(0));
                        if (product != null) {
                            price = product.getPriceSansCurrency();
                            cur = product.getCurrency();
                        }

                        Analytics.logPurchaseSuccess(purchase.getProducts().get(0), price, cur);
                        Analytics.logActivationStarted(Analytics.ActivationSource.POST_PURCHASE);
                        mActivationManager.activateProduct(purchase, false);
                    } else if (purchase.getPurchaseState() == 2) { // pending
                        getPendingPurchaseDialog().show();
                    }
                }
                // An OK result returns without any dialog, even when the purchase list is empty.
                return;

            case 3: // BILLING UNAVAILABLE
                break;

            case -1: // SERVICE DISCONNECTED
                FirebaseCrashlytics.getInstance().recordException(new PurchaseException("Service disconnected: " + mPurchaseProduct));
                Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.PAYMENT_DECLINED);
                break;

            case 2: // SERVICE UNAVAILABLE
                Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.NETWORK_ERROR);
                FirebaseCrashlytics.getInstance().recordException(new PurchaseException("Service unavailable: " + mPurchaseProduct));
                return;

            case 7: // ITEM ALREADY OWNED
                Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.ITEM_ALREADY_OWNED);
                FirebaseCrashlytics.getInstance().recordException(new PurchaseException("Item already owned: " + mPurchaseProduct));
                onPurchaseOwned();
                return;

            case 4: // ITEM UNAVAILABLE
                Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.ITEM_UNAVAILABLE);
                FirebaseCrashlytics.getInstance().recordException(new PurchaseException("Item unavailable: " + mPurchaseProduct));
                return;

            case 6: // ERROR
                Analytics.logPurchaseRejected(mPurchaseProduct, Analytics.PurchaseReject.PAYMENT_DECLINED);
                break;

            case 1: // USER CANCELED
                Analytics.logPurchaseCancelled(mPurchaseProduct);
                FirebaseCrashlytics.getInstance().recordException(new PaymentCancelException("User canceled the purchase: " + mPurchaseProduct));
                return;

            default:
                break;
        }

        // Only the cases that break out of the switch reach this point.
        Analytics.logOtherPurchaseRejected(mPurchaseProduct, billingResult.getResponseCode());

        // Default case
        FirebaseCrashlytics.getInstance().log("An error occurred when contacting Play Store, code: " + billingResult.getResponseCode());
        FirebaseCrashlytics.getInstance().recordException(new PurchaseException("General error code: " + billingResult.getResponseCode() + " product: " + mPurchaseProduct));

        onPurchaseError();
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(this.getClass().getSimpleName());
    }

    @Override
    public void hideActivationLoading() {
        mActivationLoading.setVisibility(View.GONE);
    }

    @Override
    public void showActivationLoading() {
        mActivationLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivationDismiss() {
        // Reloads the products, so items that were just activated come back with their owned flag
        // set.
        loadData();
    }

    @OnClick(R.id.see_other_languages)
    public void showOtherLanguages() {
        Analytics.logSeeOtherLanguage();

        // With a promotion active, the link opens the deals screen. Otherwise it opens
        // BuyLanguageActivity with NO_HISTORY, so that screen is not kept once the user leaves it.
        if (mPromotionActive) {
            startActivity(getDealsIntent(this));
        } else {
            Intent restart = new Intent(this, BuyLanguageActivity.class);
            restart.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(restart);
        }
    }

    /**
     * A static builder whose parameters differ from Activity.getIntent(). The extras it sets are
     * the ones init reads.
     */
    public static Intent getIntent(Activity activity, String objectId, String objectType) {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(OBJECT_ID, objectId);
        intent.putExtra(OBJECT_TYPE, objectType);
        return intent;
    }

    public static Intent getLanguageIntent(Activity activity, String languageId) {
        return getIntent(activity, languageId, "language");
    }

    public static Intent getDealsIntent(Activity activity) {
        return getIntent(activity, null, "deals");
    }

    /** The related products arrived: the lists are built, or the server's error is shown. */
    public static void handleRelatedProductsResult(PurchaseActivity activity, RelatedProductsParser parser) {
        // A parser without errors fills the lists. For error codes, an error of ["-107", "text"]
        // shows onServerError("text"), and an error starting with "-50" shows the maintenance
        // dialog with parser.getMessage(). Other errors return without a dialog, and a null parser
        // shows the API error dialog.
        DLog.d("TRACK", "PARSER: " + parser);
        if (parser != null && parser.getError() == null) {
            activity.onDataLoaded(parser.getPromotionConfiguration(), parser.getProducts());
            return;
        }
        if (parser != null) {
            List<String> error = parser.getError();
            // The -107 branch reads the second list element as the message to show.
            if (error != null && error.get(0).equals("-107")) {
                activity.onServerError(error.get(1));
                return;
            }
            if (error != null && error.get(0).equals("-50")) {
                activity.onMaintenanceError(parser.getMessage());
            }
            return;
        }
        activity.onApiError();
    }

    public static void reportRelatedProductsError(PurchaseActivity activity, Throwable throwable) {
        // The failure is reported to Crashlytics and the log before the API error dialog, which
        // closes the screen when dismissed.
        FirebaseCrashlytics.getInstance().log("Error getting related products");
        FirebaseCrashlytics.getInstance().recordException(throwable);
        DLog.e("TRACK", "Error getting related products ", throwable);
        activity.onApiError();
    }

    /** The related products request needs nothing done when it completes. */
    public static void doNothing() {
    }

    public static void goBack(PurchaseActivity activity) {
        // Leaves the screen through the activity's normal back handling.
        activity.onBackPressed();
    }

    public static void backFromErrorDialog(PurchaseActivity activity, DialogInterface dialog, int which) {
        // The dialog and which arguments are ignored. Like backFromDialog, it goes back through
        // onBackButtonPressed.
        activity.onBackButtonPressed();
    }

    public static void backFromDialog(PurchaseActivity activity, DialogInterface dialog, int which) {
        activity.onBackButtonPressed();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        // These four dismiss helpers behave the same: each closes the given dialog and ignores
        // which.
        dialog.dismiss();
    }

    public static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissOwnedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissSecondaryDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void openTermsFromDisclaimer(PurchaseActivity activity, DialogInterface dialog, int which) {
        // The disclaimer dialog is closed before the terms fragment is added.
        dialog.dismiss();
        activity.showTerms();
    }

    /** Pads the screen's root inside the system bars; the insets stop there. */
    public static WindowInsetsCompat applyWindowInsetsPadding(View v, WindowInsetsCompat insetsIn) {
        // For example, a 24 px status bar and a 48 px navigation bar give a padding of left 0, top
        // 24, right 0, bottom 48.
        Insets systemInsets = insetsIn.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
