/*
 * Shows the store's unconsumed purchases as PendingItem rows and lets the user activate one.
 * onCreate builds a StoreService and an ActivationManager with this activity as its listener, then
 * calls loadPendingPurchases. That method shows the spinner, queries the store and builds a fresh
 * adapter from the result. Tapping a completed row asks for confirmation and then hands the
 * purchase to the manager. Each call to onActivationDismiss queries the store again, and onDestroy
 * closes the StoreService.
 */
package com.lansalio.fluenz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.ProductItem;
import com.lansalio.fluenz.manager.ActivationManager;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.protocol.StoreService;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.List;

import billing.PendingItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The store's purchases that are not activated on the account yet; tapping a completed one asks to
 * activate it, which the server replacement checks and records as any purchase, and tapping a
 * pending one says that it is pending.
 */
public class PendingActivationActivity extends FragmentActivity implements ActivationManager.ActivationManagerListener {

    private StoreService storeService;
    private ActivationManager activationManager;
    private View loading;
    private RecyclerView list;

    /**
     * A plain explicit intent; the screen reads no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, PendingActivationActivity.class);
    }

    public static WindowInsetsCompat applyWindowInsetPadding(View view, WindowInsetsCompat insets) {
        // Pads the view by the status and navigation bar sizes and returns CONSUMED, so child
        // views receive no further insets.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws behind the system bars, and the inset listener on pending_root adds the
        // padding back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_pending_activation);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.pending_root), new PendingActivationWindowInsetsListener());
        loading = findViewById(R.id.connection_loading);
        list = findViewById(R.id.pending_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The store client lives as long as the activity and is closed in onDestroy.
        storeService = new StoreService(this, null);
        // This activity is both the host and the listener, so spinner calls and
        // onActivationDismiss come back to it.
        activationManager = new ActivationManager(this, storeService, this);
        // The first query runs at creation, and onActivationDismiss triggers later ones.
        loadPendingPurchases();
    }

    private void loadPendingPurchases() {
        // The spinner stays visible until the list is attached or the error dialog appears.
        showActivationLoading();
        storeService.requestNonConsumedPurchases(new StoreService.NonConsumedPurchasesListener() {
            @Override
            public void onFinish(List<Purchase> purchases) {
                List<IFlexible> items = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Only the first product of each purchase is looked at, and the product
                    // details stored in Preferences supply its title.
                    ProductItem product = Preferences.getInstance(PendingActivationActivity.this).getProductDetails(purchase.getProducts().get(0));
                    // When no details are stored, the product id itself becomes the title.
                    items.add(new PendingItem(purchase, product != null ? product.getTitle() : purchase.getProducts().get(0)));
                }
                // Each load builds a new adapter, and the third argument turns on stable ids.
                final FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(items, null, true);
                adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position) {
                        // Positions index into this adapter, whose items are all PendingItem, so
                        // the cast holds.
                        PendingItem item = (PendingItem) adapter.getItem(position);
                        // only a completed purchase (state 1) is activated; a pending one is not paid yet
                        if (item.getPurchase().getPurchaseState() != 1) {
                            new AlertDialog.Builder(PendingActivationActivity.this)
                                    .setMessage(R.string.pending_purchase_error)
                                    .setPositiveButton(R.string.dialog_button_close, new PendingActivationFirstDialogClickListener())
                                    .show();
                            return true;
                        }
                        // A completed purchase needs a confirmation first. The positive button's
                        // listener gets this activity and the tapped item, and cancel only closes
                        // the dialog.
                        new AlertDialog.Builder(PendingActivationActivity.this)
                                .setMessage(R.string.pending_activation_description)
                                .setPositiveButton(R.string.pending_activation_go, new PendingActivationDialogWithInputClickListener(PendingActivationActivity.this, item))
                                .setNegativeButton(R.string.login_alert_cancel, new PendingActivationThirdDialogClickListener())
                                .show();
                        return true;
                    }
                });
                // The runnable is posted to the main looper, so its view work runs on the UI
                // thread whatever thread delivered onFinish.
                DApplication.runOnUiThread(new PendingActivationRefreshRunnable(PendingActivationActivity.this, adapter));
            }

            @Override
            public void onError() {
                // On error the spinner hides and the list keeps whatever adapter it already had,
                // if any.
                hideActivationLoading();
                new AlertDialog.Builder(PendingActivationActivity.this)
                        .setMessage(R.string.general_purchase_error)
                        .setPositiveButton(R.string.dialog_button_close, new PendingActivationFirstDialogClickListener())
                        .show();
            }
        });
    }

    public static void showPendingList(PendingActivationActivity activity, FlexibleAdapter adapter) {
        // Attaches the adapter before hiding the spinner. Once it is attached, onBackPressed sees
        // its item count.
        activity.list.setAdapter(adapter);
        activity.hideActivationLoading();
    }

    /** The chosen purchase is activated on the account. */
    public static void onPendingListDialogClick(PendingActivationActivity activity, PendingItem item, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The purchase goes to the same manager that reports back through this activity's listener
        // methods.
        activity.activationManager.activateProduct(item.getPurchase(), true);
    }

    public static void onConfirmBackDialogClick(PendingActivationActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the positive button leaves the screen; any other button just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.finish();
        }
    }

    public static void onFirstDialogClick(DialogInterface dialog, int which) {
        // This helper and the two below only dismiss the dialog and ignore which button was
        // pressed.
        dialog.dismiss();
    }

    public static void onSecondDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissPendingDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Leaving while purchases wait asks first. */
    @Override
    public void onBackPressed() {
        // Asks only when an adapter is attached and has rows. Before the first load finishes, or
        // when the list is empty, back leaves at once.
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pending_activation_leave)
                    .setPositiveButton(R.string.login_alert_yes, new PendingActivationDialogClickListener(this))
                    .setNegativeButton(R.string.login_alert_cancel, new PendingActivationSecondDialogClickListener())
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showActivationLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActivationLoading() {
        loading.setVisibility(View.GONE);
    }

    /** An activation ended: the list is read again. */
    @Override
    public void onActivationDismiss() {
        // Each reload shows the spinner, queries the store and replaces the adapter.
        loadPendingPurchases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen by its simple class name on every resume, including returns from
        // other screens.
        Report.navigation(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Closes the store client before the activity's own teardown.
        storeService.close();
        super.onDestroy();
    }
}
