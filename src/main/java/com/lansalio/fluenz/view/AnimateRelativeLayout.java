/*
 * Relative layout whose position can be animated as a fraction of its own width or height, through
 * xFraction and yFraction. Reading a fraction divides the translation by the size. Writing one
 * multiplies it by the size, or waits for the first pre-draw when the height is still zero and
 * then applies the stored value.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class AnimateRelativeLayout extends RelativeLayout {
    private float yFraction = 0;
    private float xFraction = 0;
    /**
     * Shared by setXFraction and setYFraction. Once it is assigned, later zero-height calls do not
     * add a new listener.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public AnimateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateRelativeLayout(Context context) {
        super(context);
    }

    public AnimateRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public float getXFraction() {
        // Returns 0 when the width is 0, avoiding a division by zero. For example, translationX
        // -200 on width 400 gives -0.5.
        return this.getWidth() == 0 ? 0 : (getTranslationX() / getWidth());
    }

    public float getYFraction() {
        return this.getHeight() == 0 ? 0 : (getTranslationY() / getHeight());
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;
        if (this.getHeight() == 0) {
            if (this.preDrawListener == null) {
                this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Unregistering before reapplying makes this a single-shot callback.
                        // Returning true keeps the current frame.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                        // Uses the stored field, so the latest fraction set before layout wins.
                        setXFraction(AnimateRelativeLayout.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationX((this.getWidth() * xFraction));
        }
    }

    public void setYFraction(float yFraction) {
        this.yFraction = yFraction;
        if (this.getHeight() == 0) {
            if (this.preDrawListener == null) {
                this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                        setYFraction(AnimateRelativeLayout.this.yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, height 800 and fraction 1 push the layout down by its full height.
            setTranslationY((this.getHeight() * yFraction));
        }
    }
}
