/*
 * Shows a video drill as a title and a play control; play hands the drill's file to
 * VideoPlayerActivity with a request for full screen, and the fragment itself plays nothing.
 */
package com.lansalio.fluenz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.VideoPlayerActivity;
import com.lansalio.fluenz.parser.DrillVideoParser;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * Drills W, Y and Z: a video. Play opens it full screen in VideoPlayerActivity, which plays the
 * copy on the device when the session was downloaded and streams it otherwise.
 */
public class DrillVideoFragment extends DrillFragment {

    private View mView;
    private DrillVideoParser mDrillParser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_drill_video, container, false);
        // The cast assumes the current drill is a DrillVideoParser.
        mDrillParser = (DrillVideoParser) SessionDrillsData.getInstance().getCurrentDrill();
        ((TextView) mView.findViewById(R.id.drill_video_title)).setText(SessionDrillsData.getInstance().getCurrentDrillTitle());
        mView.findViewById(R.id.drill_video_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        drillFragmentListener.updateDrillExerciseTitle();
        // The answer button is turned off because answer does nothing here, while play stays on.
        drillFragmentListener.updateAnswerButtonState(false);
        drillFragmentListener.updatePlayButtonState(true);
        return mView;
    }

    @Override
    public void fadeIn() {
        ViewUtil.fadeIn(mView, 300, true, null);
    }

    @Override
    public void fadeOut() {
        // Unlike DrillTranslateTextFragment, it fades out over 300 milliseconds and leaves the
        // loader spinner alone.
        ViewUtil.fadeOut(mView, 300, true, null);
    }

    /** A video has no answer to show. */
    @Override
    public void answer() {
    }

    @Override
    public void next() {
        // Next and previous go straight to the neighbouring drills, as a video has no exercises to
        // step through.
        drillFragmentListener.goToNextDrill();
    }

    @Override
    public void previous() {
        drillFragmentListener.goToPreviousDrill();
    }

    @Override
    public void play() {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The file value is passed under the URL key as is; VideoPlayerActivity decides how to
        // open it.
        intent.putExtra(VideoPlayerActivity.VIDEO_URL, mDrillParser.getFile());
        intent.putExtra(VideoPlayerActivity.START_VIDEO_FULLSCREEN, true);
        startActivity(intent);
    }

    @Override
    public boolean isFullyLoaded() {
        // Ready as soon as onCreateView has built the view.
        return mView != null;
    }

    @Override
    public void startAutoStart() {
    }

    @Override
    public void stopAutoStart() {
    }

    @Override
    public void retrieveColorConfiguration() {
    }
}
