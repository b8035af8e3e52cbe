/*
 * Renders a collapsible menu entry whose body is a horizontally scrolling strip of level tiles.
 * initializeView inflates the header and scroller layouts and wires the header tap. Expanding
 * rebuilds the tiles from the menu item's sub-items and then calls onItemExpanded, while
 * collapsing only calls onItemCollapsed. Each tile is styled as one of three kinds: an index tile
 * showing a language image, an active level, or a locked level. All tiles share one click listener
 * that is read while building, so setScrollerViewsOnClickListener must come before
 * populateLevelsList for the tiles to respond.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;

import java.util.ArrayList;

public class MenuItemCollapsibleScrollableLevels extends MenuItemCollapsible {
	HorizontalScrollView levelsScroller;
	LinearLayout levelsList;
	/**
	 * Shared by every tile; the handler identifies a tile by its tag, which carries the tile's
	 * MenuSubItem.
	 */
	private OnClickListener scrollerViewsOnClickListener;
	public MenuItemCollapsibleScrollableLevels(Context context) {
		super(context);
	}	
	
	
	public MenuItemCollapsibleScrollableLevels(Context context, AttributeSet attrs){
		super(context,attrs);
	}
    public MenuItemCollapsibleScrollableLevels(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs,defStyle);
    }


	/**
	 * The null check covers calls made before initializeView has assigned levelsList.
	 */
	public void clearLevelsList(){
		if(levelsList != null){
			levelsList.removeAllViews();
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
				// Tiles are rebuilt on each expand so they reflect the current sub-items and trial
				// state; the expanded flag is not changed here.
				if(!getMenuItem().isExpanded()){
					populateLevelsList();
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemExpanded(MenuItemCollapsibleScrollableLevels.this);
				}else{
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemCollapsed(MenuItemCollapsibleScrollableLevels.this);
				}
			}
		});
		
		inflater.inflate(R.layout.menu_item_collapsible_bottom_scroller_level, collapsibleView, true);
		
		levelsScroller = (HorizontalScrollView) collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_scroller);
		levelsList = (LinearLayout) levelsScroller.findViewById(R.id.menu_item_collapsable_bottom_scroller_list);
		// An empty listener makes the strip clickable, so taps between tiles are consumed here
		// instead of passing to the views behind it.
		levelsList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	public void populateLevelsList(){
		
		// Clearing first keeps repeated expands from appending a second copy of every tile.
		clearLevelsList();

		ArrayList<MenuSubItem> levels = menuItem.getSubItems();
		
		if(levels != null && levels.size() > 0 ){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			

			for(MenuSubItem level : levels){
				
				// With attachToRoot false the tile gets layout params suited to the strip; addView
				// at the end of the loop attaches it after styling.
				View levelView = inflater.inflate(R.layout.level_number, levelsList, false);
				levelView.setTag(level);
				
				TextView txtLevelNumber = (TextView) levelView.findViewById(R.id.level_number);
				View imgLockedLevel = levelView.findViewById(R.id.lockedIcon);
				View imgIsTrial = levelView.findViewById(R.id.tryIcon);
				txtLevelNumber.setText(level.getTitle());
				
				levelView.setOnClickListener(scrollerViewsOnClickListener);

				DLog.d("TRACK", "is a index?: " + level.getId());
				// A sub-item whose id is "_index_" is drawn as an index tile, not as a level; its
				// language id must resolve through LanguageDescription.valueOf, which supplies the
				// background image.
				if(level.getId().equals("_index_")) {
					// Render a special index menu item
					DLog.d("TRACK", "is a index of: " + level.getLanguageFluenzId());
					LanguageDescription languageDescription = LanguageDescription.valueOf(level.getLanguageFluenzId());
					
					txtLevelNumber.setTextColor(getResources().getColor(R.color.white));
					
					// Handle the main image view
					View imageView = levelView.findViewById(R.id.index_image_overlay);
					// The overlay and the language image replace the numbered look; in this branch
					// the locked icon and the tile background keep their layout defaults.
					imageView.setVisibility(View.VISIBLE);
					
					imageView = levelView.findViewById(R.id.index_image);
					imageView.setBackgroundResource(languageDescription.getImageResid());
					
					// The trial icon should be invisible
					imgIsTrial.setVisibility(View.INVISIBLE);
				} else if(level.isActive()){
					txtLevelNumber.setTextColor(getResources().getColor(R.color.menu_collapsible_item_text_activated));
					levelView.setBackgroundResource(R.drawable.border_level_number_activated);
					imgLockedLevel.setVisibility(View.INVISIBLE);
					
					// Check if the level is in trial and if the trial is enabled
					if(level.getTrial() != null && level.getTrial() && DApplication.getInstance().isTrialsActive())
						imgIsTrial.setVisibility(View.VISIBLE);
				}
				else{
					// Inactive levels are greyed out, show the lock, and never show the trial
					// badge.
					txtLevelNumber.setTextColor(getResources().getColor(R.color.menu_collapsible_item_text_deactivated));
					levelView.setBackgroundResource(R.drawable.border_level_number_deactivated);
					imgLockedLevel.setVisibility(View.VISIBLE);
					imgIsTrial.setVisibility(View.INVISIBLE);
				}
				levelsList.addView(levelView);
			}
		}
		
	}

	@Override
	public void setMenuItem(MenuItem menuItem) {
		super.setMenuItem(menuItem);

		// The header's look depends only on the menu item's own active flag; an inactive header is
		// made unclickable so it cannot expand.
		if(menuItem.isActive()){
			collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_activated));
			((ImageView) collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow));
			collapsibleItemTop.setClickable(true);
		}
		else{
			collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.menu_collapsible_item_text_deactivated));
			((ImageView) collapsibleIcon).setImageDrawable(getResources().getDrawable(R.drawable.table_cell_arrow_inactive));
			collapsibleItemTop.setClickable(false);
		}
	}
	
	public void setScrollerViewsOnClickListener(OnClickListener subMenuItemClickListener){
		this.scrollerViewsOnClickListener = subMenuItemClickListener;
	}


}
