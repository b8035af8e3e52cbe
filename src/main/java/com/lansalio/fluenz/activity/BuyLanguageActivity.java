/*
 * Shows a grid of language tiles and opens the purchase screen for the one tapped. onCreate lays
 * the window out edge to edge and pads the layout root by the system-bar insets. It then binds the
 * views and builds one GridData for each language whose isTrial() is true, sorted by display name.
 * The adapter's click listener reads the enum name stored in the first selected tile and passes it
 * to onLanguageSelected, which starts the PurchaseActivity intent for that language.
 */
package com.lansalio.fluenz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.GridData;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.SelectionGridAdapter;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import androidx.core.graphics.Insets;

public class BuyLanguageActivity extends Activity {

    private static final String LOG_TAG = BuyLanguageActivity.class.getName();
    private static String GA_SCREEN_NAME;

    @BindView(R.id.grid_view)
    protected RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw under the status and navigation bars; the insets listener set
        // below adds the padding back so nothing sits behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Report.recordUserId();
        setContentView(R.layout.activity_buy_language);

        @SuppressLint("RestrictedApi") WindowInsetsControllerCompat windowsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        windowsController.setAppearanceLightStatusBars(true);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
        windowsController.setAppearanceLightNavigationBars(false);

        // The first child of the android.R.id.content frame is the root of the layout just
        // inflated, so the insets padding lands on this screen's own root view.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, BuyLanguageActivity::applyWindowInsetsPadding);

        // Fetch remote configs
        DApplication.getInstance().fetchRemoteConfigs(this);

        // Must run after setContentView, because binding looks up mRecyclerView and the back
        // button in the inflated layout.
        ButterKnife.bind(this);
        // Google Analytics
        GA_SCREEN_NAME = getString(R.string.ga_screen_buy_language);
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        int numberOfColumns = DApplication.getInstance().getResources().getInteger(R.integer.selection_grid_columns);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        final List<GridData> data = new ArrayList<>();

        // values() returns a new array on every call, so sorting the fixed-size list view over it
        // reorders only this copy. Names are compared ignoring case, so a name with a lower-case
        // initial sorts among the others rather than after every capitalised one.
        List<LanguageDescription> sortedListLan = Arrays.asList(LanguageDescription.values());
        Collections.sort(sortedListLan, new Comparator<LanguageDescription>() {
            @Override
            public int compare(LanguageDescription lan1, LanguageDescription lan2) {
                return lan1.getName().compareToIgnoreCase(lan2.getName());
            }
        });

        for (LanguageDescription lan : sortedListLan) {
            // Only languages flagged as trial get a tile; every other constant is skipped.
            if (!lan.isTrial()) {
                continue;
            }
            GridData d = new GridData();
            d.setLabel(lan.getName());
            d.setBackgroundResid(lan.getImageResid());
            d.setActive(true);
            // The enum constant's name is stored as the tile value; the click handler casts it
            // back to String and passes it on as the language id.
            d.setValue(lan.name());
            d.setChecked(false);
            data.add(d);
        }

        final SelectionGridAdapter adapter = SelectionGridAdapter.getImageAdapter(this, null, data);
        adapter.setClickListener(new SelectionGridAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A tap that leaves the selection null or empty does nothing.
                if (adapter.getSelection() == null || adapter.getSelection().size() <= 0) {
                    return;
                }
                String languageFluenzId = (String) adapter.getSelection().get(0).getValue();
                DLog.d("TRACK", "Lan selected: " + languageFluenzId);
                onLanguageSelected(languageFluenzId);
                // Clearing the selection after starting the purchase screen means no tile is still
                // checked when the user comes back.
                adapter.clearSelection();
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Pads the view by the inset sizes reported for the requested types and returns WindowInsetsCompat.CONSUMED instead
     * of the incoming insets.
     */
    public static WindowInsetsCompat applyWindowInsetsPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // Returning CONSUMED stops the insets from being passed on to child views, so the padding
        // is applied once, at this view.
        return WindowInsetsCompat.CONSUMED;
    }

    private void onLanguageSelected(String languageFluenzId) {
        Intent languageIntent = PurchaseActivity.getLanguageIntent(BuyLanguageActivity.this, languageFluenzId);
        startActivity(languageIntent);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonPressed() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only on creation, so coming back from the purchase screen
        // is reported again.
        Report.navigation(this.getClass().getSimpleName());
    }
}
