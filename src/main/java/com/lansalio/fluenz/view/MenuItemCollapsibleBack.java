/*
 * Collapsible menu entry whose top row uses the back-style layout, which holds a title and an
 * icon.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lansalio.fluenz.R;

public class MenuItemCollapsibleBack extends MenuItemCollapsible {

    public MenuItemCollapsibleBack(Context context) {
        super(context);
    }

    public MenuItemCollapsibleBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItemCollapsibleBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base constructors. super must come first because it creates
     * collapsibleItemTop, which this method inflates into and searches. No click listener is set
     * here, so a tap never reaches the status-change listener.
     */
    @Override
    public void initializeView() {
        super.initializeView();

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflator = (LayoutInflater)getContext().getSystemService(inflater);
        layoutInflator.inflate(R.layout.menu_item_collapsible_top_back, collapsibleItemTop, true);

        collapsibleTitle = (TextView)collapsibleItemTop.findViewById(R.id.menu_item_collapsable_back_title);
        collapsibleIcon = collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_icon);
    }
}
