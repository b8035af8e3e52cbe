/*
 * Supplies the section header for the day details list: it inflates its own layout and, on each
 * bind, writes the session's level name and session name, joined by a spaced hyphen, into the
 * holder's single text view.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.MyDataStatsParser;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The header that the rows of the drill list of a session belong to; it shows a thin divider and
 * the session's level and name.
 */
public class MyDataStatsDetailsHeader extends AbstractHeaderItem<MyDataStatsDetailsHeader.HeaderHolder> {

    private final MyDataStatsParser.Session mSession;

    public MyDataStatsDetailsHeader(MyDataStatsParser.Session session) {
        this.mSession = session;
    }

    /**
     * Equality is by identity, so two sessions with the same level and name still get separate
     * headers, and rows group under a header only by sharing this same instance.
     */
    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_data_stats_details_header;
    }

    @Override
    public HeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderHolder holder, int position, List<Object> payloads) {
        // For a level name of 1 and a session name of Session 1, the text reads 1 - Session 1.
        holder.session.setText(mSession.getLanguageLevelName() + " - " + mSession.getSessionName());
    }

    public static class HeaderHolder extends FlexibleViewHolder {
        public TextView session;

        public HeaderHolder(View view, FlexibleAdapter adapter) {
            // The true marks this holder as a sticky header for FlexibleAdapter.
            super(view, adapter, true);
            session = view.findViewById(R.id.my_data_details_session);
        }
    }
}
