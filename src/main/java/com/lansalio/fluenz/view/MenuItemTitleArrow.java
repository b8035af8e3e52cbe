/*
 * Builds a menu row whose title and icon come from the menu_item_top_title_arrow layout, inflated
 * into collapsibleItemTop. A tap anywhere on the row goes to the listener given to
 * setMenuItemClickListener. No expand or collapse handler is attached here.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.R;

/**
 * Menu options view
 */
public class MenuItemTitleArrow extends MenuItemCollapsible {

	public MenuItemTitleArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuItemTitleArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuItemTitleArrow(Context context) {
		super(context);
	}

	/**
	 * The ids menu_item_top_title and menu_item_top_icon differ from the collapsible variants, so
	 * the title view must be a TextView in this layout.
	 */
	public void initializeView() {
		super.initializeView();

		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.menu_item_top_title_arrow, collapsibleItemTop, true);
		collapsibleTitle = (TextView) collapsibleItemTop
				.findViewById(R.id.menu_item_top_title);
		collapsibleIcon = collapsibleItemTop.findViewById(R.id.menu_item_top_icon);
	}
	
	public void setMenuItemClickListener(OnClickListener activityMenuClickListener){
		setOnClickListener(activityMenuClickListener);
	}
}
