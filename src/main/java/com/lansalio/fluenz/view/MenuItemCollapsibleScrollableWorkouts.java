/*
 * Renders a collapsible menu entry whose body is a horizontal strip of workout cards, each a title
 * over a thumbnail photo. A header tap on a collapsed item rebuilds the cards from the menu item's
 * sub-items. Collapsing clears the cards only after the superclass's collapse animation has run,
 * so no cards are held while the item is closed. Each thumbnail uses a per-user local folder when
 * the asset exists there, and loading waits until the photo has been laid out with a real size.
 */
package com.lansalio.fluenz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;

import java.io.File;
import java.util.ArrayList;

public class MenuItemCollapsibleScrollableWorkouts extends MenuItemCollapsible {
	HorizontalScrollView workoutsScroller;
	LinearLayout workoutsList;
	private OnClickListener scrollerViewsOnClickListener;
	public MenuItemCollapsibleScrollableWorkouts(Context context) {
		super(context);
	}
	
	public MenuItemCollapsibleScrollableWorkouts(Context context, AttributeSet attrs){
		super(context,attrs);
	}
    public MenuItemCollapsibleScrollableWorkouts(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs,defStyle);
    }

	/**
	 * The null check covers use before initializeView; the child-count check skips removal when no
	 * cards were added.
	 */
	public void clearWorkoutsList(){
		if(workoutsList != null){
			if(workoutsList.getChildCount() > 0){
				workoutsList.removeAllViews();
			}
		}
	}

	@Override
	public void collapseView(final Command<Void> afterAnimationCommand) {
		// The caller's command is wrapped so that the cards are removed once the animation ends
		// and the caller's own step runs after that; with a null command the wrapper only clears.
		super.collapseView(new Command<Void>(){
			@Override
			public void execute(Void param) {
				clearWorkoutsList();
				if(afterAnimationCommand != null){
					afterAnimationCommand.execute(param);
				}
			}
		});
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
				if(!getMenuItem().isExpanded()){
					populateLevelsList();
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemExpanded(MenuItemCollapsibleScrollableWorkouts.this);
				}else{
					if(onCollapsibleStatusChangeListener != null) onCollapsibleStatusChangeListener.onItemCollapsed(MenuItemCollapsibleScrollableWorkouts.this);
				}
			}
		});
		
		inflater.inflate(R.layout.menu_item_collapsible_bottom_scroller_workout, collapsibleView, true);
		
		workoutsScroller = (HorizontalScrollView) collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_scroller);
		workoutsList = (LinearLayout) workoutsScroller.findViewById(R.id.menu_item_collapsable_bottom_scroller_list);
		workoutsList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		
		// The title colour is set once here; this class does not override setMenuItem, so the
		// header is not recoloured per item.
		collapsibleTitle.setTextColor(getContext().getResources().getColor(R.color.drill_controller_menu_workout_menu_item_title_text));
	}

	
	@SuppressLint("NewApi")
	public void populateLevelsList(){
		
		clearWorkoutsList();

		ArrayList<MenuSubItem> levels = menuItem.getSubItems();
		
		if(levels != null && levels.size() > 0 ){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			

			for(MenuSubItem level : levels){
				
				View workoutView = inflater.inflate(R.layout.photo_title, workoutsList, false);
				workoutView.setTag(level);
				
				TextView txtLevelNumber = (TextView) workoutView.findViewById(R.id.photo_title_title);
				final PhotoView photoLevel = (PhotoView) workoutView.findViewById(R.id.photo_title_photo);
				txtLevelNumber.setText(level.getTitle());
				
				// The folder is the user id and the current level id joined by the platform
				// separator; for example, user 42 and level L3 give 42/L3 on Android.
				String userThumbFilePath = Preferences.getInstance(getContext()).getUserInfo().getId() + File.separator
						+ UserSessionData.getInstance().getLevelFluenzId();
				// The local folder is set only when the thumbnail file is present there;
				// setImageURL runs in both cases.
				if(AssetFileSystem.existsAsset(getContext(), userThumbFilePath, level.getThumbnail())){
					photoLevel.setImageLocalDir(userThumbFilePath);
				}
				photoLevel.setImageURL(getContext(), level.getThumbnail(), false);
				// Loading is deferred to a global layout pass, because the photo reports zero
				// height or width until it has been measured.
				photoLevel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(photoLevel.getHeight() > 0 && photoLevel.getWidth() > 0){
							// The cast requires the photo's parent in photo_title to be a
							// RelativeLayout; copying the measured size into the params fixes the
							// view's dimensions before the image loads.
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoLevel.getLayoutParams();
							lp.height = photoLevel.getHeight();
							lp.width = photoLevel.getWidth();
							photoLevel.setLayoutParams(lp);
							photoLevel.loadImage(getContext());
							// Removing the listener makes the load run once per card.
							// removeOnGlobalLayoutListener needs API 16, which the NewApi
							// suppression on this method covers.
							photoLevel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
				
				// Every card shares this listener, which must already be set; the card's tag gives
				// the handler its MenuSubItem.
				workoutView.setOnClickListener(scrollerViewsOnClickListener);
				workoutsList.addView(workoutView);
			}
		}
		
	}


	public void setScrollerViewsOnClickListener(OnClickListener subMenuItemClickListener){
		this.scrollerViewsOnClickListener = subMenuItemClickListener;
	}


}
