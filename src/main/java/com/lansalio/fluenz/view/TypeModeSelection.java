/*
 * A panel with three mode options and three type options, of which one of each is tracked as
 * selected. Click handlers bound through ButterKnife move the highlight from the old view to the
 * clicked one and store the new choice. getSelectedMode and getSelectedType turn the chosen view's
 * string tag into an index into the FlashcardMode or FlashcardType values. At the start the linear
 * mode and old-school type are the selection, with no colour applied to them by this class.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;

public class TypeModeSelection extends ConstraintLayout {

    @BindView(R.id.mode_linear)
    protected TextView mLinear;
    @BindView(R.id.location_indicator)
    protected TextView mLocationIndicator;
    @BindView(R.id.type_old_school)
    protected TextView mOldSchool;

    private View mModeSelected;
    private View mTypeSelected;

    public TypeModeSelection(Context context) {
        super(context);
        init();
    }

    public TypeModeSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypeModeSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void deselect(View v) {
        v.setBackgroundColor(DApplication.getColorFrom(R.color.overlay_70));
    }

    private void init() {
        inflate(getContext(), R.layout.flashcard_type_mode_selection_, this);
        // Binding must follow inflation, since it looks up views that the layout has just added.
        ButterKnife.bind(this);

        // Only the references are set here; no colours are painted.
        mTypeSelected = mOldSchool;
        mModeSelected = mLinear;
    }

    private void select(View v) {
        v.setBackgroundColor(DApplication.getColorFrom(R.color.fluenz_red_70));
    }

    public String getLocationText() {
        return mLocationIndicator.getText().toString();
    }

    public FlashcardMode getSelectedMode() {
        // The tag must be a String holding an index. A tag of "2" selects values()[2], a
        // non-numeric tag throws NumberFormatException and an index outside the range throws
        // ArrayIndexOutOfBoundsException.
        return FlashcardMode.values()[Integer.valueOf((String) mModeSelected.getTag())];
    }

    public FlashcardType getSelectedType() {
        return FlashcardType.values()[Integer.valueOf((String) mTypeSelected.getTag())];
    }

    @OnClick({ R.id.mode_linear, R.id.mode_random, R.id.mode_super_random })
    public void onModeSelect(View selected) {
        // Clicking the option that is already selected changes nothing.
        if (mModeSelected == selected) {
            return;
        }
        deselect(mModeSelected);
        select(selected);
        mModeSelected = selected;
    }

    @OnClick({ R.id.type_old_school, R.id.type_super_mix, R.id.type_writing })
    public void onTypeSelect(View selected) {
        if (mTypeSelected == selected) {
            return;
        }
        deselect(mTypeSelected);
        select(selected);
        mTypeSelected = selected;
    }

    public void setLocationIndicator(String text) {
        mLocationIndicator.setText(text);
    }
}
