/*
 * Supplies list rows for one side of a match drill, each a MatchDrillOptionItem showing an
 * exercise as either its language or translated text, chosen by ITEM_TYPE. getView reuses or
 * creates a row, then configureView sets the exercise with the item type, an alternating
 * background and the drag listener. The inverseBackgrounds flag swaps which stored colour the even
 * and odd setters write, so two columns fed the same calls stripe in opposite order.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lansalio.fluenz.parser.ExerciseMatchTextParser;
import com.lansalio.fluenz.view.MatchDrillOptionItem;

import java.util.ArrayList;

public class MatchDrillOptionArrayAdapter extends ArrayAdapter<ExerciseMatchTextParser> {

    public enum ITEM_TYPE {
        LANGUAGE,
        TRANSLATED
    }

    //region VARs
    private ArrayList<ExerciseMatchTextParser> mExercises;

    private int mEvenPositionBackgroundColor;
    private int mOddPositionBackgroundColor;
    private int mNormalTextColor;
    private int mOverBackgroundColor;
    private boolean mInverseBackgrounds;

    /**
     * Passed to every row's setExercise, deciding which text of the exercise the row shows.
     */
    private ITEM_TYPE mItemsType;

    private View.OnDragListener mDragListener;
    //endregion

    //region [Constructor]
    public MatchDrillOptionArrayAdapter(Context context, int resource, ArrayList<ExerciseMatchTextParser> exercises, ITEM_TYPE itemType, boolean inverseBackgrounds) {
        super(context, resource, exercises);
        mExercises = exercises;
        mItemsType = itemType;
        mInverseBackgrounds = inverseBackgrounds;
    }
    //endregion

    //region [Protected / Public Methods]
    public void configureView(View convertView, ExerciseMatchTextParser exercise, int position) {

        MatchDrillOptionItem exerciseCell = (MatchDrillOptionItem) convertView;
        exerciseCell.setExercise(exercise, mItemsType);
        // Example: with inverse false, setEvenBackgroundColor(A) and setOddBackgroundColor(B)
        // paint position 0 with A and position 1 with B; with inverse true, position 0 gets B and
        // position 1 gets A.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mEvenPositionBackgroundColor);
        } else {
            convertView.setBackgroundColor(mOddPositionBackgroundColor);
        }

        // Set on every configure so recycled rows carry the current listener; it is null until
        // setOptionDragListener is called.
        convertView.setOnDragListener(mDragListener);
    }

    public View createView() {

        MatchDrillOptionItem exerciseItem = new MatchDrillOptionItem(this.getContext());
        // Text and hover colours are read only here, so they need to be set before the first rows
        // are created.
        exerciseItem.setTextColor(mNormalTextColor);
        exerciseItem.setOverBackgroundColor(mOverBackgroundColor);
        return exerciseItem;
    }
    //endregion

    //region[Override Method]
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExerciseMatchTextParser exercise = mExercises.get(position);

        View exerciseCell = convertView;
        if (exerciseCell == null) {
            exerciseCell = createView();
        }
        configureView(exerciseCell, exercise, position);

        return exerciseCell;
    }
    //endregion

    //region Getters & Setters
    public void setEvenBackgroundColor(int backgroundColor){
        // In inverse mode the even colour is stored in the odd field; setOddBackgroundColor
        // mirrors this, and the flag is fixed at construction.
        if(mInverseBackgrounds){
            this.mOddPositionBackgroundColor = backgroundColor;
        }
        else{
            this.mEvenPositionBackgroundColor = backgroundColor;
        }
    }

    public void setExercises(ArrayList<ExerciseMatchTextParser> exercises) {
        // Refills the constructor's list in place, which the base adapter also uses for its item
        // count.
        this.mExercises.clear();
        this.mExercises.addAll(exercises);
    }

    public void setNormalTextColor(int normalTextColor) {
        this.mNormalTextColor = normalTextColor;
    }

    public void setOddBackgroundColor(int backgroundColor){
        if(mInverseBackgrounds){
            this.mEvenPositionBackgroundColor = backgroundColor;
        }
        else{
            this.mOddPositionBackgroundColor = backgroundColor;
        }
    }

    public void setOptionDragListener(View.OnDragListener dragListener) {
        this.mDragListener = dragListener;
    }

    public void setOverBackgroundColor(int overColor) {
        this.mOverBackgroundColor = overColor;
    }

    //endregion
}
