/*
 * Compound view that inflates its own layout into itself and offers one setter per figure. Both
 * constructors call init, so the TextViews are bound before any setter can run. Each setter writes
 * straight into one of those TextViews, and nothing is formatted or kept beyond what is shown.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;

/**
 * A card of the user's figures for a period: its title, the level, the score, the time spent, the
 * exercises answered right and the share of answers that needed help.
 */
public class UserDataStatsView extends LinearLayout {

    private TextView title;
    private TextView languageLevel;
    private TextView score;
    private TextView timeSpent;
    private TextView totalCorrectExercises;
    private TextView avgHelpPercent;

    public UserDataStatsView(Context context) {
        super(context);
        init();
    }

    public UserDataStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * attachToRoot true makes the layout's views direct children of this LinearLayout, so the
     * orientation set here decides how they stack.
     */
    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.user_data_stats_view, this, true);
        // Every id must exist in user_data_stats_view; otherwise the matching field stays null and
        // its setter throws.
        title = findViewById(R.id.stats_title);
        languageLevel = findViewById(R.id.stats_language_level);
        score = findViewById(R.id.stats_score);
        timeSpent = findViewById(R.id.stats_time_spent);
        totalCorrectExercises = findViewById(R.id.stats_total_correct);
        avgHelpPercent = findViewById(R.id.stats_help_percent);
    }

    /**
     * Takes a string resource id rather than text.
     */
    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setLanguangeLevel(String level) {
        languageLevel.setText(level);
    }

    public void setScore(String value) {
        score.setText(value);
    }

    public void setTimeSpent(String value) {
        timeSpent.setText(value);
    }

    /**
     * A null count clears the field, and any number is shown in plain decimal.
     */
    public void setTotalCorrectExercises(Integer value) {
        totalCorrectExercises.setText(value == null ? "" : String.valueOf(value));
    }

    /**
     * The text is shown exactly as given, so any percent sign must already be part of it.
     */
    public void setAvgHelpPercent(String value) {
        avgHelpPercent.setText(value);
    }
}
