/*
 * Constraint layout that exposes its translation as a fraction of its own size, so an animator can
 * slide it with xFraction and yFraction properties. The getters divide the current translation by
 * the width or height, and the setters multiply. If the view has no height yet, because it has not
 * been laid out, a setter stores the value and registers a one-shot pre-draw listener. That
 * listener calls the same setter again once sizes exist.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AnimateConstraintLayout extends ConstraintLayout {

    private float yFraction = 0;
    private float xFraction = 0;
    /**
     * One pending listener is shared by both setters. While it is non-null, a setter called before
     * layout does not register another.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public AnimateConstraintLayout(Context context) {
        super(context);
    }

    public AnimateConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        // Returns 0 before layout instead of dividing by zero. For example, translationX 150 on
        // width 600 gives 0.25.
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
                        // The listener removes itself first so it runs only once. Returning true
                        // lets the pending frame draw.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                        // Reads the field, not the original argument, so the last value stored
                        // before the first draw is the one applied.
                        setXFraction(AnimateConstraintLayout.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, width 600 and fraction -0.5 move the layout 300 px to the left.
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

                        setYFraction(AnimateConstraintLayout.this.yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationY((this.getHeight() * yFraction));
        }
    }

}
