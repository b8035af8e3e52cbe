/*
 * Fills a RelativeLayout with the menu_item_spacer layout as soon as any constructor runs.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lansalio.fluenz.R;

public class MenuItemSpacer extends RelativeLayout{

	public MenuItemSpacer(Context context) {
		super(context);
		initializeView();
	}

	public MenuItemSpacer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}
	
	public MenuItemSpacer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}
	
	/**
	 * attachToRoot is true, so the inflated content becomes children of this view.
	 */
	public void initializeView() {
		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.menu_item_spacer, this, true);
	}
	
}
