/*
 * Renders a collapsible menu entry whose body is a vertical list of session rows, each with a
 * title and an uninstall text. initializeView inflates the header and list layouts and wires the
 * header tap. Tapping a collapsed item rebuilds the rows from the menu item's sub-items before
 * reporting onItemExpanded; tapping an expanded item only reports onItemCollapsed. setMenuItem
 * recolours and enables the header from the item's active flag. The two row listeners are read
 * while rows are built, so they must be set before populateSessionsList runs to reach the new
 * rows.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;

import java.util.ArrayList;

public class MenuItemCollapsibleLinearSessions extends MenuItemCollapsible {
	LinearLayout sessionsList;
	/**
	 * Shared by every session title, so the handler tells rows apart only through the clicked
	 * view's tag, which holds its MenuSubItem.
	 */
	private OnClickListener subMenuItemClickListener;
	private OnClickListener subMenuItemUninstallClickListener;
	public MenuItemCollapsibleLinearSessions(Context context) {
		super(context);
	}
	
	public MenuItemCollapsibleLinearSessions(Context context, AttributeSet attrs){
		super(context,attrs);
	}
    public MenuItemCollapsibleLinearSessions(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs,defStyle);
    }

	/**
	 * The null check covers calls made before initializeView has assigned sessionsList.
	 */
	public void clearSessionsList(){
		if(sessionsList != null){
			sessionsList.removeAllViews();
		}
	}


	@Override
	public void initializeView() {
		super.initializeView();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.menu_item_collapsible_top_title_arrow, collapsibleItemTop,true);
		
		collapsibleTitle = (TextView) collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_title);
		collapsibleIcon = collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_icon);
		
		collapsibleItemTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are rebuilt on every expand so they match the current sub-items; this
				// handler never changes the expanded flag itself.
				if(!getMenuItem().isExpanded()){
					populateSessionsList();
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemExpanded(MenuItemCollapsibleLinearSessions.this);
				}else{
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemCollapsed(MenuItemCollapsibleLinearSessions.this);
				}
			}
		});
		
		inflater.inflate(R.layout.menu_item_collapsible_bottom_vertical_list, collapsibleView, true);
		
		sessionsList = (LinearLayout) collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_list);
		// An empty listener makes the list clickable, so taps on its blank area are consumed here
		// instead of reaching the views behind it.
		sessionsList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	public void populateSessionsList(){
		
		// Clearing first keeps repeated expands from stacking duplicate rows.
		clearSessionsList();

		ArrayList<MenuSubItem> sessions = menuItem.getSubItems();
		
		if(sessions != null && sessions.size() > 0 ){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			

			for(MenuSubItem session : sessions){
			
				// With attachToRoot false the row gets layout params suited to the list but is not
				// added yet; addView below adds it once it is filled in.
				View sessionRow = inflater.inflate(R.layout.session_downloaded_view, sessionsList, false);
				sessionRow.setTag(session);
				
				TextView sessionTitle = (TextView) sessionRow.findViewById(R.id.session_downloaded_title);
				sessionTitle.setText(session.getTitle());
				// The session is tagged on the row, the title and the uninstall view, so whichever
				// view a listener receives, getTag returns the same sub-item.
				sessionTitle.setTag(session);
				
				TextView uninstallTextView = (TextView) sessionRow.findViewById(R.id.session_downloaded_uninstall);
				uninstallTextView.setTag(session);
				
				sessionTitle.setOnClickListener(subMenuItemClickListener);
				uninstallTextView.setOnClickListener(subMenuItemUninstallClickListener);
				sessionsList.addView(sessionRow);
			}
		}
	}

	@Override
	public void setMenuItem(MenuItem menuItem) {
		super.setMenuItem(menuItem);

		if(menuItem.isActive()){
			collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_activated));
			((ImageView) collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow));
			collapsibleItemTop.setClickable(true);
			resetCollapsibleIconRotation();
		}
		else{
			collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_deactivated));
			((ImageView) collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow_inactive));
			// setClickable(false) stops the header's click listener from firing, so an inactive
			// item cannot be expanded by a tap.
			collapsibleItemTop.setClickable(false);
		}
	}
	
	public void setSubMenuItemClickListener(OnClickListener subMenuItemClickListener){
		this.subMenuItemClickListener = subMenuItemClickListener;
	}

	public void setSubMenuItemUninstallListener(OnClickListener subMenuItemUninstallClickListener){
		this.subMenuItemUninstallClickListener = subMenuItemUninstallClickListener;
	}
	
}
