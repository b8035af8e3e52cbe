/*
 * A section header in the index list, holding the id, title, level number, zip URL and active flag
 * of one level. Only the title is bound to the view. IndexContentItem reads the active flag to
 * decide whether its lock overlay shows. Equality and hashing use only the id, and toString
 * returns the title.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class IndexHeaderItem
        extends AbstractHeaderItem<IndexHeaderItem.HeaderHolder> {

    /**
     * equals and hashCode both dereference this field, so a null id makes them throw
     * NullPointerException.
     */
    private String mId;
    private String mTitle;
    private String mLevelNumber;
    private String mZipUrl;
    /**
     * The header's own binding does not use this flag; content items under this header read it
     * through isActive.
     */
    private boolean mActive;

    public IndexHeaderItem(String id,
                           String title,
                           String levelNumber,
                           String zipUrl,
                           boolean active) {
        this.mId = id;
        this.mTitle = title;
        this.mLevelNumber = levelNumber;
        this.mZipUrl = zipUrl;
        this.mActive = active;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof IndexHeaderItem) {
            IndexHeaderItem inItem = (IndexHeaderItem) inObject;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    public String getId() {
        return mId;
    }

    public String getLevelNumber() {
        return mLevelNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.index_item_header;
    }

    @Override
    public HeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderHolder holder, int position, List payloads) {
        // The title is the only field shown; the level number and zip URL are held for other code
        // to read through their getters.
        holder.title.setText(mTitle);
        holder.title.setEnabled(isEnabled());
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    /**
     * Changing the id changes equality and hash, so a header already stored in a hash-based
     * collection will no longer be found there.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public void setLevelNumber(String levelNumber) {
        this.mLevelNumber = levelNumber;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setZipUrl(String zipUrl) {
        this.mZipUrl = zipUrl;
    }

    @Override
    public String toString() {
        // Returns null if the title is null.
        return mTitle;
    }


    /**
     * Provide a reference to the views for each header item.
     */
    public class HeaderHolder extends FlexibleViewHolder {

        public TextView title;

        public HeaderHolder(View view, FlexibleAdapter adapter) {
            // The true argument marks this holder as a sticky header for FlexibleAdapter.
            super(view, adapter, true);
            title = (TextView) view.findViewById(R.id.index_header);
        }

    }
}
