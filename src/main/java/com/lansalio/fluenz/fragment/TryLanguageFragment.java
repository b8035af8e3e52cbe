/*
 * Builds a grid from the LanguageDescription constants marked as trial, sorted by name ignoring
 * case. A tap replaces the login container with RegisterFragment for the chosen constant's name
 * and adds that step to the back stack. The fragment instance is retained across configuration
 * changes, while its view, adapter and inset handling are rebuilt in onCreateView and
 * onViewCreated.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.GridData;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.SelectionGridAdapter;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of trial languages; picking one opens the registration screen.
 */
public class TryLanguageFragment extends Fragment {
    private static final String LOG_TAG = TryLanguageFragment.class.getName();
    
    /**
     * Set from a string resource each time the view is created, then sent as the analytics screen
     * view.
     */
    private static String GA_SCREEN_NAME;

    @BindView(R.id.grid_view)
    protected RecyclerView mRecyclerView;

    protected View fragmentView;

    public static TryLanguageFragment newInstance() {
        TryLanguageFragment tryLanguageFragment = new TryLanguageFragment();
        // The instance survives configuration changes; only its view is recreated.
        tryLanguageFragment.setRetainInstance(true);
        return tryLanguageFragment;
    }

    /**
     * Moves the back button below the status bar with 16 px extra, so a 63 px top inset gives a 79
     * px margin, and lifts the grid above the bottom bar. Both casts assume the views sit in a
     * ConstraintLayout. Returning CONSUMED stops child views from receiving the same insets again.
     */
    public static WindowInsetsCompat applyInsetMargins(TryLanguageFragment fragment, View title, View root, WindowInsetsCompat windowInsets) {
        WindowInsetsCompat consumed = WindowInsetsCompat.CONSUMED;

        Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        
        if (title != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            layoutParams.topMargin = inset.top + 16;
            title.setLayoutParams(layoutParams);
        }

        if (fragment.mRecyclerView != null) {
            ConstraintLayout.LayoutParams glayoutParams = (ConstraintLayout.LayoutParams) fragment.mRecyclerView.getLayoutParams();
            glayoutParams.bottomMargin = inset.bottom;
            fragment.mRecyclerView.setLayoutParams(glayoutParams);
        }

        return consumed;
    }

    @OnClick(R.id.back_button)
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_try_language, container, false);
        ButterKnife.bind(this, fragmentView);

        GA_SCREEN_NAME = getString(R.string.ga_screen_try_language);
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        // The column count comes from a resource, so it can differ between screen configurations.
        int gridColumns = DApplication.getInstance().getResources().getInteger(R.integer.selection_grid_columns);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));

        List<GridData> languages = new ArrayList<>();

        // Load language descriptions from the enum
        List<LanguageDescription> langsDesc = Arrays.asList(LanguageDescription.values());
        // Order alphabetically
        Collections.sort(langsDesc, new Comparator<LanguageDescription>() {
            @Override
            public int compare(LanguageDescription lhs, LanguageDescription rhs) {
                // Compares display names ignoring case, so "dutch" and "Dutch" sort together.
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        for (LanguageDescription lang : langsDesc) {
            // Only trial languages
            if (!lang.isTrial()) {
                continue;
            }

            GridData languageItem = new GridData();
            languageItem.setLabel(lang.getName());
            languageItem.setBackgroundResid(lang.getImageResid());
            languageItem.setActive(true);
            // Stores the enum constant name, not the display label; the click handler casts it
            // back to String and passes it to RegisterFragment.
            languageItem.setValue(lang.name());
            languageItem.setChecked(false);

            languages.add(languageItem);
        }

        final SelectionGridAdapter adapter = SelectionGridAdapter.getImageAdapter(getActivity(), null, languages);

        adapter.setClickListener(new SelectionGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores the click unless the adapter has a non-null first selection; only that
                // first entry is used.
                if (adapter.getSelection() == null
                        || adapter.getSelection().size() <= 0
                        || adapter.getSelection().get(0) == null) {
                    return;
                }

                final String language = (String) ((GridData) adapter.getSelection().get(0)).getValue();


                DLog.d("TRACK", "Lan selected: "+ language);
                Analytics.logTrialLanguageSelected(language);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The first pair animates the forward step; the second pair animates the reverse
                // when back is pressed.
                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right);
                // login_container belongs to the hosting activity's layout, and the tag lets the
                // register screen be found by name.
                transaction.replace(R.id.login_container, RegisterFragment.newInstance(language), "REGISTER_SCREEN");
                // Back navigation reverses this transaction and brings the grid back.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mRecyclerView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The back button is the view that applyInsetMargins pushes below the status bar.
        View title = view.findViewById(R.id.back_button);

        ViewCompat.setOnApplyWindowInsetsListener(view,
                (root, windowInsets) -> applyInsetMargins(this, title, root, windowInsets));

        // Requests a new dispatch so the listener runs even if insets were delivered before it was
        // set.
        ViewCompat.requestApplyInsets(view);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {    
        super.onResume();

        Report.navigation(this.getClass().getSimpleName());
    }
}
