/*
 * Supplies list rows for the answer column of a match drill, each a MatchDrillAnswerItem showing
 * one ExerciseMatchTextParser. getView reuses a passed-in row or creates one through createView,
 * then configureView sets the exercise and alternating background colours by position. The colour
 * setters only store values, so they need to be called before rows are created or configured;
 * until then each colour is 0. setExercises replaces the contents of the list given to the
 * constructor in place.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lansalio.fluenz.parser.ExerciseMatchTextParser;
import com.lansalio.fluenz.view.MatchDrillAnswerItem;

import java.util.ArrayList;

public class MatchDrillAnswerArrayAdapter extends ArrayAdapter<ExerciseMatchTextParser> {

    //region VARs
    private ArrayList<ExerciseMatchTextParser> mExercises;

    /**
     * Both colours appear in every row: even rows use the even colour on the language side and the
     * odd colour on the translated side, odd rows the reverse.
     */
    private int mEvenPositionBackgroundColor;
    private int mOddPositionBackgroundColor;
    private int mAnswerTextColor;
    //endregion

    //region [Constructor]
    public MatchDrillAnswerArrayAdapter(Context context, int resource, ArrayList<ExerciseMatchTextParser> exercises) {
        super(context, resource, exercises);
        mExercises = exercises;
    }
    //endregion

    //region [Protected / Public Methods]
    public void configureView(View convertView, ExerciseMatchTextParser exercise, int position) {

        MatchDrillAnswerItem exerciseCell = (MatchDrillAnswerItem) convertView;
        exerciseCell.setExercise(exercise);
        // Example: at position 2 the language wrapper and translated square get the even colour
        // and the translated wrapper the odd colour; at position 3 the language wrapper gets the
        // odd colour and the language square and translated wrapper the even colour.
        if (position % 2 == 0) {
            // Each part is null-checked, and a part that is null is simply skipped while the
            // others are still coloured.
            if (exerciseCell.getLanguageWrapper() != null) {
                exerciseCell.getLanguageWrapper().setBackgroundColor(mEvenPositionBackgroundColor);
            }

            if (exerciseCell.getTranslatedWrapper() != null) {
                exerciseCell.getTranslatedWrapper().setBackgroundColor(mOddPositionBackgroundColor);
            }

            if (exerciseCell.getTranslatedSquare() != null) {
                exerciseCell.getTranslatedSquare().setBackgroundColor(mEvenPositionBackgroundColor);
            }
        }

        else {
            if (exerciseCell.getLanguageWrapper() != null) {
                exerciseCell.getLanguageWrapper().setBackgroundColor(mOddPositionBackgroundColor);
            }

            if (exerciseCell.getLanguageSquare() != null) {
                exerciseCell.getLanguageSquare().setBackgroundColor(mEvenPositionBackgroundColor);
            }

            if (exerciseCell.getTranslatedWrapper() != null) {
                exerciseCell.getTranslatedWrapper().setBackgroundColor(mEvenPositionBackgroundColor);
            }
        }
    }

    public View createView() {
        MatchDrillAnswerItem exerciseItem = new MatchDrillAnswerItem(this.getContext());
        // Text colour is applied only at creation, so a later setAnswerTextColor does not reach
        // rows that already exist.
        exerciseItem.setTextColor(mAnswerTextColor);
        return exerciseItem;
    }
    //endregion

    //region[Override Method]
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are looked up in mExercises, the same list object passed to the base adapter.
        ExerciseMatchTextParser exercise = mExercises.get(position);

        View exerciseCell = convertView;
        // A recycled row keeps whatever configureView last set on it and is only reconfigured, not
        // recreated.
        if (exerciseCell == null) {
            exerciseCell = createView();
        }
        configureView(exerciseCell, exercise, position);

        return exerciseCell;
    }
    //endregion

    //region Getters & Setters
    public void setAnswerTextColor(int answerTextColor) {
        this.mAnswerTextColor = answerTextColor;
    }

    public void setEvenBackgroundColor(int evenBackgroundColor) {
        this.mEvenPositionBackgroundColor = evenBackgroundColor;
    }

    public void setExercises(ArrayList<ExerciseMatchTextParser> exercises) {
        // Clears and refills in place so the list object shared with the base adapter stays the
        // same; passing that very list would empty it before the copy.
        mExercises.clear();
        mExercises.addAll(exercises);
    }

    public void setOddBackgroundColor(int oddBackgroundColor) {
        this.mOddPositionBackgroundColor = oddBackgroundColor;
    }
    //endregion
}
