/*
 * Builds one screen from a parsed day of figures handed over in the arguments: newInstance stores
 * it as a parcelable, and onCreateView reads it back, sets the title and back button, and flattens
 * the sessions into drill rows, each pointing at its session's header, for a FlexibleAdapter in a
 * vertical list.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.MyDataStatsDetailsContent;
import com.lansalio.fluenz.adapter.MyDataStatsDetailsHeader;
import com.lansalio.fluenz.parser.MyDataStatsParser;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * One day of the user's figures: each session worked on that day, with its drills.
 */
public class MyDataDetailsFragment extends Fragment {

    private static final String STATS = "stats";

    /**
     * The stats travel in the arguments bundle rather than a field, so a fragment the system
     * recreates still has them; onCreateView assumes this key is set.
     */
    public static MyDataDetailsFragment newInstance(MyDataStatsParser stats) {
        MyDataDetailsFragment fragment = new MyDataDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(STATS, stats);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_data_details, container, false);
        MyDataStatsParser stats = getArguments().getParcelable(STATS);
        ((TextView) view.findViewById(R.id.my_data_details_title)).setText(stats.getFormalFormattedDate());
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        List<IFlexible> items = new ArrayList<>();
        if (stats.getSessions() != null) {
            for (MyDataStatsParser.Session session : stats.getSessions()) {
                // One header per session is shared by all of its drill rows; a session with null
                // or empty drills adds no rows, so its header is never shown.
                MyDataStatsDetailsHeader header = new MyDataStatsDetailsHeader(session);
                if (session.getDrills() != null) {
                    for (MyDataStatsParser.Drill drill : session.getDrills()) {
                        items.add(new MyDataStatsDetailsContent(header, drill));
                    }
                }
            }
        }
        // The null means no listeners are passed, and the true asks for stable ids.
        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(items, null, true);
        // Headers are not in the item list; this makes the adapter show them, reached through the
        // rows, as soon as it binds.
        adapter.setDisplayHeadersAtStartUp(true);
        RecyclerView list = view.findViewById(R.id.my_data_details_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
