package com.lansalio.fluenz.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.lansalio.fluenz.view.RobotoTextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoResizeTextView extends RobotoTextView {

    /**
     * Tells the text size search whether a given text size fits.
     */
    public interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Sentinel for mMaxLines meaning the size test skips the line-count check.
     */
    private static final int NO_LINE_LIMIT = -1;
    /**
     * Stays false until initialize runs; superclass constructors can call overridden setters
     * before then, and adjustTextSize must ignore those calls.
     */
    private boolean mInitiallized;
    /* Temp floats to avoid needless allocations. */
    private RectF mTextRect = new RectF();
    private RectF mAvailableSpaceRect;
    /**
     * Maps text length to the found size. A stored 0 reads the same as a missing entry, so a size
     * of 0 is searched again every time.
     */
    private SparseIntArray mTextCachedSizes;

    /* Paint to keep track of the text. */
    private TextPaint mPaint;

    /* Max text size in pixels. */
    private float mMaxTextSize;

    /* Max Lines allowed. */
    private int mMaxLines;

    /* Default line spacing properties. */
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;

    /* Min text size in pixels. */
    private float mMinTextSize = 8.0f;

    /* If true, found sizes are cached by text length. */
    private boolean mEnableSizeCache = true;

    /**
     * Written by adjustTextSize and read by the size tester as the StaticLayout wrap width, so a
     * measurement must happen before any test.
     */
    private int mWidthLimit;

    /**
     * {@link android.widget.TextView} resizes text to fit within bounds.
     */
    public AutoResizeTextView(Context context) {
        super(context);
        initialize();
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet).
     * {@link android.widget.TextView} resizes text to fit within bounds.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet, int).
     * {@link android.widget.TextView} resizes text to fit within bounds.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Use a binary search to efficiently find the largest text size in
     * which the text still fits within the view.
     *
     * @param start     Start of the binary search range.
     * @param end       End of the binary search range.
     * @param sizeTester Callback that tells this method whether text is too
     *                   large or too small.
     * @param availableSpace Available space for positional information
     * @return the largest search value for which the text fits.
     */
    private static int binarySearch(int start,
                                    int end,
                                    SizeTester sizeTester,
                                    RectF availableSpace) {
        // Searches start..end-1. lastBest begins at start, so start comes back even when no size
        // fits.
        int lastBest = start, lo = start, hi = end - 1, mid;
        while (lo <= hi) {
            // Unsigned shift keeps the midpoint correct if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                // Records lo, not mid, as the best so far. With start 8 and end 40, a fit at mid
                // 23 stores 8 and moves lo to 24.
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                // After a too-large result, hi is the next size down and becomes the fallback
                // answer.
                lastBest = hi;
            } else {
                return mid;
            }
        }
        // Make sure to return last best.
        // This is what should always be returned.
        return lastBest;
    }

    /**
     * Returns the largest text size that will fit within the given space.
     *
     * @param start      Lower bound for the text size.
     * @param end        Upper bound for the text size (i.e. this value will not
     *                   be checked, if the search space use up to <code>end - 1</code>).
     * @param sizeTester Callback that tells this method whether text is too
     *                   large or too small.
     * @param availableSpace Available space for positional information
     * @return the largest search value for which the text fits.
     */
    private int efficientTextSizeSearch(int start, int end,
                                        SizeTester sizeTester,
                                        RectF availableSpace) {
        // With the cache off, the search runs on every resize or text change.
        if (!mEnableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        String text = getText().toString();
        // Keyed only by length, so two different texts of the same length share a cached size
        // until the cache is cleared.
        int key = text == null ? 0 : text.length();
        int size = mTextCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        size = binarySearch(start, end, sizeTester, availableSpace);
        // Cleared on size change and on any setTextSize, because the available space or the upper
        // bound then differs.
        mTextCachedSizes.put(key, size);
        return size;
    }

    private void adjustTextSize() {
        if (!mInitiallized) {
            return;
        }
        // The search starts at mMinTextSize and never returns less than it. The default is 8 px.
        int startSize = (int) mMinTextSize;
        // Space inside compound padding, so drawables and padding are excluded from the fit.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        // Calls super so the override below does not treat the found size as a new maximum.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) mMaxTextSize,
                        mSizeTester, mAvailableSpaceRect));
    }

    private void initialize() {
        // Separate paint copy, so test sizes never change the view's own paint.
        mPaint = new TextPaint(getPaint());
        // The text size from XML or theme becomes the search's upper bound.
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();
        // Runs after super's constructor, so it keeps a value set by setLines or setMaxLines
        // during inflation; 0 means none was set.
        if (mMaxLines == 0) {
            // No attrs for Max lines.
            mMaxLines = NO_LINE_LIMIT;
        }
        mInitiallized = true;
    }

    private void reAdjust() {
        adjustTextSize();
    }

    /**
     * {@inheritDoc}
     * @see android.widget.TextView#getMaxLines()
     * @see #setMaxLines(int)
     */
    @Override
    public int getMaxLines() {
        return this.mMaxLines;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cleared before the size check, so even a same-size call drops cached sizes.
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                              final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        reAdjust();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Only stored for the next StaticLayout test; no re-fit happens until the next text or
        // size change.
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        mMaxLines = lines;
        reAdjust();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        mMaxLines = maxLines;
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        reAdjust();
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        adjustTextSize();
    }

    /**
     * Sets the maximum text size in pixels.
     */
    @Override
    public void setTextSize(float size) {
        // This overload takes pixels directly and skips unit conversion. It sets the upper bound,
        // not the shown size.
        mMaxTextSize = size;
        mTextCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    /**
     * @see android.widget.TextView#setTextSize(int, float)
     */
    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        // With no context, system resources supply display metrics for unit conversion.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Converts to pixels: 14 sp at scale 2.0 gives 28 px as the new maximum.
        mMaxTextSize = TypedValue.applyDimension(unit, size,
                r.getDisplayMetrics());
        mTextCachedSizes.clear();
        adjustTextSize();
    }

    /**
     * Test if the given size works for the given text and available space.
     */
    private final SizeTester mSizeTester = new SizeTester() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int onTestSize(int suggestedSize, RectF availableSpace) {
            // Truncated to whole pixels by the int search, so fractional sizes are never tried.
            mPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            boolean singleline = getMaxLines() == 1;
            if (singleline) {
                // A single line is measured without wrapping: one font-spacing high and the full
                // text width wide.
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text);
            } else {
                // Wraps at the last measured width limit with the current spacing, as the view
                // itself would lay out.
                StaticLayout layout = new StaticLayout(text, mPaint,
                        mWidthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                        mSpacingAdd, true);
                // Return early is we have more lines
                if (getMaxLines() != NO_LINE_LIMIT
                        && layout.getLineCount() > getMaxLines()) {
                    // Too many lines counts as too large, whatever the height.
                    return 1;
                }
                mTextRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                // Width is capped at the limit, so overlong lines fail only through height or line
                // count.
                mTextRect.right = maxWidth > mWidthLimit ? mWidthLimit : maxWidth;
            }

            // Aligns the box with the available-space rect, whose origin is 0,0, for the
            // containment check.
            mTextRect.offsetTo(0, 0);
            if (availableSpace.contains(mTextRect)) {
                // Never returns 0, so the binary search always runs to its end and returns
                // lastBest.
                return -1;
            }

            return 1;
        }
    };
}
