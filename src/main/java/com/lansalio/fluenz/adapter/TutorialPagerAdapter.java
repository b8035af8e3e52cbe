/*
 * Pages through tutorial slides, making one TutorialSlideFragment per Integer in the given list,
 * with the page count equal to the list size.
 */
package com.lansalio.fluenz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lansalio.fluenz.fragment.TutorialSlideFragment;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Integer> slides = new ArrayList<>();

    /**
     * The caller's list is kept rather than copied, replacing the empty default.
     */
    public TutorialPagerAdapter(FragmentManager fm, ArrayList<Integer> images) {
        super(fm);
        slides = images;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Fragment getItem(int position) {
        // return fragment at position
        return TutorialSlideFragment.newInstance(slides.get(position));
    }
}
