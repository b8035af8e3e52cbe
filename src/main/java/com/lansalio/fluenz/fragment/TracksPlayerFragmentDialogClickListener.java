/*
 * Stateless dialog click listener that forwards the dialog and the clicked button or item index to
 * TracksPlayerFragment.onDialogClick.
 */
package com.lansalio.fluenz.fragment;

import android.content.DialogInterface;

public final class TracksPlayerFragmentDialogClickListener implements
DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TracksPlayerFragment.onDialogClick(dialogInterface, i);
    }
}
