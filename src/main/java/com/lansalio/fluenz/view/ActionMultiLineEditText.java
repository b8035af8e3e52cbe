/*
 * Multi-line text field whose soft keyboard shows the configured editor action key instead of
 * Enter. It builds the normal input connection first, then edits the returned editor info.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class ActionMultiLineEditText extends RobotoEditText {

    public ActionMultiLineEditText(Context context) {
        super(context);
    }

    public ActionMultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionMultiLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // TextView sets this flag for multi-line fields, which makes the keyboard show Enter.
        // Clearing it after super has filled outAttrs lets the action key appear again.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

}
