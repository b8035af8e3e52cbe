/*
 * Shows one level number as a FlexibleAdapter row, styled as active or inactive from the flag
 * given at construction. Tapping an active row opens a TracksDownloadFragment for that language,
 * level and level id in the main container, with a slide animation and a back-stack entry.
 * Inactive rows get no click handler. Items are compared and hashed by level number alone.
 */
package com.lansalio.fluenz.adapter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.fragment.TracksDownloadFragment;
import com.lansalio.fluenz.util.ViewUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SingleLevelItem extends AbstractFlexibleItem<SingleLevelItem.ContentHolder> {

    private String mLevelName;
    private FragmentManager mFm;
    private boolean mActive;
    private String mLanguageName;
    private String mLevelFluenzId;

    /**
     * The levelNumber argument is what gets stored as mLevelName, and it is both the displayed
     * text and the item's identity.
     */
    public SingleLevelItem(String languageName, String levelNumber, String levelId, boolean active, FragmentManager fm) {
        this.mLevelName = levelNumber;
        this.mFm = fm;
        this.mActive = active;
        this.mLanguageName = languageName;
        this.mLevelFluenzId = levelId;
    }

    @Override
    public boolean equals(Object o) {
        // Only the level number is compared, so two items for different languages or ids but the
        // same number count as equal. A null level number would throw here and in hashCode.
        if (o instanceof SingleLevelItem) {
            SingleLevelItem inItem = (SingleLevelItem) o;
            return this.mLevelName.equals(inItem.mLevelName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This matches equals, so equal items always share a hash.
        return mLevelName.hashCode();
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContentHolder holder, int position, List payloads) {

        // Rows are recycled, so both branches must set background and text color. The inactive
        // branch clears the click listener, so a listener from an earlier active binding does not
        // stay on a reused view.
        holder.levelNumber.setText(mLevelName);

        if (mActive) {
            ViewUtil.setBackground(holder.container, R.drawable.border_level_number_activated);
            holder.levelNumber.setTextColor(DApplication.getColorFrom(R.color.white));

            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values are read when the row is tapped, not when it was bound.
                    TracksDownloadFragment tracksDownloadFragment = TracksDownloadFragment.newInstance(mLanguageName, mLevelName, mLevelFluenzId);
                    FragmentTransaction ft = mFm.beginTransaction();
                    // The first two animations play on this forward replace. The last two play
                    // when the entry is popped, so Back slides the other way.
                    ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                    ft.replace(R.id.main_container, tracksDownloadFragment, "DOWLOAD_AUDIO_SCREEN");
                    // The back-stack name equals the fragment tag, so Back restores the level
                    // list.
                    ft.addToBackStack("DOWLOAD_AUDIO_SCREEN");
                    ft.commit();
                }
            });
        } else {
            ViewUtil.setBackground(holder.container, R.drawable.border_level_number_deactivated_dark);
            holder.levelNumber.setTextColor(DApplication.getColorFrom(R.color.menu_collapsible_item_text_deactivated_dark));
            holder.getContentView().setOnClickListener(null);
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.level_number;
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    public class ContentHolder extends FlexibleViewHolder {

        TextView levelNumber;
        View container;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            levelNumber = (TextView) view.findViewById(R.id.level_number);
            container = view.findViewById(R.id.level_container);
        }
    }
}
