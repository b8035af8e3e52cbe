/*
 * Shows one checkable answer choice in a drill: a position identifier plus option text inside a
 * wrapper whose colours follow the checked state. The four colours come from the caller. They are
 * plain int fields, so they stay 0 until their setters run and should be set before
 * refreshOptionText or setChecked. setChecked and toggle update the flag and repaint through
 * refreshView, which picks the selected or unselected colours.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;

public class PickAnswerDrillItem extends RelativeLayout implements Checkable {

	private TextView mText;
	private TextView mPositionIdentifier;
	private boolean mChecked;
	
	private int mActiveBackgroundColor;
	private int mInactiveBackgroundColor;
	private int mActiveTextColor;
	private int mInactiveTextColor;

	View mPickAnswerItem;

	public PickAnswerDrillItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public PickAnswerDrillItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}
	
	public PickAnswerDrillItem(Context context) {
		super(context);
		initializeView();
	}

	/**
	 * If the option view holds no text, this returns an empty string rather than null.
	 */
	public String getAnswerText() {
		if(this.mText.getText()!=null) {
			return this.mText.getText().toString();
		} else {
			return "";
		}
	}

	public void initializeView() {
		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.fragment_drill_pick_answer_item, this, true);
		mPickAnswerItem = (View) findViewById(R.id.pick_answer_item_wrapper);
		mPositionIdentifier = (TextView) findViewById(R.id.pick_answer_item_identifier);
		mText = (TextView) findViewById(R.id.pick_answer_item_option);
	}
	
	/**
	 * @return The current checked state of the view
	 */
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Loading new option text also clears the check without calling refreshDrawableState. For
	 * example, a checked item given new text shows inactive colours, and isChecked returns false.
	 */
	public void refreshOptionText(String identifier, String optionText) {
		mPositionIdentifier.setText(identifier);
		mText.setText(optionText);
		mChecked = false;
		setUnselectedText();
	}

	public void refreshView() {
		if (mChecked) {
			setSelectedText();
		} else {
			setUnselectedText();
		}
	}
	
	public void setActiveBackgroundColor(int activeBackgroundColor) {
		mActiveBackgroundColor = activeBackgroundColor;
	}

	public void setActiveTextColor(int activeTextColor) {
		mActiveTextColor = activeTextColor;
	}

	/**
	 * Change the checked state of the view
	 * @param checked The new checked state
	 */
	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// The drawable state is refreshed so any state-based drawables in the layout pick up the
		// new checked value before the colours are repainted.
		refreshDrawableState();
		refreshView();
	}
	
	public void setInactiveBackgroundColor(int inactiveBackgroundColor) {
		mInactiveBackgroundColor = inactiveBackgroundColor;
	}

	public void setInactiveTextColor(int inactiveTextColor) {
		mInactiveTextColor = inactiveTextColor;
	}

	public void setSelectedText() {
		if (mText != null) {
			mPickAnswerItem.setBackgroundColor(mActiveBackgroundColor);
			mPositionIdentifier.setTextColor(mActiveTextColor);
			mText.setTextColor(mActiveTextColor);
		}
	}

	public void setUnselectedText() {
		if (mText != null && mPositionIdentifier != null && mPickAnswerItem != null) {
			mPickAnswerItem.setBackgroundColor(mInactiveBackgroundColor);
			mPositionIdentifier.setTextColor(mInactiveTextColor);
			mText.setTextColor(mInactiveTextColor);
		}
	}
	
	/**
	 * Change the checked state of the view to the inverse of its current state
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}
