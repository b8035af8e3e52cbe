/*
 * A FlexibleAdapter header item that carries no data: the adapter inflates my_data_stats_header
 * for it, and binding writes nothing. Equality is identity, so every header instance counts as
 * distinct.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;

import com.lansalio.fluenz.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The header that the rows of the drill list of a session belong to; it shows a thin divider.
 */
public class MyDataStatsDetailsHeader extends AbstractHeaderItem<MyDataStatsDetailsHeader.HeaderHolder> {

    @Override
    public boolean equals(Object other) {
        // Identity equality, with identityHashCode to match, means two headers never compare equal
        // even though neither carries data.
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_data_stats_header;
    }

    @Override
    public HeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HeaderHolder(view, adapter);
    }

    /**
     * There is nothing to bind, because the layout has no fields to fill.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderHolder holder, int position, List<Object> payloads) {
    }

    public static class HeaderHolder extends FlexibleViewHolder {
        public HeaderHolder(View view, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky header's holder.
            super(view, adapter, true);
        }
    }
}
