/*
 * Supplies one RepeatDrillItem view per repeat-audio exercise. A view's size is fixed when the
 * view is created, from the target height and text size. Colours, the play listener and the
 * exercise are applied again every time a view is bound. So the size setters must run before the
 * list first draws, while the colour setters take effect at the next redraw.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lansalio.fluenz.parser.ExerciseRepeatAudioParser;
import com.lansalio.fluenz.view.RepeatDrillItem;

import java.util.ArrayList;

/**
 * The phrases of a repeat drill, one RepeatDrillItem a phrase, in the drill's colours and at the
 * height that fits the screen.
 */
public class RepeatDrillArrayAdapter extends ArrayAdapter<ExerciseRepeatAudioParser> {

    private final ArrayList<ExerciseRepeatAudioParser> mExercises;
    private View.OnClickListener mOnPlayListener;
    private int mActiveBackgroundColor;
    private int mButtonBackgroundColor;
    private int mNormalBackgroundColor;
    private int mActiveTextColor;
    private int mNormalTextColor;
    private int mButtonTextColor;
    private int mTargetViewHeight;
    private float mTargetTextSize;

    public RepeatDrillArrayAdapter(Context context, int resource, ArrayList<ExerciseRepeatAudioParser> exercises) {
        super(context, resource, exercises);
        mExercises = exercises;
    }

    /**
     * Uses the target height and text size as they are now. Views made earlier keep their old
     * size, even when they are recycled.
     */
    public View createView() {
        return new RepeatDrillItem(getContext(), mTargetViewHeight, mTargetTextSize);
    }

    /**
     * Every property is set on each call because a recycled view still carries what the previous
     * exercise gave it. The cast needs a view made by createView.
     */
    public void configureView(View convertView, ExerciseRepeatAudioParser exercise) {
        RepeatDrillItem item = (RepeatDrillItem) convertView;
        item.setActiveBackgroundColor(mActiveBackgroundColor);
        item.setButtonBackgroundColor(mButtonBackgroundColor);
        item.setNormalBackgroundColor(mNormalBackgroundColor);
        item.setActiveTextColor(mActiveTextColor);
        item.setNormalTextColor(mNormalTextColor);
        item.setButtonTextColor(mButtonTextColor);
        // Every row gets the same listener instance.
        item.setOnPlayListener(mOnPlayListener);
        item.setExercise(exercise);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = createView();
        }
        configureView(cell, mExercises.get(position));
        return cell;
    }

    /**
     * Replaces the items inside the constructor's list in place; the base adapter counts and reads
     * that same list.
     */
    public void setExercises(ArrayList<ExerciseRepeatAudioParser> exercises) {
        mExercises.clear();
        mExercises.addAll(exercises);
    }

    public void setOnPlayListener(View.OnClickListener listener) {
        mOnPlayListener = listener;
    }

    public void setActiveBackgroundColor(int color) {
        mActiveBackgroundColor = color;
    }

    public void setButtonBackgroundColor(int color) {
        mButtonBackgroundColor = color;
    }

    public void setNormalBackgroundColor(int color) {
        mNormalBackgroundColor = color;
    }

    public void setActiveTextColor(int color) {
        mActiveTextColor = color;
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
    }

    public void setButtonTextColor(int color) {
        mButtonTextColor = color;
    }

    public void setTargetViewHeight(int height) {
        mTargetViewHeight = height;
    }

    public void setTargetTextSize(float textSize) {
        mTargetTextSize = textSize;
    }
}
