package com.lansalio.fluenz.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.MatchDrillOptionArrayAdapter;
import com.lansalio.fluenz.parser.ExerciseMatchTextParser;

/**
 * Draggable option that shows either the text or the translation of an exercise, depending on its
 * item type.
 */
public class MatchDrillOptionItem extends RelativeLayout {
    // Instance variables
    private Drawable mBackgroundColor;
    private boolean mOverBackgroundShown;
    private ExerciseMatchTextParser mExercise;
    private boolean mMatched;
    private int mOverBackgroundColor;
    private MatchDrillOptionArrayAdapter.ITEM_TYPE mOptionItemType;
    private TextView mText;
    private int mTextColor;

    // Subclasses
    public class TranslucentShadowBuilder extends View.DragShadowBuilder {
        // Constructors
        private TranslucentShadowBuilder(View parentView) {
            // Execute on super
            super(parentView);
        }

        // Overriden methods
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Validate the given view is not null
            if (getView() != null) {
                // Save current view as a bitmap
                getView().buildDrawingCache();
                // getDrawingCache can return null. In that case the shadow is drawn empty, but the
                // cache is still destroyed below.
                Bitmap drawingCache = getView().getDrawingCache();

                // Validate the drawing cache is not null
                if (drawingCache != null) {
                    // Create new paint object
                    Paint paint = new Paint();
                    // Alpha 150 out of 255 (about 59% opacity) makes the dragged copy look
                    // translucent.
                    paint.setAlpha(150);
                    canvas.drawBitmap(drawingCache, 0, 0, paint);
                }

                // Clear drawing cache
                getView().destroyDrawingCache();
            }
        }
    }

    // Constructors
    public MatchDrillOptionItem(Context context) {
        super(context);
        initializeView();
    }

    public MatchDrillOptionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public MatchDrillOptionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    // Accessor methods
    public ExerciseMatchTextParser getExercise() {
        return mExercise;
    }

    public MatchDrillOptionArrayAdapter.ITEM_TYPE getOptionItemType() {
        return mOptionItemType;
    }

    // Custom methods
    public void initializeView() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflator = (LayoutInflater) getContext().getSystemService(inflater);
        layoutInflator.inflate(R.layout.fragment_drill_match_text_option_item, this, true);
        mText = (TextView) findViewById(R.id.match_text_option_text);

        // Set a new on touch listener for this item, so it could be dragged
        setOnTouchListener(new View.OnTouchListener() {
            // Only ACTION_DOWN starts a drag and consumes the event; every other action returns
            // false. The view itself is passed as the drag's local state, so drop targets can get
            // the source item from DragEvent.getLocalState(). That is why the clip data can be
            // empty.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Validate the action is MotionEvent.ACTION_DOWN
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Initialize new drag shadow builder object
                    View.DragShadowBuilder dragShadowBuilder = new TranslucentShadowBuilder(view);

                    // Initialize empty clip data
                    ClipData clipData = ClipData.newPlainText("", "");

                    // Start drag event
                    view.startDrag(clipData, dragShadowBuilder, view, 0);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * A drop is allowed only between items of different types, for example LANGUAGE onto
     * TRANSLATED. Two items of the same type, or two with no type set, are rejected.
     */
    public boolean isDroppableOption(MatchDrillOptionItem matchDrillOptionItem) {
        return (mOptionItemType != matchDrillOptionItem.getOptionItemType());
    }

    public boolean isMatched() {
        return mMatched;
    }

    public void setExercise(ExerciseMatchTextParser exercise, MatchDrillOptionArrayAdapter.ITEM_TYPE optionItemType) {
        mExercise = exercise;

        // Store the new option item type and set text accordingly
        mOptionItemType = optionItemType;

        // Switching on a null type throws NullPointerException, so callers must pass a type. Any
        // other value shows empty text.
        switch (mOptionItemType) {
            case LANGUAGE: {
                mText.setText(mExercise.getText());
                mText.setVisibility(VISIBLE);

                break;
            }

            case TRANSLATED: {
                mText.setText(mExercise.getTranslation());
                mText.setVisibility(VISIBLE);

                break;
            }

            default: {
                mText.setText("");
                mText.setVisibility(VISIBLE);

                break;
            }
        }
    }

    /**
     * INVISIBLE keeps the item's space in the layout. A disabled view does not call its
     * OnTouchListener, so a matched item can no longer be dragged.
     */
    public void setMatched(boolean matched) {
        // Store the new value for matched
        mMatched = matched;

        if (mMatched) {
            mText.setVisibility(INVISIBLE);
            setEnabled(false);
        } else {
            mText.setVisibility(VISIBLE);
            setEnabled(true);
        }
    }

    /**
     * Only read by toggleBackground. If this is never set, the default 0 draws as fully
     * transparent.
     */
    public void setOverBackgroundColor(int color) {
        // Store new color for background on over/on hover
        mOverBackgroundColor = color;
    }

    public void setTextColor(int color) {
        // Save the new value for the text color
        mTextColor = color;

        if (mText != null) {
            mText.setTextColor(mTextColor);
        }
    }

    /**
     * setBackground needs API 16, hence the lint suppression. The first call saves the current
     * background and shows the over color. The next call restores the saved background, so calls
     * must come in pairs.
     */
    @SuppressLint("NewApi")
    public void toggleBackground() {
        if (!mOverBackgroundShown) {
            // Store current background color of this object
            mBackgroundColor = getBackground();
            mOverBackgroundShown = true;

            // Change the background color to display something
            // interesting (e.g. on drop/on drag)
            ColorDrawable colorDrawable = new ColorDrawable(mOverBackgroundColor);
            setBackground(colorDrawable);
        } else {
            // Change background color back to normal
            setBackground(mBackgroundColor);

            // Clear previously stored value for background color
            mBackgroundColor = null;
            mOverBackgroundShown = false;
        }
    }

    /**
     * A pair matches when both exercises have equal getText values. Only the text side is
     * compared, whichever item is the translated one. Both items need an exercise set.
     */
    public boolean validateDragAndDrop(MatchDrillOptionItem matchDrillOptionItem) {
        return mExercise.getText().compareTo(matchDrillOptionItem.getExercise().getText()) == 0;
    }
}
