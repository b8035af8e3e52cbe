/*
 * Finds, in a language row, the scroller child whose MenuSubItem tag has the given level id, and
 * throws AssertionError so that a test fails when no child matches.
 */
package com.lansalio.fluenz;

import android.view.View;
import android.view.ViewGroup;

import com.lansalio.fluenz.domain.MenuSubItem;

/** The level tiles of a language row in the main list. */
final class ViewGroupTiles {
    static View tile(View languageRow, String levelId) {
        ViewGroup tiles = languageRow.findViewById(R.id.menu_item_collapsable_bottom_scroller_list);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Every child's tag must be a MenuSubItem: another tag type throws ClassCastException,
            // and a null tag throws NullPointerException.
            if (levelId.equals(((MenuSubItem) tiles.getChildAt(i).getTag()).getId())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile for " + levelId);
    }
}
