/*
 * Supplies one session-by-session stats row for a FlexibleAdapter list, placed under a
 * MyDataStatsHeader section. The adapter calls getLayoutRes to inflate the row, createViewHolder
 * to cache its TextViews in a ContentHolder, and bindViewHolder to fill them from the item's
 * MyDataStatsParser. Identity rests on a random UUID, not on the parser, so two rows built from
 * the same data are not equal.
 */
package com.lansalio.fluenz.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.MyDataStatsParser;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

public class MyDataStatsContent extends AbstractSectionableItem<MyDataStatsContent.ContentHolder, MyDataStatsHeader> {

    /**
     * Generated for each instance. Because setId changes the results of both equals and hashCode,
     * the id should not change while the item is held in a hashed collection.
     */
    private String mId;
    private MyDataStatsParser mParser;

    public MyDataStatsContent(MyDataStatsHeader header, MyDataStatsParser parser) {
        super(header);
        this.mId = UUID.randomUUID().toString();

        this.mParser = parser;
    }

    /**
     * Two items with identical parser data are unequal unless their ids match; for example, after
     * b.setId(a.getId()), a.equals(b) is true.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MyDataStatsContent) {
            MyDataStatsContent inItem = (MyDataStatsContent) o;
            return this.mId.equals(inItem.getId());
        }
        return false;
    }

    public String getId() {
        return mId;
    }

    public MyDataStatsParser getParser() {
        return mParser;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_data_stats_item;
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContentHolder holder, int position, List payloads) {
        // The row background uses the overlay_70 color at rest and overlay_selection when pressed
        // or selected, with the theme's control-highlight color for the ripple.
        Drawable background = DrawableUtils.getSelectableBackgroundCompat(
                DApplication.getColorFrom(R.color.overlay_70),
                DApplication.getColorFrom(R.color.overlay_selection),
                DrawableUtils.getColorControlHighlight(holder.itemView.getContext()));

        DrawableUtils.setBackgroundCompat(holder.itemView, background);

        // The attempts and correct counts are converted with toString, so the parser must return
        // non-null values for them. The help share is shown as a number followed by "%", so 25
        // becomes "25%".
        holder.date.setText(mParser.getShortFormattedDate());
        holder.timeSpent.setText(mParser.getTimeSpent());
        holder.totalAttempts.setText(mParser.getTotalAttempts().toString());
        holder.percentHelp.setText(mParser.getPercentHelpedAnswer() + "%");
        holder.totalCorrect.setText(mParser.getTotalCorrectExercises().toString());
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setParser(MyDataStatsParser parser) {
        this.mParser = parser;
    }

    /**
     * Inner class that looks up the row's five TextViews once, so each later bind can skip
     * findViewById.
     */
    public class ContentHolder extends FlexibleViewHolder {

        public TextView date;
        public TextView timeSpent;
        public TextView totalAttempts;
        public TextView percentHelp;
        public TextView totalCorrect;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            date = (TextView) view.findViewById(R.id.session_by_session_date);
            timeSpent = (TextView) view.findViewById(R.id.session_by_session_time_spent);
            totalAttempts = (TextView) view.findViewById(R.id.session_by_session_total_attempts);
            percentHelp = (TextView) view.findViewById(R.id.session_by_session_help);
            totalCorrect = (TextView) view.findViewById(R.id.session_by_session_total_correct_exercises);
        }
    }
}
