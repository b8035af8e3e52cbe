/*
 * Adapts a dialog button press to the static FlashcardActivity.onGoBackConfirmed, passing the
 * captured activity, the dialog and the which value that identifies the pressed button.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class FlashcardDialogListener implements DialogInterface.OnClickListener {
    public final FlashcardActivity flashcardActivity;

    public FlashcardDialogListener(FlashcardActivity flashcardActivity) {
        this.flashcardActivity = flashcardActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        FlashcardActivity.onGoBackConfirmed(this.flashcardActivity, dialogInterface, which);
    }
}
