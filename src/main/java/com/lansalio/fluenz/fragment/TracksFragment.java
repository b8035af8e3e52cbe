/*
 * Shows the user's languages as expandable rows, each holding one LevelSubItem with that
 * language's levels. onCreateView builds the rows once from UserSessionData, expands only the
 * first and shows them through a FlexibleAdapter. onResume marks the audio menu entry and
 * re-enables the sidebar.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.adapter.LanguangeExpandable;
import com.lansalio.fluenz.adapter.LevelSubItem;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.util.Report;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TracksFragment extends Fragment {
    @BindView(R.id.tracks_languages)
    RecyclerView mLanguageList;

    /**
     * Built on the first full onCreateView and reused afterwards, so the expand states set then
     * carry over.
     */
    protected List<LanguangeExpandable> mItems;
    protected ViewGroup mContainer;
    protected FragmentManager fm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns the existing view as it is and skips the rebuild.
        if (getView() != null) {
            return getView();
        }

        View v = inflater.inflate(R.layout.fragment_audio_tracks, container, false);

        if (getActivity().isFinishing()) {
            return v;
        }

        // The root of the inflated layout must be a ViewGroup for this cast.
        mContainer = (ViewGroup) v;
        ButterKnife.bind(this, v);
        ArrayList<Language> languages = UserSessionData.getInstance().getUserLanguages();

        if (mItems == null) {
            mItems = new ArrayList<>();

            // Only the first language starts expanded. With three languages, index 0 is expanded
            // and indices 1 and 2 stay collapsed; with none, the list is empty.
            boolean expand = true;
            for (Language l : languages) {

                LanguangeExpandable le = new LanguangeExpandable(l.getTitle(), l.isActive(), mLanguageList);
                // Each language row gets a single sub-item that carries all of its levels and the
                // fragment manager.
                le.addSubItem(new LevelSubItem(l.getTitle(), l.getLevels(), getFragmentManager()));
                if (expand) {
                    le.setExpanded(true);
                    expand = false;
                }

                mItems.add(le);
            }
        }

        FlexibleAdapter<LanguangeExpandable> mAdapter = new FlexibleAdapter<>(mItems, null, true);
        DLog.d("TRACK", "adapter size: " + mAdapter.getCurrentItems().size());

        // Auto-collapse closes the open row when another is expanded, and expandItemsAtStartUp
        // opens the rows flagged as expanded.
        mAdapter.setAutoCollapseOnExpand(true);
        mAdapter.setAutoScrollOnExpand(true);
        mAdapter.expandItemsAtStartUp();

        mLanguageList.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        mLanguageList.setHasFixedSize(true);
        mLanguageList.setAdapter(mAdapter);

        return v;
    }

    @OnClick(R.id.sidebar_button)
    public void openSidebar() {
        SidebarController sidebarController = (SidebarController) getActivity();
        sidebarController.openSidebar();
    }

    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(getClass().getSimpleName());

        // The host activity must be both a MenuActivity and a SidebarController, or these casts
        // throw.
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setMenuChecked(SidebarMenu.FLUENZ_AUDIO);
        SidebarController sidebarController = (SidebarController) getActivity();
        // Re-enables the sidebar that TracksDownloadFragment disables.
        sidebarController.enableSidebar();
    }
}
