/*
 * Opens or closes a view by sliding its bottom margin between minus its height and zero. The
 * direction is chosen from the view's visibility when the animation is built. On the last frame it
 * restores a zero margin and a wrap_content height, and it hides the view when closing.
 */
package com.lansalio.fluenz.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Unfolds a hidden view to its content's height, or folds a shown one away and then hides it. The
 * height is set beforehand by setHeightForWrapContent; the view keeps it while a negative bottom
 * margin, which its parent clips, moves, so the views in it are laid out at their full size.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final int targetHeight;
    private final boolean expanding;

    public ExpandCollapseAnimation(View view, int durationMs) {
        this.view = view;
        // Read when the animation is built, so setHeightForWrapContent must run before this
        // constructor.
        this.targetHeight = view.getLayoutParams().height;
        // Any state other than VISIBLE, INVISIBLE included, counts as closed, so the animation
        // expands.
        this.expanding = view.getVisibility() != View.VISIBLE;
        setDuration(durationMs);
        if (expanding) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = -targetHeight;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = expanding ? interpolatedTime : 1f - interpolatedTime;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // With a height of 200 at time 0.25, expanding gives a margin of -150 and collapsing gives
        // -50.
        params.bottomMargin = (int) (-targetHeight * (1f - shown));
        if (interpolatedTime >= 1f) {
            params.bottomMargin = 0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expanding) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Declares that this animation changes the view's bounds.
        return true;
    }

    /** Measures the view's content at the screen's width and sets that as the view's height. */
    public static void setHeightForWrapContent(Activity activity, View view) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = view.getMeasuredHeight();
    }
}
