/*
 * Renders one language as an expandable row of a FlexibleAdapter list whose child is a
 * LevelSubItem, and rotates the row's arrow to show whether it is open. bindViewHolder sets the
 * title, picks active or inactive colours and arrow, copies the active flag into the holder, and
 * snaps the arrow to the current expansion state. The holder's click listener acts only when that
 * copied flag is true: it toggles expansion, asks the adapter whether the row is now expanded, and
 * runs the 300 ms arrow animation in that direction. Equality and hash use only the language name.
 */
package com.lansalio.fluenz.adapter;

import android.animation.ObjectAnimator;
import eu.davidea.flexibleadapter.items.IFlexible;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class LanguangeExpandable extends AbstractExpandableItem<LanguangeExpandable.ContentHolder, LevelSubItem> {

    //region VARs
    private RecyclerView mRecyclerView;
    private String mLanguageName;
    private boolean mActive;
    //endregion

    //region [Constructor]
    public LanguangeExpandable(String languageName, boolean active, RecyclerView recyclerView) {
        mLanguageName = languageName;
        mActive = active;
        mRecyclerView = recyclerView;
    }
    //endregion

    //region [Public Methods]
    public void updateCollapsibleIcon(View view) {
        // With zero duration the animator jumps straight to its end value, so a rebound or
        // recycled row shows -180 degrees when expanded and 0 when collapsed, with no visible
        // motion.
        ObjectAnimator animator;
        if (isExpanded()) {
            animator = ObjectAnimator.ofFloat(view, "rotation", -180F);
        } else {
            animator = ObjectAnimator.ofFloat(view, "rotation", 0F);
        }

        animator.setDuration(0L);
        animator.start();

    }

    public void animateExpandView(View view) {
        // Rotates from the view's current angle to -180 over 300 ms at constant speed;
        // animateCollapseView does the same back to 0, so a tap mid-animation reverses from
        // wherever the arrow is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", -180f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void animateCollapseView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
    //endregion

    //region [Override Methods]
    @Override
    public boolean equals(Object o) {
        // Two items with equal names count as the same item, whatever their active flag.
        if (o instanceof LanguangeExpandable) {
            LanguangeExpandable inItem = (LanguangeExpandable) o;
            return this.mLanguageName.equals(inItem.mLanguageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mLanguageName.hashCode();
    }
    //endregion

    //region FlexibleItem Interface

    @Override
    public int getLayoutRes() {
        return R.layout.expandable_language;
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, ContentHolder holder, int position, List<Object> payloads) {

        holder.languageTitle.setText(mLanguageName);

        // Assigns the item's flag to the holder and branches on the assigned value, so the click
        // listener later reads the state of the item last bound to this holder.
        if (holder.active = mActive) {
            holder.languageTitle.setTextColor(DApplication.getColorFrom(R.color.white));
            holder.collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow));
        } else {
            holder.languageTitle.setTextColor(DApplication.getColorFrom(R.color.menu_collapsible_item_text_deactivated_dark));
            holder.collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
        }

        // Runs after the drawable is set, so the arrow shown carries the rotation that matches the
        // row's expansion.
        updateCollapsibleIcon(holder.collapsableIcon);

    }
    //endregion

    //region [ContentHolder]
    public class ContentHolder extends ExpandableViewHolder {

        /**
         * False until the first bind, so a holder that was never bound ignores taps.
         */
        boolean active = false;
        TextView languageTitle;
        ImageView collapsableIcon;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            languageTitle = (TextView) view.findViewById(R.id.exp_languange_name);
            collapsableIcon = (ImageView) view.findViewById(R.id.collapsable_icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inactive rows ignore taps entirely, neither expanding nor animating.
                    if (active) {

                        toggleExpansion();

                        // Checked after toggleExpansion, so it reads the new state: a collapsed
                        // row that was just opened animates to -180.
                        if (mAdapter.isExpanded(getFlexibleAdapterPosition())) {
                            outer().animateExpandView(collapsableIcon);
                        } else {
                            outer().animateCollapseView(collapsableIcon);
                        }

                    }
                }
            });
        }

        /**
         * Gives the inner holder the enclosing item so it can call that item's animation methods.
         */
        final LanguangeExpandable outer() {
            return LanguangeExpandable.this;
        }

    }
    //endregion

}
