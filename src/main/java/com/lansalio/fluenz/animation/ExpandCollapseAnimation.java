package com.lansalio.fluenz.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Unfolds a closed view (hidden, or shown with no height) from no height to its content's height,
 * or folds an open one to no height and then hides it. The height to reach is set beforehand by
 * setHeightForWrapContent.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final int targetHeight;
    private final boolean expanding;

    public ExpandCollapseAnimation(View view, int durationMs) {
        this.view = view;
        this.targetHeight = view.getLayoutParams().height;
        this.expanding = view.getVisibility() != View.VISIBLE || view.getHeight() == 0;
        setDuration(durationMs);
        if (expanding) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = expanding ? interpolatedTime : 1f - interpolatedTime;
        view.getLayoutParams().height = (int) (targetHeight * shown);
        if (interpolatedTime >= 1f) {
            if (expanding) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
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
