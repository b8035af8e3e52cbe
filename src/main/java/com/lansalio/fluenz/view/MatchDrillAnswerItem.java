/*
 * Shows one answer row of a text-matching drill: one line for an exercise's text and one for its
 * translation, each with its own wrapper and square view. Every constructor inflates the row
 * layout into this view and caches the widget references. setExercise and setTextColor then work
 * only on those cached views, and the wrappers and squares are handed out through getters for
 * callers to style or position.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.ExerciseMatchTextParser;

public class MatchDrillAnswerItem extends RelativeLayout {
    // Instance variables
    private View mLanguageSquare;
    private View mLanguageWrapper;
    private TextView mLanguageText;
    private View mTranslatedSquare;
    private View mTranslatedWrapper;
    private TextView mTranslatedText;
    private int mTextColor;

    // Constructors
    public MatchDrillAnswerItem(Context context) {
        super(context);
        initializeView();
    }

    public MatchDrillAnswerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public MatchDrillAnswerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    // Accessor methods
    public View getLanguageSquare() {
        return mLanguageSquare;
    }

    public View getLanguageWrapper() {
        return mLanguageWrapper;
    }

    public View getTranslatedSquare() {
        return mTranslatedSquare;
    }

    public View getTranslatedWrapper() {
        return mTranslatedWrapper;
    }

    // Custom methods
    public void initializeView() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflator = (LayoutInflater) getContext().getSystemService(inflater);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the findViewById calls below can reach them.
        layoutInflator.inflate(R.layout.fragment_drill_match_text_answer_item, this, true);

        // Get references to the different widgets in this view
        mLanguageWrapper = findViewById(R.id.match_text_answer_language_wrapper);
        mLanguageText = (TextView) findViewById(R.id.match_text_answer_language_text);
        mLanguageSquare = findViewById(R.id.match_text_answer_language_square);
        mTranslatedWrapper = findViewById(R.id.match_text_answer_translation_wrapper);
        mTranslatedText = (TextView) findViewById(R.id.match_text_answer_translation_text);
        mTranslatedSquare = findViewById(R.id.match_text_answer_translation_square);
    }

    /**
     * Requires initializeView to have found both TextViews. The first line gets the exercise's
     * text and the second its translation.
     */
    public void setExercise(ExerciseMatchTextParser exercise) {
        // Populate both TextView widgets
        mLanguageText.setText(exercise.getText());
        mTranslatedText.setText(exercise.getTranslation());
    }

    public void setTextColor(int color) {
        // Save the new value for the text color
        mTextColor = color;

        // Each TextView is null-checked because findViewById returns null when the inflated layout
        // lacks that id.
        if (mLanguageText != null) {
            mLanguageText.setTextColor(mTextColor);
        }

        if (mTranslatedText != null) {
            mTranslatedText.setTextColor(mTextColor);
        }
    }
}
