/*
 * Builds the rows of a collapsible menu list, with one custom view class for each MenuItem type,
 * on top of ArrayAdapter's row recycling. When getView has no row to reuse, createView picks an
 * inflate method. That method attaches the stored listeners and then runs the matching configure
 * method. A reused row skips creation and only goes through configureView, which binds the new
 * item's data and shows or hides the row's expandable bottom part. Because the view type is the
 * enum ordinal, a reused row always has the class that the configure methods cast to. A one-shot
 * firstExpand flag, together with an ExpandMonitor, lets getView reopen one row by simulating a
 * tap on it.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.manager.SessionAssetManager;
import com.lansalio.fluenz.manager.SessionDownloadStatus;
import com.lansalio.fluenz.view.MenuItemCollapsible;
import com.lansalio.fluenz.view.MenuItemCollapsibleBack;
import com.lansalio.fluenz.view.MenuItemCollapsibleHelpAccordeonContent;
import com.lansalio.fluenz.view.MenuItemCollapsibleLinearSessions;
import com.lansalio.fluenz.view.MenuItemCollapsibleScrollableLevels;
import com.lansalio.fluenz.view.MenuItemCollapsibleScrollableWorkouts;
import com.lansalio.fluenz.view.MenuItemCollapsibleSessionContent;
import com.lansalio.fluenz.view.MenuItemCollapsibleText;
import com.lansalio.fluenz.view.MenuItemSpacer;
import com.lansalio.fluenz.view.MenuItemTitleArrow;

import java.util.ArrayList;

public class MenuItemArrayAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Sentinel an ExpandMonitor returns to mean that no row should be reopened. If an item's id
     * equalled this string, getView would match it as the id and reopen that item instead.
     */
    public static final String NOT_EXPANDED = "_NOT_EXPANDED_";

    /**
     * The same list handed to the superclass; getView and getItemViewType index it directly, so it
     * must stay in step with the adapter's contents.
     */
    private ArrayList<MenuItem> menuItems;

    /**
     * The listener fields are read only when an inflate method creates a row. Rows created before
     * a setter runs, and rows reused through configureView, keep whatever listener they got when
     * they were created, so all setters belong before the list is first drawn.
     */
    private View.OnClickListener menuItemClickListener;
    private View.OnClickListener scrollerChildViewClickListener;
    private View.OnClickListener bookmarkClickListener;
    private View.OnClickListener sessionDownloadedClickListener;
    private View.OnClickListener sessionDownloadedUninstallClickListener;
    private View.OnClickListener downloadClickListener;
    private MenuItemCollapsible.onCollapsibleStatusChange onCollapsibleStatusChangeListener;
    private View.OnClickListener backItemClickListener;

    /**
     * Optional; while it is null getView never auto-expands a row and firstExpand stays true.
     */
    private ExpandMonitor expandMonitor;

    public void setExpandMonitor(ExpandMonitor expandMonitor) {
        this.expandMonitor = expandMonitor;
    }

    /**
     * Returns the id of the row to reopen, null to reopen the first eligible row reached, or
     * NOT_EXPANDED to reopen none.
     */
    public interface ExpandMonitor {
        String getLastExpanded();
    }

    public MenuItemArrayAdapter(Context context, int resource, ArrayList<MenuItem> menuItems) {
        super(context, resource, menuItems);
        this.menuItems = menuItems;
    }

    /**
     * Last-activity rows use the text row class, with the bookmark text listener and a rotating
     * collapse icon.
     */
    private View inflateLastActivityView(MenuItem menuItem) {
        MenuItemCollapsibleText menuItemCollapsibleText = new MenuItemCollapsibleText(getContext());

        if (bookmarkClickListener != null)
            menuItemCollapsibleText.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);


        menuItemCollapsibleText.setCollapsibleIconRotationEnabled(true);
        menuItemCollapsibleText.setInnerTextClickListener(bookmarkClickListener);
        configureLastActivityView(menuItem, menuItemCollapsibleText);

        return menuItemCollapsibleText;
    }

    private void configureLastActivityView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleText) view).setMenuItem(menuItem);
    }

    /**
     * Download rows list the sessions already downloaded; the open and uninstall listeners go to
     * the sub-item rows, and any listener still null is not set.
     */
    private View inflateDownloadView(MenuItem menuItem) {
        MenuItemCollapsibleLinearSessions menuItemCollapsibleLinearSessions = new MenuItemCollapsibleLinearSessions(getContext());

        if (onCollapsibleStatusChangeListener != null)
            menuItemCollapsibleLinearSessions.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);

        if (sessionDownloadedUninstallClickListener != null)
            menuItemCollapsibleLinearSessions.setSubMenuItemUninstallListener(sessionDownloadedUninstallClickListener);

        if (sessionDownloadedClickListener != null)
            menuItemCollapsibleLinearSessions.setSubMenuItemClickListener(sessionDownloadedClickListener);

        menuItemCollapsibleLinearSessions.setCollapsibleIconRotationEnabled(true);
        configureDownloadView(menuItem, menuItemCollapsibleLinearSessions);

        return menuItemCollapsibleLinearSessions;
    }

    private void configureDownloadView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleLinearSessions) view).setMenuItem(menuItem);
    }

    /**
     * Language rows hold a horizontal scroller of levels, and taps on the scroller's children go
     * to scrollerChildViewClickListener.
     */
    private View inflateLanguageView(MenuItem menuItem) {
        MenuItemCollapsible menuItemCollapsibleScrollableLevels = new MenuItemCollapsibleScrollableLevels(getContext());

        if (onCollapsibleStatusChangeListener != null)
            menuItemCollapsibleScrollableLevels.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);

        if (scrollerChildViewClickListener != null)
            ((MenuItemCollapsibleScrollableLevels) menuItemCollapsibleScrollableLevels).setScrollerViewsOnClickListener(scrollerChildViewClickListener);

        menuItemCollapsibleScrollableLevels.setCollapsibleIconRotationEnabled(true);
        configureLanguageView(menuItem, menuItemCollapsibleScrollableLevels);

        return menuItemCollapsibleScrollableLevels;
    }

    private void configureLanguageView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleScrollableLevels) view).setMenuItem(menuItem);
    }

    /**
     * Wired the same way as last-activity rows; the two kinds differ only by their MenuItem type.
     */
    private View inflateBookmarkView(MenuItem menuItem) {
        MenuItemCollapsibleText menuItemCollapsibleText = new MenuItemCollapsibleText(getContext());

        if (bookmarkClickListener != null)
            menuItemCollapsibleText.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);


        menuItemCollapsibleText.setCollapsibleIconRotationEnabled(true);
        menuItemCollapsibleText.setInnerTextClickListener(bookmarkClickListener);
        configureBookmarkView(menuItem, menuItemCollapsibleText);

        return menuItemCollapsibleText;
    }

    private void configureBookmarkView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleText) view).setMenuItem(menuItem);
    }

    /**
     * Unlike the other collapsible rows, session rows get no icon-rotation call; the download
     * listener is attached only if one has been set.
     */
    private View inflateSessionView(MenuItem menuItem) {
        MenuItemCollapsibleSessionContent menuItemCollapsibleSessionContent = new MenuItemCollapsibleSessionContent(getContext());

        if (onCollapsibleStatusChangeListener != null)
            menuItemCollapsibleSessionContent.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);

        if (downloadClickListener != null) {
            menuItemCollapsibleSessionContent.setDownloadClickListener(downloadClickListener);
        }

        configureSessionView(menuItem, menuItemCollapsibleSessionContent);
        return menuItemCollapsibleSessionContent;
    }

    /**
     * Most toggles here are set one way or the other in every call, because this method also runs
     * on reused rows that may still show another session's state.
     */
    private void configureSessionView(MenuItem menuItem, View view) {
        MenuItemCollapsibleSessionContent menuItemCollapsibleSessionContent = (MenuItemCollapsibleSessionContent) view;

        menuItemCollapsibleSessionContent.setMenuItem(menuItem);

        // Disable or enable the session.
        ArrayList<MenuSubItem> subItems = menuItem.getSubItems();
        ((MenuItemCollapsibleSessionContent) view).setMenuItem(menuItem);
        // The icon is read as a TextView, and its color and clickability show whether the session
        // has sub-content to open.
        TextView sessionText = (TextView) ((MenuItemCollapsibleSessionContent) view).getCollapsibleIcon();
        TextView sessionTitle = (TextView) ((MenuItemCollapsibleSessionContent) view).getCollapsibleTitle();
        // Inactive sessions are greyed out with no trial marking, and taps go to the item's own
        // inactive listener, if it has one, instead of the adapter's.
        if (!menuItem.isActive()) {
            menuItemCollapsibleSessionContent.disableSession();
            menuItemCollapsibleSessionContent.hideTrialBackground();

            if (menuItem.getInactiveClickListener() != null) {
                menuItemCollapsibleSessionContent.setMenuItemClickListener(menuItem.getInactiveClickListener());
            }
        } else {
            menuItemCollapsibleSessionContent.enableSession();

            if (menuItem.isTrial()) {
                menuItemCollapsibleSessionContent.showTrialBackground();
            } else {
                menuItemCollapsibleSessionContent.hideTrialBackground();
            }

            if (menuItemClickListener != null)
                menuItemCollapsibleSessionContent.setMenuItemClickListener(menuItemClickListener);

            // The icon counts as active only when the first sub-item has a non-empty title. For
            // example, a session with no sub-items, or with subItems [""], gets the deactivated
            // color and ignores taps.
            if (subItems != null && subItems.size() > 0 &&
                    subItems.get(0).getTitle() != null && !subItems.get(0).getTitle().isEmpty()) {
                sessionText.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_activated));
                sessionText.setClickable(true);
            } else {
                sessionText.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_deactivated));
                sessionText.setClickable(false);
            }
        }

        // Download is offered whenever the item has a URL, whether or not the session is active.
        if (menuItem.getUrl() != null) {
            menuItemCollapsibleSessionContent.enableDownload();
        } else {
            menuItemCollapsibleSessionContent.disableDownload();
        }

        // The asset manager's current status wins over the status stored on the item, so a row
        // scrolled back into view shows a download's current progress. The item's own value is
        // used only when the manager has no status for this id.
        SessionDownloadStatus sessionDownloadStatus = SessionAssetManager.getInstance().getDownloadStatus(menuItem.getId());
        if (sessionDownloadStatus != null)
            ((MenuItemCollapsibleSessionContent) menuItemCollapsibleSessionContent).setSessionDownloadStatus(sessionDownloadStatus);
        else {
            ((MenuItemCollapsibleSessionContent) menuItemCollapsibleSessionContent).setSessionDownloadStatus(menuItem.getDownloadStatus());
        }
    }

    /**
     * Workout rows are built like language rows but use the workouts scroller.
     */
    private View inflateWorkoutView(MenuItem menuItem) {
        MenuItemCollapsible menuItemCollapsibleScrollableWorkouts = new MenuItemCollapsibleScrollableWorkouts(getContext());

        if (onCollapsibleStatusChangeListener != null)
            menuItemCollapsibleScrollableWorkouts.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);

        if (scrollerChildViewClickListener != null)
            ((MenuItemCollapsibleScrollableWorkouts) menuItemCollapsibleScrollableWorkouts).setScrollerViewsOnClickListener(scrollerChildViewClickListener);

        menuItemCollapsibleScrollableWorkouts.setCollapsibleIconRotationEnabled(true);
        configureWorkoutView(menuItem, menuItemCollapsibleScrollableWorkouts);

        return menuItemCollapsibleScrollableWorkouts;
    }

    private void configureWorkoutView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleScrollableWorkouts) view).setMenuItem(menuItem);
    }

    /**
     * Help rows are title-and-arrow rows that send clicks to menuItemClickListener instead of
     * collapsing, so icon rotation is off.
     */
    private View inflateHelpView(MenuItem menuItem) {
        MenuItemTitleArrow menuItemTitleArrow = new MenuItemTitleArrow(getContext());

        if (menuItemClickListener != null) {
            menuItemTitleArrow.setMenuItemClickListener(menuItemClickListener);
        }
        menuItemTitleArrow.setCollapsibleIconRotationEnabled(false);
        configureHelpView(menuItem, menuItemTitleArrow);

        return menuItemTitleArrow;
    }

    private void configureHelpView(MenuItem menuItem, View view) {
        ((MenuItemTitleArrow) view).setMenuItem(menuItem);
    }

    /**
     * Accordion help rows expand in place, but their icon stays fixed.
     */
    private View inflateHelpAccordionView(MenuItem menuItem) {
        MenuItemCollapsible menuItemCollapsibleHelpAccordeonContent = new MenuItemCollapsibleHelpAccordeonContent(getContext());

        if (onCollapsibleStatusChangeListener != null)
            menuItemCollapsibleHelpAccordeonContent.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);
        menuItemCollapsibleHelpAccordeonContent.setCollapsibleIconRotationEnabled(false);

        configureHelpAccordionView(menuItem, menuItemCollapsibleHelpAccordeonContent);

        return menuItemCollapsibleHelpAccordeonContent;
    }

    private void configureHelpAccordionView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleHelpAccordeonContent) view).setMenuItem(menuItem);
    }

    private View inflateBackView(MenuItem menuItem) {
        MenuItemCollapsibleBack menuItemBack = new MenuItemCollapsibleBack(getContext());

        if (menuItemClickListener != null)
            menuItemBack.setOnClickListener(backItemClickListener);


        configureBackView(menuItem, menuItemBack);

        return menuItemBack;
    }

    private void configureBackView(MenuItem menuItem, View view) {
        ((MenuItemCollapsibleBack) view).setMenuItem(menuItem);
    }

    /**
     * Spacer rows carry no data or listeners, which is why configureView has no case for them.
     */
    private View inflateSpacerView() {
        MenuItemSpacer menuItemSpacer = new MenuItemSpacer(getContext());

        return menuItemSpacer;
    }

    /**
     * Binds a reused row to a new item. The casts in the configure methods hold because ListView
     * only passes back a convertView created for the same getItemViewType, which is the MenuItem
     * type ordinal. A SPACER row matches no case and only goes through the visibility step below.
     */
    public void configureView(View v, MenuItem menuItem) {
        switch (menuItem.getMenuItemType()) {
            case LAST_ACTIVITY:
                configureLastActivityView(menuItem, v);
                break;
            case DOWNLOAD:
                configureDownloadView(menuItem, v);
                break;
            case LANGUAGE:
                configureLanguageView(menuItem, v);
                break;
            case BOOKMARK:
                configureBookmarkView(menuItem, v);
                break;
            case SESSION:
                configureSessionView(menuItem, v);
                break;
            case WORKOUT:
                configureWorkoutView(menuItem, v);
                break;
            case HELP:
                configureHelpView(menuItem, v);
                break;
            case HELP_ACCORDEON:
                configureHelpAccordionView(menuItem, v);
                break;
            case BACK:
                configureBackView(menuItem, v);
                break;
        }

        // The bottom container holds the expanded content. Its visibility follows the item's
        // expanded flag, so a reused row does not keep the previous item's open state. The
        // collapsed branch also accepts rows that have no such container.
        if (menuItem.isExpanded()) {
            v.findViewById(R.id.menu_item_collapsible_bottom).setVisibility(View.VISIBLE);
        } else {
            View bottomContainer = v.findViewById(R.id.menu_item_collapsible_bottom);
            if (bottomContainer != null)
                bottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new view, with its listeners attached, for the item's type, or null for a type the
     * switch does not list.
     */
    public View createView(MenuItem menuItem) {
        View v;
        switch (menuItem.getMenuItemType()) {
            case LAST_ACTIVITY:
                v = inflateLastActivityView(menuItem);
                break;
            case DOWNLOAD:
                v = inflateDownloadView(menuItem);
                break;
            case LANGUAGE:
                v = inflateLanguageView(menuItem);
                break;
            case BOOKMARK:
                v = inflateBookmarkView(menuItem);
                break;
            case SESSION:
                v = inflateSessionView(menuItem);
                break;
            case WORKOUT:
                v = inflateWorkoutView(menuItem);
                break;
            case HELP:
                v = inflateHelpView(menuItem);
                break;
            case HELP_ACCORDEON:
                v = inflateHelpAccordionView(menuItem);
                break;
            case BACK:
                v = inflateBackView(menuItem);
                break;
            case SPACER:
                v = inflateSpacerView();
                break;
            default:
                v = null;
                break;
        }

        return v;
    }

    /**
     * Using the enum ordinal gives each MenuItem type its own recycling pool, numbered 0 to
     * values().length - 1.
     */
    @Override
    public int getItemViewType(int position) {
        MenuItem menuItem = menuItems.get(position);

        return menuItem.getMenuItemType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Equal to the number of enum constants, so every ordinal returned by getItemViewType is a
        // valid view type, and a new constant is counted without any change here.
        return MenuItem.MENU_ITEM_TYPE.values().length;
    }

    /**
     * True until one row has been auto-expanded or the monitor has reported NOT_EXPANDED; after
     * that, getView never simulates a tap again for this adapter.
     */
    private boolean firstExpand = true;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        final MenuItem menuItem = menuItems.get(position);

        if (v == null) {
            v = createView(menuItem);
        } else {
            configureView(v, menuItem);
        }

        // Only last-activity, language and bookmark rows can be reopened automatically.
        if (firstExpand && (getItemViewType(position) == MenuItem.MENU_ITEM_TYPE.LAST_ACTIVITY.ordinal()
                || getItemViewType(position) == MenuItem.MENU_ITEM_TYPE.LANGUAGE.ordinal()
                || getItemViewType(position) == MenuItem.MENU_ITEM_TYPE.BOOKMARK.ordinal())) {

            if (expandMonitor != null) {
                // For example, if lastExpanded is "s12", a bookmark row with id "s7" does nothing
                // and leaves firstExpand true, so later rows are still checked; the row with id
                // "s12" takes the else branch and is reopened. With NOT_EXPANDED, the first
                // eligible row ends the search, and with null the first eligible row is reopened.
                if (expandMonitor.getLastExpanded() != null && !expandMonitor.getLastExpanded().equals(menuItem.getId())) {
                    if (expandMonitor.getLastExpanded().equals(NOT_EXPANDED)) {
                        firstExpand = false;
                        return v;
                    }
                } else {
                    firstExpand = false;
                    final View finalV = v;
                    // The Handler is bound to the looper of the thread running getView, which is
                    // the UI thread. The 500 ms delay gives the new row time to be attached and
                    // laid out before the tap on its top part opens it the way a user's tap would.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    finalV.findViewById(R.id.menu_item_collapsible_top).performClick();
                                }
                            }, 500);
                }
            }
        }

        return v;
    }

    //******************* Listeners

    public void setMenuItemClickListener(View.OnClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setScrollerChildViewClickListener(View.OnClickListener scrollerChildViewClickListener) {
        this.scrollerChildViewClickListener = scrollerChildViewClickListener;
    }

    public void setBookmarkClickListener(View.OnClickListener bookmarkClickListener) {
        this.bookmarkClickListener = bookmarkClickListener;
    }

    public void setOnCollapsibleStatusChangeListener(MenuItemCollapsible.onCollapsibleStatusChange onCollapsibleStatusChangeListener) {
        this.onCollapsibleStatusChangeListener = onCollapsibleStatusChangeListener;
    }

    public void setBackItemClickListener(View.OnClickListener backItemClickListener) {
        this.backItemClickListener = backItemClickListener;
    }

    public void setSessionDownloadedClickListener(View.OnClickListener sessionDownloadedClickListener) {
        this.sessionDownloadedClickListener = sessionDownloadedClickListener;
    }

    public void setSessionDownloadedUninstallClickListener(View.OnClickListener sessionDownloadedUninstallClickListener) {
        this.sessionDownloadedUninstallClickListener = sessionDownloadedUninstallClickListener;
    }

    public void setDownloadClickListener(View.OnClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }
}
