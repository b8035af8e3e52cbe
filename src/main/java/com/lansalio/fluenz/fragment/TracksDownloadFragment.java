/*
 * Lists the downloadable audio track types of one language level and hands playback to a player
 * screen. newInstance stores the title and level id. onCreateView reads an audio key and a zip URL
 * from Preferences for track types 2 and 1, wraps each complete pair in a TrackTypeExpandable and
 * shows them through a FlexibleAdapter. Delete mode sets a flag on both types and swaps two
 * buttons. The types call back through TrackListener: onPlayTrack pushes a TracksPlayerFragment
 * onto the back stack, and onDeleteTrack posts an update runnable.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.TrackTypeExpandable;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.interfaces.TrackListener;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TracksDownloadFragment extends Fragment implements TrackListener {
    private static final String LANGUANGE_NAME = "languangeName";
    private static final String LEVEL_NAME = "levelName";
    private static final String LEVEL_ID = "levelFluenzId";
    /**
     * Built only when Preferences holds both a key and a zip URL for the level; otherwise it stays
     * null, so every use checks for null.
     */
    private TrackTypeExpandable pronunciationType;
    private TrackTypeExpandable comprehensionType;
    @BindView(R.id.tracks_name)
    TextView mViewTitle;
    @BindView(R.id.tracks_types)
    RecyclerView mRecyclerView;
    @BindView(R.id.track_delete_done)
    View mDoneButton;
    @BindView(R.id.track_delete_mode)
    View mDeleteModeButton;
    /**
     * Null until the first onCreateView that gets past the isFinishing check. After that it is
     * reused, which marks a restoring pass.
     */
    List<TrackTypeExpandable> mItems;
    private String mTitle;
    private String mlevelFluenzId;

    /**
     * The title and level id are kept in fields and also in the arguments Bundle, so a recreated
     * instance can restore them.
     */
    public static TracksDownloadFragment newInstance(String languangeName, String levelName, String fluenzId) {
        TracksDownloadFragment f = new TracksDownloadFragment();
        f.mTitle = languangeName + " " + levelName;
        f.mlevelFluenzId = fluenzId;
        Bundle args = new Bundle();
        args.putString(LANGUANGE_NAME, languangeName);
        args.putString(LEVEL_NAME, levelName);
        args.putString(LEVEL_ID, fluenzId);
        f.setArguments(args);
        return f;
    }

    /**
     * Needs the view to be bound and the adapter set, because it calls mRecyclerView.getAdapter()
     * without a check.
     */
    public static void collapseTypesAndRefresh(TracksDownloadFragment context) {
        if (context.pronunciationType != null) context.pronunciationType.collapse();
        if (context.comprehensionType != null) context.comprehensionType.collapse();
        context.mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public static void deactivateDeleteModeFrom(TracksDownloadFragment context) {
        context.deactivateDeleteMode();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns the existing view so the adapter and items are not built twice.
        if (getView() != null) {
            return getView();
        }

        View view = inflater.inflate(R.layout.fragment_audio_tracks_download, container, false);
        // When the activity is finishing, the view is returned unbound, so the bound fields stay
        // null.
        if (getActivity().isFinishing()) {
            return view;
        }


        ButterKnife.bind(this, view);


        // A fragment recreated without newInstance has null fields, and the arguments rebuild
        // them. For example, "Spanish" and "Level 1" give the title "Spanish Level 1".
        if (mTitle == null && getArguments() != null) {
            mTitle = getArguments().getString(LANGUANGE_NAME) + " " + getArguments().getString(LEVEL_NAME);
            mlevelFluenzId = getArguments().getString(LEVEL_ID);
        }
        mViewTitle.setText(mTitle);
        DLog.d("TRACK", "level id: " + mlevelFluenzId);

        //Create item
        Preferences preferences = Preferences.getInstance(getActivity());
        String comprehension = getResources().getString(R.string.tracks_comprehension);
        String pronunciation = getResources().getString(R.string.tracks_pronunciation);

        boolean mRestoreExpandables = true;
        if (mItems == null) {
            mRestoreExpandables = false;
            mItems = new ArrayList<>();

            // Type 2 is the comprehension track and type 1 the pronunciation track. Comprehension
            // is added first, so it sits at position 0 when both exist; the list is empty when
            // neither does.
            if (comprehensionType == null) {
                String key = preferences.getAudioKey(mlevelFluenzId, 2);
                String zipUrl = preferences.getAudioZipUrl(mlevelFluenzId, 2);
                if (key != null && zipUrl != null)
                    comprehensionType = new TrackTypeExpandable(new WeakReference<>(getActivity()), mTitle, comprehension, key, zipUrl, this);
            }

            String key = preferences.getAudioKey(mlevelFluenzId, 1);
            String zipUrl = preferences.getAudioZipUrl(mlevelFluenzId, 1);
            if (key != null && zipUrl != null) {
                pronunciationType = new TrackTypeExpandable(new WeakReference<>(getActivity()), mTitle, pronunciation, key, zipUrl, this);
            }

            if (comprehensionType != null) {
                mItems.add(comprehensionType);
            }
            if (pronunciationType != null) {
                mItems.add(pronunciationType);
            }
        }

        FlexibleAdapter<TrackTypeExpandable> adapter = new FlexibleAdapter<>(mItems, null, true);
        adapter.setAutoScrollOnExpand(true);
        // With auto-collapse on, opening one type closes the other.
        adapter.setAutoCollapseOnExpand(true);
        // Only on a restoring pass does expandItemsAtStartUp reopen the items kept from before.
        if (mRestoreExpandables) {
            adapter.expandItemsAtStartUp();
        }
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @OnClick(R.id.track_delete_mode)
    public void activateDeleteMode() {
        if (pronunciationType != null) pronunciationType.setDeleteMode(true);
        if (comprehensionType != null) comprehensionType.setDeleteMode(true);
        // Scrolls to the top so the first type is in view as delete mode starts; this method sends
        // no adapter notification itself.
        mRecyclerView.scrollToPosition(0);
        mDeleteModeButton.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.VISIBLE);

        // Runs again on the UI thread after a short delay
        DApplication.runOnUiThread(new TracksDownloadRefreshRunnable(this), 100L);
    }

    @OnClick(R.id.track_delete_done)
    public void deactivateDeleteMode() {
        if (pronunciationType != null) pronunciationType.setDeleteMode(false);
        if (comprehensionType != null) comprehensionType.setDeleteMode(false);
        mDeleteModeButton.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.GONE);
        // Rebinds every row so the items redraw without delete mode.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.tracks_back)
    public void back() {
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(getClass().getSimpleName());

        // The host activity must implement SidebarController, or the cast throws. The sidebar
        // stays disabled on this screen until TracksFragment.onResume enables it again.
        SidebarController sidebarController = (SidebarController) getActivity();
        sidebarController.disableSidebar();
    }

    @Override
    public void onPlayTrack(String type, List<AudioTrack> items, int position) {
        DLog.d("TRACK", "onPlay track type" + type);
        TracksPlayerFragment fragment = TracksPlayerFragment.newInstance(mTitle, type, items, position);

        FragmentTransaction tr = getFragmentManager().beginTransaction();
        // The arguments are enter, exit, pop-enter and pop-exit, so the player slides in from the
        // right and leaves to the right on return.
        tr.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
        tr.replace(R.id.main_container, fragment, "PLAYER_AUDIO_SCREEN");
        // Adding to the back stack lets back() return from the player to this list.
        tr.addToBackStack("PLAYER_AUDIO_SCREEN");
        tr.commit();
    }

    @Override
    public void onDeleteTrack() {
        // The list update is handed to a runnable that DApplication runs on the UI thread.
        DApplication.runOnUiThread(new TracksDownloadUpdateRunnable(this));
    }
}
