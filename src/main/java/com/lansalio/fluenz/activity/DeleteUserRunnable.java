/*
 * Runs the account-deletion request for a MenuActivity. It shows the activity's loading overlay,
 * and with no network it shows a connection toast and stops. Otherwise it subscribes to the
 * service's delete call on an IO thread and delivers the parsed result or the error to the static
 * handlers on the main thread. Those handlers hide the overlay and choose a dialog from the
 * outcome.
 */
package com.lansalio.fluenz.activity;

import android.app.Dialog;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.UserDeleteResultParser;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.NetworkUtil;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

class DeleteUserRunnable implements Runnable {

    /**
     * Held only so the static handlers can reach the activity's overlay, dialogs and navigation
     * through r.activity.
     */
    final MenuActivity activity;

    public DeleteUserRunnable(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The overlay is shown before the network check, so the early return below has to hide it
        // again.
        activity.showLoadingDialog();

        if (!NetworkUtil.checkAvailableNetwork(activity)) {
            ViewUtil.createConnectionErrorToast(activity).show();
            activity.hideLoadingDialog();
            return;
        }

        FluenzServiceManager.getInstance()
                .deleteUser()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(result -> onDeleteUserResult(this, result),
                    e -> onDeleteUserError(this, e));
    }

    /**
     * An auth error without maintenance only hides the overlay. Maintenance shows an alert whose
     * action calls onBackPressed. Success shows a confirmation whose action logs out. A failure
     * flagged with purchases shows the purchases dialog, and any other failure shows nothing.
     */
    public static void onDeleteUserResult(DeleteUserRunnable r, UserDeleteResultParser result) {
        r.activity.hideLoadingDialog();
        if (result.isAuthError() || result.isMaintenance()) {
            if (result.isMaintenance()) {
                ViewUtil.createMaintenanceAlertDialog(r.activity, null, result.getMessage(), new Runnable() {
                    @Override
                    public void run() {
                        r.activity.onBackPressed();
                    }
                }).show();
            }
        } else {
            if (result.isSuccess()) {
                Runnable onLogOutConfirm = new Runnable() {
                    @Override
                    public void run() {
                        r.activity.onLogOut();
                    }
                };
                Dialog dialog = ViewUtil.createDeleteConfirmationDialog(r.activity, onLogOutConfirm);
                dialog.show();
            } else if (result.userHasPurchases()) {
                ViewUtil.createDeleteUserHasPurchasesDialog(r.activity).show();
            }
        }
    }

    /**
     * Logs and records the exception in Crashlytics, shows the error, then hides the overlay.
     */
    public static void onDeleteUserError(DeleteUserRunnable r, Throwable e) {
        DLog.d("TRACK", "Error Delete user", e);
        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        crash.log("Error deleting user");
        crash.recordException(e);
        ViewUtil.createErrorDialog(r.activity, R.string.delete_account_general_error).show();
        r.activity.hideLoadingDialog();
    }

}
