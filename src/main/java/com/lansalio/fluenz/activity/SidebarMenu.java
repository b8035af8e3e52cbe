/*
 * Ties each sidebar entry to the view id of its row, in both directions: getViewId gives the id,
 * and get finds the entry for an id.
 */
package com.lansalio.fluenz.activity;

import com.lansalio.fluenz.R;

/**
 * The entries of the main menu's sidebar, each with the id of its row in activity_menu.
 */
public enum SidebarMenu {
    HOME(R.id.sidebar_home),
    MY_PROGRESS(R.id.sidebar_my_progress),
    MY_DATA(R.id.sidebar_my_data),
    EDIT_PASSWORD(R.id.sidebar_edit_password),
    FLUENZ_AUDIO(R.id.sidebar_audio),
    FLASHCARDS(R.id.sidebar_flashcards),
    TUTORIAL(R.id.sidebar_tutorial),
    LOGOUT(R.id.sidebar_logout);

    private final int viewId;

    SidebarMenu(int viewId) {
        this.viewId = viewId;
    }

    public int getViewId() {
        return viewId;
    }

    /** The entry whose row has this id, or null. */
    public static SidebarMenu get(int viewId) {
        // Scans all entries in order. An id that belongs to no entry gives null, so callers must
        // check the result.
        for (SidebarMenu menu : values()) {
            if (menu.viewId == viewId) {
                return menu;
            }
        }
        return null;
    }
}
