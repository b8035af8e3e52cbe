/*
 * Wraps a language's levels as one child row that holds its own horizontal RecyclerView. The
 * constructor turns each Level into a SingleLevelItem tagged with the parent id and builds a
 * FlexibleAdapter over them once; every bind attaches that same adapter to the holder's nested
 * list. Identity is the parent id alone.
 */
package com.lansalio.fluenz.adapter;

import android.app.FragmentManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.Level;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LevelSubItem extends AbstractFlexibleItem<LevelSubItem.ContentHolder> {

    //region VARs
    private FlexibleAdapter<IFlexible> mAdapter;
    private String mId;
    //endregion

    //region [Constructor]
    public LevelSubItem(String parentId, List<Level> levels, FragmentManager fragmentManager) {
        mId = parentId;
        // With null levels no adapter is built and mAdapter stays null, which bindViewHolder then
        // passes to the nested list.
        if(levels != null) {
            List<IFlexible> levelItems = new ArrayList<>();
            for (Level level : levels) {
                levelItems.add(new SingleLevelItem(parentId, level.getNumber(),level.getFluenzId(),level.isActive(),fragmentManager));
            }
            // Built once here, so rebinding the row reuses the same level items rather than
            // recreating them.
            mAdapter = new FlexibleAdapter(levelItems, null, true);
        }
    }
    //endregion

    //region [Override Methods]
    @Override
    public boolean equals(Object o) {
        // Equality by parent id alone, so two sub-items built for the same parent count as one
        // item.
        if (o instanceof LevelSubItem) {
            LevelSubItem inItem = (LevelSubItem) o;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
    //endregion

    //region FlexibleItem Interface

    @Override
    public int getLayoutRes() {
        return R.layout.subitem_level;
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContentHolder holder, int position, List payloads) {
        // Attaches the adapter built in the constructor; the layout manager was already set when
        // the holder was created.
        holder.levelList.setAdapter(mAdapter);
    }

    //endregion

    //region [ContentHolder]
    public class ContentHolder extends FlexibleViewHolder {

        RecyclerView levelList;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            levelList = (RecyclerView) view.findViewById(R.id.level_list);
            // A horizontal layout makes the levels scroll sideways inside the single child row.
            SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            levelList.setLayoutManager(linearLayoutManager);
        }

    }
    //endregion
}
