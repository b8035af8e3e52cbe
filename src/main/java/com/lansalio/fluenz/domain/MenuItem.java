/*
 * Describes one entry of a menu list as a plain holder: the constructor fixes its id, title, type
 * and whether it is active, while expansion, url, trial flag, download status and the listener for
 * inactive taps are set later by whoever builds or updates the list.
 */
package com.lansalio.fluenz.domain;

import android.view.View;

import com.lansalio.fluenz.manager.SessionDownloadStatus;

import java.util.ArrayList;

/**
 * An entry of a menu list; its type decides how the list shows it, and its sub items are the rows
 * it expands to.
 */
public class MenuItem {

    public enum MENU_ITEM_TYPE { LAST_ACTIVITY, DOWNLOAD, LANGUAGE, BOOKMARK, SESSION, WORKOUT, HELP, HELP_ACCORDEON, BACK, SPACER }

    private final String id;
    private final String title;
    private final MENU_ITEM_TYPE menuItemType;
    private final boolean active;
    /**
     * Returned directly by getSubItems, so rows can be added there as well as through
     * addMenuSubItem.
     */
    private final ArrayList<MenuSubItem> subItems = new ArrayList<>();
    private boolean expanded;
    private String url;
    private boolean trial;
    private SessionDownloadStatus downloadStatus;
    /**
     * Held for an entry that is not active; null when none was set.
     */
    private View.OnClickListener inactiveClickListener;

    public MenuItem(String id, String title, MENU_ITEM_TYPE menuItemType, boolean active) {
        this.id = id;
        this.title = title;
        this.menuItemType = menuItemType;
        this.active = active;
    }

    /**
     * Entries built without the flag are active.
     */
    public MenuItem(String id, String title, MENU_ITEM_TYPE menuItemType) {
        this(id, title, menuItemType, true);
    }

    public void addMenuSubItem(MenuSubItem item) { subItems.add(item); }
    /**
     * MenuSubItem does not override equals, so only the same instance is removed; a new row with
     * equal fields is left in place.
     */
    public void removeMenuSubItem(MenuSubItem item) { subItems.remove(item); }
    public ArrayList<MenuSubItem> getSubItems() { return subItems; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public MENU_ITEM_TYPE getMenuItemType() { return menuItemType; }
    public boolean isActive() { return active; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isTrial() { return trial; }
    public void setTrial(boolean trial) { this.trial = trial; }
    public SessionDownloadStatus getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(SessionDownloadStatus downloadStatus) { this.downloadStatus = downloadStatus; }
    public View.OnClickListener getInactiveClickListener() { return inactiveClickListener; }
    public void setInactiveClickListener(View.OnClickListener listener) { this.inactiveClickListener = listener; }
}
