/*
 * Lays the tutorial out edge to edge, padding its root by the system bar insets. A ViewPager holds
 * one page per drawable in SLIDES, in array order, and FadingPageTransformer runs the page
 * changes. The close button finishes the activity, and each resume reports the screen.
 */
package com.lansalio.fluenz.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.TutorialPagerAdapter;
import com.lansalio.fluenz.transformer.FadingPageTransformer;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tutorial: its slides, one a page, fading into each other; the close button leaves it.
 */
public class TutorialActivity extends FragmentActivity {

    /**
     * The array holds Integer rather than int, so Arrays.asList yields a list of the ids instead
     * of a one-element list holding the array. Page order follows array order.
     */
    private static final Integer[] SLIDES = {R.drawable.tutorial_slide_1, R.drawable.tutorial_slide_2, R.drawable.tutorial_slide_3};

    public static WindowInsetsCompat applyWindowInsetPadding(View view, WindowInsetsCompat insets) {
        // Pads the root by the status and navigation bars and returns CONSUMED, so child views get
        // no further insets.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws under the system bars, and the inset listener on tutorial_root restores
        // the padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_tutorial);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.tutorial_root), new TutorialWindowInsetsListener());
        ViewPager pager = findViewById(R.id.tutorial_pager);
        // Passing false keeps the normal drawing order of pages while the transformer fades them.
        pager.setPageTransformer(false, new FadingPageTransformer());
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before it reaches the
        // adapter.
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), new ArrayList<>(Arrays.asList(SLIDES))));
        findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
