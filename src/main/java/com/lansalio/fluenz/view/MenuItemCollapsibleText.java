/*
 * Builds a collapsible menu row with a title, an arrow icon and a body text. initializeView
 * inflates the title-arrow layout into collapsibleItemTop and the text layout into
 * collapsibleView. It also makes the whole top row report expand or collapse to the status
 * listener. setMenuItem then styles the row as active or inactive, rotates the arrow to match the
 * expanded flag, and shows the first sub item's title.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;

public class MenuItemCollapsibleText extends MenuItemCollapsible{
	
	TextView innerText;
	OnClickListener innerTextClickListener;
	
	public MenuItemCollapsibleText(Context context) {
		super(context);
	}

	public MenuItemCollapsibleText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuItemCollapsibleText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		
		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.menu_item_collapsible_top_title_arrow, collapsibleItemTop, true);
		collapsibleTitle = (TextView) collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_title);
		collapsibleIcon = collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_icon);
		
		// Here the whole top row, not just the icon, handles the tap. The handler only reports the
		// request; the listener must change the expanded state.
		collapsibleItemTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!getMenuItem().isExpanded())
				{
					if (onCollapsibleStatusChangeListener != null) {
						onCollapsibleStatusChangeListener.onItemExpanded(MenuItemCollapsibleText.this);
					}
				}
				else {
					if (onCollapsibleStatusChangeListener != null) {
						onCollapsibleStatusChangeListener.onItemCollapsed(MenuItemCollapsibleText.this);
					}
				}
			}
		 });
	
		linf.inflate(R.layout.menu_item_collapsible_bottom_text, collapsibleView, true);
		innerText = (TextView) collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_text);
	}
	
	public void setInnerTextClickListener(OnClickListener innerTextClickListener) {
		this.innerTextClickListener = innerTextClickListener;
	}
	
	public void setInnertext(String innerTextCopy) {
		innerText.setText(innerTextCopy);
	}
	
	@Override
	public void setMenuItem(MenuItem menuItem) {
		super.setMenuItem(menuItem);
		
		// An inactive item gets grey text, the inactive arrow, and a non-clickable row, so the
		// expand handler cannot fire. Rotation is synced only for active items, because rows are
		// re-bound with new items.
		if(menuItem.isActive()) {
			this.collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_activated));
			((ImageView) this.collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow));
			this.collapsibleItemTop.setClickable(true);
			
			if(menuItem.isExpanded()) {
				expandCollapsibleIconRotation();
			} else {
				resetCollapsibleIconRotation();
			}
			
		} else {
			this.collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_deactivated));
			((ImageView) this.collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow_inactive));
			this.collapsibleItemTop.setClickable(false);
			
		}
		
		if (getMenuItem().getSubItems().size() != 0) {
			
			MenuSubItem subItem = getMenuItem().getSubItems().get(0);
			setInnertext(subItem.getTitle());
			innerText.setTag(subItem);
		}
		
		// The stored listener is applied only here, so setInnerTextClickListener must be called
		// before setMenuItem. If it is null, a listener set on an earlier bind stays on innerText.
		if(innerTextClickListener != null) {
			innerText.setOnClickListener(innerTextClickListener);
		}
	}

}
