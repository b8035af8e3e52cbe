/*
 * Builds and drives one collapsible menu row for a session. initializeView inflates a title row
 * into collapsibleItemTop and a body text into collapsibleView, and looks up the child views into
 * the fields. It also wires the icon so a tap asks the status listener to expand or collapse,
 * based on the menu item's current expanded flag. setMenuItem fills the body from the first sub
 * item and tags views so click listeners can find the data. enableSession and disableSession
 * recolour the row and toggle the lock. Every field stays null until initializeView has run, and
 * only the ribbon, lock and title-box helpers guard against that.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.manager.SessionDownloadStatus;

public class MenuItemCollapsibleSessionContent extends MenuItemCollapsible {

	/**
	 * Comes from the title layout, and disableDownload, enableDownload and
	 * setSessionDownloadStatus call it without a null check. setDownloadClickListener does check
	 * it.
	 */
	SessionContentDownload sessionContentDownload;
	RobotoTextView innerText;
	ImageView ribbon;
	TextView streamLabel;
	View lockIcon;
	View titleContainer;
	
	public MenuItemCollapsibleSessionContent(Context context) {
		super(context);
	}
	
	public MenuItemCollapsibleSessionContent(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuItemCollapsibleSessionContent(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void disableDownload() {
		sessionContentDownload.disableDownload();
	}

	public void disableSession() {
		// The icon view is cast to TextView, so the menu_item_collapsable_top_icon view in this
		// layout must be a TextView or this throws ClassCastException. The icon keeps the
		// activated colour and stays clickable, so a disabled session can still be expanded; only
		// the title and stream label are greyed.
		TextView titleView = (TextView) collapsibleIcon;
		titleView.setTextColor(getContext().getResources().getColor(
				R.color.menu_collapsible_item_text_activated));
		collapsibleIcon.setClickable(true);
		hideTrialBackground();

		collapsibleTitle.setTextColor(DApplication
				.getColorFrom(R.color.menu_collapsible_item_text_deactivated));
		disableDownload();
		streamLabel.setTextColor(DApplication
				.getColorFrom(R.color.menu_collapsible_item_text_deactivated));
		showLock();
	}

	public void enableDownload() {
		sessionContentDownload.enableDownload();
	}

	/**
	 * Unlike disableSession, this leaves the trial background and the download control's enabled
	 * state as they were.
	 */
	public void enableSession() {
		TextView titleView = (TextView) collapsibleIcon;
		titleView.setTextColor(getContext().getResources().getColor(
				R.color.menu_collapsible_item_text_activated));
		collapsibleIcon.setClickable(true);
		collapsibleTitle.setTextColor(DApplication
						.getColorFrom(R.color.menu_collapsible_item_text_activated));
		streamLabel.setTextColor(DApplication
						.getColorFrom(R.color.menu_collapsible_item_title_menu_text1));
		hideLock();
	}

	public View getCollapsibleTitle() {
		return collapsibleTitle;
	}

	/**
	 * INVISIBLE rather than GONE keeps the lock's space in the layout.
	 */
	public void hideLock() {
		if(lockIcon!=null) {
			lockIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hideRibbon() {
		if(ribbon!=null) {
			ribbon.setVisibility(View.INVISIBLE);
		}
	}

	public void hideTrialBackground() {
		if(titleContainer!=null) {
			titleContainer.setBackgroundColor(DApplication.getColorFrom(R.color.transpalent));
		}
	}

	@Override
	public void initializeView() {
		super.initializeView();

		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		linf.inflate(R.layout.menu_item_collapsible_top_title_menu,
				collapsibleItemTop, true);
		collapsibleTitle = (TextView) collapsibleItemTop
				.findViewById(R.id.menu_item_collapsable_top_title);
		collapsibleIcon = collapsibleItemTop
				.findViewById(R.id.menu_item_collapsable_top_icon);
		sessionContentDownload = (SessionContentDownload) collapsibleItemTop
				.findViewById(R.id.menu_item_collapsable_top_download);
		
		ribbon = (ImageView) collapsibleItemTop
				.findViewById(R.id.menu_item_collapsable_top_ribbon);
		titleContainer = collapsibleItemTop.findViewById(R.id.title_box);
		streamLabel = (TextView) collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_online);
		lockIcon = collapsibleItemTop.findViewById(R.id.lockedIcon);

		// Only the icon toggles expansion. The handler never flips the expanded flag itself, so
		// the listener must update the menu item, or every tap keeps reporting the same direction.
		collapsibleIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!getMenuItem().isExpanded()) {
					if (onCollapsibleStatusChangeListener != null) {
						onCollapsibleStatusChangeListener
								.onItemExpanded(MenuItemCollapsibleSessionContent.this);
					}
				} else {
					if (onCollapsibleStatusChangeListener != null) {
						onCollapsibleStatusChangeListener
								.onItemCollapsed(MenuItemCollapsibleSessionContent.this);
					}
				}
			}
		});

		linf.inflate(R.layout.menu_item_collapsible_bottom_session_content,
				collapsibleView, true);
		innerText = (RobotoTextView) collapsibleView
				        .findViewById(R.id.menu_item_collapsable_bottom_text);
		
		
	}

	public void setDownloadClickListener(
			OnClickListener downloadClickListener) {
		if (sessionContentDownload != null) {
			sessionContentDownload
					.setDownloadClickListener(downloadClickListener);
		}
	}
	
	public void setInnertext(String innerTextCopy) {
		innerText.setText(innerTextCopy);
	}

	@Override
	public void setMenuItem(MenuItem menuItem) {
		super.setMenuItem(menuItem);

		// With no sub items, the body text and all tags keep whatever they held before. With sub
		// items [A, B], only A's title is shown.
		if (getMenuItem().getSubItems().size() > 0) {
			MenuSubItem subItem = getMenuItem().getSubItems().get(0);
			setInnertext(subItem.getTitle());

			// The row and the download control carry the MenuItem, and the body text carries the
			// sub item. This lets listeners set through setMenuItemClickListener or
			// setDownloadClickListener read the data back with getTag().
			setTag(menuItem);
			sessionContentDownload.setTag(menuItem);
			innerText.setTag(subItem);
		}

	}

	public void setMenuItemClickListener(OnClickListener activityMenuClickListener) {
		setOnClickListener(activityMenuClickListener);
	}
	
	public void setSessionDownloadStatus(SessionDownloadStatus status) {
		sessionContentDownload.setSessionDownloadStatus(status);
	}
	
	public void showLock() {
		if(lockIcon!=null) {
			lockIcon.setVisibility(View.VISIBLE);
		}
	}

	public void showRibbon() {
		if(ribbon!=null) {
			ribbon.setVisibility(View.VISIBLE);
		}
	}

	public void showTrialBackground() {
		if(titleContainer!=null) {
			titleContainer.setBackgroundColor(DApplication.getColorFrom(R.color.fluenz_red_70));
		}
	}

}
