/*
 * Shows one tutorial slide image. onCreateView restores the slide from the arguments if needed,
 * keeps a weak reference to the image view and records the screen size in portrait orientation.
 * onStart gives the image that size, then waits for a layout pass in which the image has a real
 * size before ImageManager decodes the slide into it. onDestroyView recycles the bitmap and
 * detaches it from the view.
 */
package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.manager.ImageManager;
import com.lansalio.fluenz.util.Report;

import java.lang.ref.WeakReference;

public class TutorialSlideFragment extends Fragment {
    /**
     * Argument key under which setSlide saves the slide and onCreateView reads it back.
     */
    private static final String SLIDE = "slide";
    /**
     * Passed to ImageManager.decodeResourceImage as the image to decode; it is also saved in
     * the arguments, from which a fragment rebuilt by the system takes it.
     */
    private Integer slide;
    /**
     * Weak, so this fragment does not by itself keep the view alive; set in onCreateView, read in
     * onStart and onDestroyView.
     */
    private WeakReference<ImageView> imageViewWeakReference;
    /**
     * Screen size in pixels in portrait order; zero for both means onCreateView has not measured
     * it yet.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * The empty public constructor lets the system rebuild the fragment; the slide then comes from
     * the arguments.
     */
    public TutorialSlideFragment() {
    }

    public static TutorialSlideFragment newInstance(Integer slide) {
        TutorialSlideFragment fragment = new TutorialSlideFragment();
        fragment.setSlide(slide);
        return fragment;
    }

    /**
     * Sets the field for immediate use and mirrors it in the arguments; putInt unboxes the value,
     * so a null slide throws NullPointerException here.
     */
    private void setSlide(Integer slide) {
        this.slide = slide;
        Bundle args = new Bundle();
        args.putInt(SLIDE, slide);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        // Falls back to the arguments only when the field is unset, as on a fragment rebuilt
        // through the empty constructor; getInt yields 0 if the key is absent.
        if (slide == null && getArguments() != null) {
            slide = getArguments().getInt(SLIDE);
        }

        // The cast assumes the id names an ImageView.
        this.imageViewWeakReference = new WeakReference<>((ImageView) view.findViewById(R.id.tutorial_page_image_container));

        // store the screen size in portrait orientation, whatever the current orientation is
        if (screenHeight == 0 && screenWidth == 0 ) {
            // Example: a 1080x1920 portrait display stores height 1920 and width 1080; in
            // landscape the same display reports 1920x1080, which is swapped back to the same
            // pair.
            if (getResources().getDisplayMetrics().heightPixels >= getResources().getDisplayMetrics().widthPixels) {
                // PORTRAIT
                this.screenHeight = getResources().getDisplayMetrics().heightPixels;
                this.screenWidth = getResources().getDisplayMetrics().widthPixels;
            } else {
                // LANDSCAPE
                this.screenHeight = getResources().getDisplayMetrics().widthPixels;
                this.screenWidth = getResources().getDisplayMetrics().heightPixels;
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The referenced view may already have been collected, hence the null check.
        ImageView imageViewSlide = this.imageViewWeakReference.get();
        if (imageViewSlide != null) {
            // The cast throws ClassCastException if the image holds a drawable of any other type.
            BitmapDrawable imageViewSlideDrawable = (BitmapDrawable) imageViewSlide.getDrawable();
            if (imageViewSlideDrawable != null) {
                // Recycling frees the bitmap's pixels at once; the drawable is then detached so
                // the view never draws a recycled bitmap.
                imageViewSlideDrawable.getBitmap().recycle();
                imageViewSlide.setImageDrawable(null);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by simple class name on every resume, not just the first.
        Report.navigation(getClass().getSimpleName());
    }

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
        super.onStart();

        // Skips sizing and decoding when there is no reference or its view has been collected.
        if (imageViewWeakReference != null && imageViewWeakReference.get() != null) {

            final ImageView image = imageViewWeakReference.get();
            ViewTreeObserver observer = image.getViewTreeObserver();
            // The cast assumes the image's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            // The image gets the full portrait screen size whatever the orientation, so in
            // landscape it keeps its portrait dimensions.
            params.width=screenWidth;
            params.height=screenHeight;
            image.setLayoutParams(params);

            // Decoding waits for a layout pass in which the image has a non-zero size; earlier
            // callbacks leave the listener in place.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = image.getHeight();
                    int width = image.getWidth();

                    if ((height > 0) && (width > 0)) {
                        // Removed first, so later layout passes do not decode the slide again.
                        image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        DLog.logMemoryUsage(getActivity(), "tutorialStarted");

                        // By now layout has run, so the image's measured size is known when
                        // decoding starts.
                        ImageManager.getInstance().decodeResourceImage(getActivity(), image, slide, null);
                    }
                }
            });
        }
    }
}
