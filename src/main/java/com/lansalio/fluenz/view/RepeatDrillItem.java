/*
 * A row view for one repeat-drill exercise. It inflates a layout into itself and sizes the inner
 * row from a default dimension or a caller-given height, using one pixel text size for both the
 * phrase and the play button. Its checked state decides what the phrase shows: the exercise text
 * in the normal colors, or its translation in the active colors. The phrase colors are only stored
 * by their setters and read when the phrase is painted, so set them before setExercise, setChecked
 * or toggle. The play button's tag carries the exercise audio, so one click listener can serve
 * many rows.
 */
package com.lansalio.fluenz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.ExerciseRepeatAudioParser;

/**
 * No constructor has the framework's (Context, AttributeSet) signature, so layout inflation cannot
 * create this view and it is built in code only; the annotation silences the lint check for that.
 */
@SuppressLint("ViewConstructor")
public class RepeatDrillItem extends RelativeLayout implements Checkable {

    LinearLayout mRepeatItem;
    RobotoTextView mText;
    RobotoTextView mPlayButton;
    /**
     * Null until setExercise; until then setSelectedText and setUnselectedText change nothing.
     */
    ExerciseRepeatAudioParser mExercise;

    /**
     * Read by initializeView; zero or a negative value keeps the default dimension height.
     */
    private int targetViewHeight;
    /**
     * Applied in raw pixels, not scaled sp.
     */
    private float targetViewTextSize;
    private View.OnClickListener onPlayListener;
    private boolean mChecked;

    /**
     * These four colors stay 0 until their setters run, and a setter alone does not repaint the
     * phrase.
     */
    private int mNormalTextColor; //non-active text color
    private int mActiveTextColor; //active text color
    private int mNormalBackgroundColor; //non-active background color
    private int mActiveBackgroundColor; //active background color

    private int mButtonTextColor; //button text color
    private int mButtonBackgroundColor; //button background color

    public RepeatDrillItem(Context context, int targetViewHeight, float targetViewTextSize) {
        super(context);

        // Assigned before initializeView because that method reads both values.
        this.targetViewHeight = targetViewHeight;
        this.targetViewTextSize = targetViewTextSize;
        initializeView();
    }

    public RepeatDrillItem(Context context, AttributeSet attrs, int targetViewHeight, float targetViewTextSize) {
        super(context, attrs);

        this.targetViewHeight = targetViewHeight;
        this.targetViewTextSize = targetViewTextSize;
        initializeView();
    }

    public RepeatDrillItem(Context context, AttributeSet attrs, int defStyleAttr, int targetViewHeight, float targetViewTextSize) {
        super(context, attrs, defStyleAttr);

        this.targetViewHeight = targetViewHeight;
        this.targetViewTextSize = targetViewTextSize;
        initializeView();
    }

    public ExerciseRepeatAudioParser getExercise() {
        return mExercise;
    }

    /**
     * Initializes the UI.
     */
    public void initializeView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and
        // findViewById below can find them.
        inflater.inflate(R.layout.fragment_drill_repeat_item, this, true);

        mRepeatItem = findViewById(R.id.repeat_item);
        mText = findViewById(R.id.repeat_item_phrase);
        mPlayButton = findViewById(R.id.repeat_item_play);

        // getDimension returns a float in pixels; intValue truncates it, so 72.75 becomes 72.
        int height = Double.valueOf(getResources().getDimension(R.dimen.fragment_drill_repeat_item_height_default)).intValue();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);

        // update height if a target height is set
        if (targetViewHeight > 0)
            params.height = targetViewHeight;

        // The row gets full parent width and the chosen height, for example the target 120 instead
        // of the default 96.
        mRepeatItem.setLayoutParams(params);
        mRepeatItem.setOrientation(LinearLayout.HORIZONTAL);

        // COMPLEX_UNIT_PX makes a value of 40 mean 40 pixels on every screen density.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetViewTextSize);
        mPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetViewTextSize);

        // Grey fills the whole item; the phrase paints its own background over it in
        // setSelectedText and setUnselectedText.
        setBackgroundColor(Color.GRAY);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    public void refreshView() {
        if (mChecked) {
            setSelectedText();
        } else {
            setUnselectedText();
        }
    }

    public void setActiveBackgroundColor(int color) {
        this.mActiveBackgroundColor = color;
    }

    public void setActiveTextColor(int color) {
        this.mActiveTextColor = color;
    }

    /**
     * Unlike the phrase colors, the button colors are applied at once.
     */
    public void setButtonBackgroundColor(int mButtonBackgroundColor) {
        this.mButtonBackgroundColor = mButtonBackgroundColor;

        if (mPlayButton != null) {
            mPlayButton.setBackgroundColor(mButtonBackgroundColor);
        }
    }

    public void setButtonTextColor(int mButtonTextColor) {
        this.mButtonTextColor = mButtonTextColor;

        if (mPlayButton != null) {
            mPlayButton.setTextColor(mButtonTextColor);
        }
    }

    // use of Checkable
    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        refreshDrawableState();

        refreshView();
    }

    public void setExercise(ExerciseRepeatAudioParser exercise) {
        mExercise = exercise;
        // Always shows the untranslated text in the normal colors, even when the item is checked;
        // call refreshView afterwards to match the checked state.
        setUnselectedText();

        // A null exercise throws here, since getAudio is called on it.
        mPlayButton.setTag(mExercise.getAudio());
    }

    public void setNormalBackgroundColor(int color) {
        this.mNormalBackgroundColor = color;
    }

    public void setNormalTextColor(int color) {
        this.mNormalTextColor = color;
    }

    public void setOnPlayListener(View.OnClickListener listener) {
        onPlayListener = listener;
        // Replaces any earlier listener; the listener receives the button view, whose tag holds
        // the current exercise's audio.
        mPlayButton.setOnClickListener(onPlayListener);
    }

    public void setSelectedText() {
        if (mExercise != null) {
            mText.setText(mExercise.getTranslation());
            mText.setBackgroundColor(mActiveBackgroundColor);
            mText.setTextColor(mActiveTextColor);
        }
    }

    public void setUnselectedText() {
        if (mExercise != null) {
            mText.setText(mExercise.getText());
            mText.setBackgroundColor(mNormalBackgroundColor);
            mText.setTextColor(mNormalTextColor);
        }
    }

    @Override
    public void toggle() {
        // Flips the state and repaints, so toggling twice returns to the untranslated text.
        mChecked = !mChecked;
        refreshDrawableState();

        refreshView();
    }
}
