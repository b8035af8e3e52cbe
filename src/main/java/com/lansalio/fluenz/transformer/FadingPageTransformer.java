package com.lansalio.fluenz.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadingPageTransformer implements ViewPager.PageTransformer {

    // minimum alpha to set even for the opposite page, if this page is half
    // scrolled
    private static final float MIN_ALPHA = 0f;

    @Override
    public void transformPage(View view, float position) {
        // Position is the page offset in page widths: 0 is centred, -1 one page left, 1 one page
        // right.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // (-1,1]
            // Counteract the parallax effect
            view.setTranslationX(view.getWidth() * -position);

            float alpha = 0;
            if (position <= 0) { // [-1,0]
                // Fades in linearly from the left: position -0.25 gives alpha 0.75, and -1 gives
                // 0.
                alpha = Math.max(MIN_ALPHA, 1 + position);
            } else { // (0,1]
                // Mirror of the left case: position 0.25 gives alpha 0.75, and 1 gives 0.
                alpha = Math.max(MIN_ALPHA, 1 - position);
            }

            view.setAlpha(alpha);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
