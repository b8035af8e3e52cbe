/*
 * Tracks every dialog shown through it, so callers can dismiss all of them at once or skip a new
 * dialog while one is still on screen.
 */
package com.lansalio.fluenz.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogMonitor {
    private List<Dialog> mDialogs;

    public DialogMonitor() {
        mDialogs = new ArrayList<>();
    }

    /**
     * Hides any visible tracked dialog before showing this one; dialogs are only added to the
     * list, never removed, so it grows with each call.
     */
    public void dimissAllShow(Dialog dialog) {
        dismissAll();
        mDialogs.add(dialog);
        dialog.show();
    }

    public void dismissAll() {
        for (Dialog dialog : mDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public boolean isAnyDialogVisible() {
        for (Dialog dialog : mDialogs) {
            if (dialog.isShowing()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops the dialog silently, neither tracked nor shown, when another tracked dialog is
     * visible.
     */
    public void show(Dialog dialog) {
        if (!isAnyDialogVisible()) {
            mDialogs.add(dialog);
            dialog.show();
        }
    }
}
