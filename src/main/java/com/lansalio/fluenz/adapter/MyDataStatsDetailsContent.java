/*
 * Supplies one per-drill stats row for a FlexibleAdapter list, grouped under a
 * MyDataStatsDetailsHeader. The adapter inflates my_data_stats_details_item and wraps it in a
 * ContentHolder that caches four TextViews; bindViewHolder then copies the drill's name, correct
 * count, help percentage and attempts into them. Rows are identified by a random UUID, so equals
 * and hashCode ignore the drill data.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.MyDataStatsParser;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

public class MyDataStatsDetailsContent extends AbstractSectionableItem<MyDataStatsDetailsContent.ContentHolder, MyDataStatsDetailsHeader> {

    /**
     * Generated for each instance; setId replaces it and with it the results of equals and
     * hashCode.
     */
    private String mId;
    private MyDataStatsParser.Drill mParser;

    public MyDataStatsDetailsContent(MyDataStatsDetailsHeader header, MyDataStatsParser.Drill parser) {
        super(header);
        this.mId = UUID.randomUUID().toString();

        this.mParser = parser;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MyDataStatsDetailsContent) {
            MyDataStatsDetailsContent inItem = (MyDataStatsDetailsContent) o;
            return this.mId.equals(inItem.getId());
        }
        return false;
    }

    public String getId() {
        return mId;
    }

    public MyDataStatsParser.Drill getParser() {
        return mParser;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_data_stats_details_item;
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContentHolder holder, int position, List payloads) {
        // Any exception during binding is printed and then swallowed, so the row keeps whatever
        // fields were set before the failure. For example, a null total-correct value leaves the
        // drill name filled in, while the other three fields keep their earlier or layout text.
        try {
            // Logged on every bind under the TRACK tag.
            DLog.d("TRACK", "RENDER CONTENT");
            holder.workout.setText(mParser.getDrillName());
            holder.totalCorrect.setText(mParser.getTotalCorrectExercises().toString());
            // Shown as the percentage followed by "%", so 40 becomes "40%".
            holder.percentHelp.setText(mParser.getPercentHelpedAnswer() + "%");
            holder.totalAttempts.setText(mParser.getTotalAttempts().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setParser(MyDataStatsParser.Drill parser) {
        this.mParser = parser;
    }

    /**
     * Inner class that looks up the four TextViews once, so each later bind can skip findViewById.
     */
    public class ContentHolder extends FlexibleViewHolder {

        public TextView workout;
        public TextView totalCorrect;
        public TextView percentHelp;
        public TextView totalAttempts;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            workout = (TextView) view.findViewById(R.id.stats_details_workout);
            totalCorrect = (TextView) view.findViewById(R.id.stats_details_total_correct);
            percentHelp = (TextView) view.findViewById(R.id.stats_details_help);
            totalAttempts = (TextView) view.findViewById(R.id.stats_details_total_attempts);
        }
    }

}
