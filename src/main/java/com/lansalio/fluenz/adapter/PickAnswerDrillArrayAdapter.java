/*
 * Supplies one PickAnswerDrillItem per answer string to a list widget and labels each row with a
 * letter taken from its position. Colours set through the setters are stored here and copied onto
 * every row as it is bound, so they reach the rows only when the list next draws them.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lansalio.fluenz.view.PickAnswerDrillItem;

import java.util.ArrayList;

/**
 * The answers offered by a pick-answer drill, one PickAnswerDrillItem each, marked A, B, C…
 */
public class PickAnswerDrillArrayAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> mOptions;
    private int mActiveBackgroundColor;
    private int mInactiveBackgroundColor;
    private int mActiveTextColor;
    private int mInactiveTextColor;

    public PickAnswerDrillArrayAdapter(Context context, int resource, ArrayList<String> options) {
        super(context, resource, options);
        mOptions = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast back without a check, so every view this list reuses must be one
        // this adapter created.
        PickAnswerDrillItem item = convertView != null ? (PickAnswerDrillItem) convertView : new PickAnswerDrillItem(getContext());
        item.setActiveBackgroundColor(mActiveBackgroundColor);
        item.setInactiveBackgroundColor(mInactiveBackgroundColor);
        item.setActiveTextColor(mActiveTextColor);
        item.setInactiveTextColor(mInactiveTextColor);
        // The label comes from adding the position to the character code of 'A': position 0 gives
        // "A", 1 gives "B" and 2 gives "C".
        item.refreshOptionText(String.valueOf((char) ('A' + position)), mOptions.get(position));
        return item;
    }

    /**
     * Replaces the contents of the list given to the constructor in place. The base adapter reads
     * that same list, so the caller's original list changes too.
     */
    public void setOptions(ArrayList<String> options) {
        mOptions.clear();
        mOptions.addAll(options);
    }

    public void setActiveBackgroundColor(int color) {
        mActiveBackgroundColor = color;
    }

    public void setInactiveBackgroundColor(int color) {
        mInactiveBackgroundColor = color;
    }

    public void setActiveTextColor(int color) {
        mActiveTextColor = color;
    }

    public void setInactiveTextColor(int color) {
        mInactiveTextColor = color;
    }
}
