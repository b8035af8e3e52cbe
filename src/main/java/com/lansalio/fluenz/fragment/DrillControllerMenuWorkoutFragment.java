/*
 * Builds the workout menu for the current session: each drill is looked up in the drill
 * configurations, the drills are grouped into one collapsible item per configuration type, and the
 * items are sorted by a fixed category order. The grouping runs in a background task started from
 * onStart, and its result replaces the contents of the list the adapter already holds. An expand
 * listener lets one row close before another opens and scrolls the list afterwards. Window insets
 * set the top bar's height below the system bars.
 */
package com.lansalio.fluenz.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.MenuItemArrayAdapter;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.view.MenuItemCollapsible;
import com.lansalio.fluenz.view.MenuItemCollapsibleScrollableWorkouts;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class DrillControllerMenuWorkoutFragment extends DrillControllerMenuFragment {

	private static String GA_SCREEN_NAME;
	
	/**
	 * The declaration order is the sort rank: VIDEO sorts first and READ last, and a title that
	 * matches no constant is ranked as READ.
	 */
	public enum WORKOUT_ORDER {
		VIDEO, LISTEN, WRITE, TALK, READ;
	}
	
	private View mMenuWorkoutView;

	private ListView mWorkoutList;
	/**
	 * The adapter is built over this same list instance, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<MenuItem> mWorkoutItems = new ArrayList<MenuItem>();
	private MenuItemArrayAdapter mAdapter;
	/**
	 * The item that was last expanded, kept so its expanded flag can be cleared when a different
	 * item is opened.
	 */
	private MenuItem openedCollapsible;
	private View mWorkoutDoneButton;	
	
	public class HelpMenuUIRefreshTask extends AsyncTask<Context, Void, ArrayList<MenuItem>>{

		private HelpMenuUIRefreshTask() {}

		@Override
		public ArrayList<MenuItem> doInBackground(Context... params) {
			ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
			// Drill types are keys into the configuration map, and each configuration's own type
			// names the menu category.
			LinkedHashMap<String, DrillConfigurationParser> drillConfigurationParser = SessionDrillsData.getInstance().getDrillConfigurationsParser();
			ArrayList<DrillParser> sessionDrills = SessionDrillsData.getInstance().getSessionDrillsData().getDrills();
			
			// Maps a category to the item already created for it. For drills whose categories are
			// Talk, Video, Talk, this gives a Talk item with two sub-items and a Video item with
			// one, in that first-seen order.
			LinkedHashMap<String, MenuItem> menuItemsCategory = new LinkedHashMap<String, MenuItem>();
			
			for (DrillParser sessionDrill : sessionDrills) {
				String drillId = sessionDrill.getType();
				DrillConfigurationParser drillConfig = drillConfigurationParser.get(drillId);
				
				MenuItem menuItem = menuItemsCategory.get(drillConfig.getType());
				if (menuItem != null) {
					MenuSubItem menuSubItem = new MenuSubItem(drillId, drillConfig.getTitle(), drillConfig.getBackgroundThumbnail());
					menuItem.addMenuSubItem(menuSubItem);
				} else {
					// Id and title are both the category type, and the comparator later matches
					// that title against the enum names.
					menuItem = new MenuItem(drillConfig.getType(), drillConfig.getType(), MenuItem.MENU_ITEM_TYPE.WORKOUT);
					MenuSubItem menuSubItem = new MenuSubItem(drillId, drillConfig.getTitle(), drillConfig.getBackgroundThumbnail());
					menuItem.addMenuSubItem(menuSubItem);
					menuItemsCategory.put(drillConfig.getType(), menuItem);
					menuItems.add(menuItem);
				}
			}
				
			// Collections.sort is stable, so items of equal rank keep their first-seen order. For
			// example, Talk and Video become Video (rank 0) then Talk (rank 3).
			Collections.sort(menuItems, new Comparator<MenuItem>() {

				@Override
				public int compare(MenuItem lhs, MenuItem rhs) {
					WORKOUT_ORDER lhsOrdinal = getMenuItemOrderEnum(lhs);
					WORKOUT_ORDER rhsOrdinal = getMenuItemOrderEnum(rhs);
					
					if(lhsOrdinal.ordinal() < rhsOrdinal.ordinal())
						return -1;
					else if(lhsOrdinal.ordinal() == rhsOrdinal.ordinal())
						return 0;
					else
						return 1;
				}            
	        });  
			
			return menuItems;
		}
		
		@Override
		public void onPostExecute(ArrayList<MenuItem> result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the main thread, so the list and adapter are only touched
			// there.
			updateWorkoutMenuUI(result);
		}
	}
	
	/**
	 * Matches the title against the enum names ignoring case, so "video" gives VIDEO. Anything
	 * unmatched, including "read", falls through to the READ default.
	 */
	private WORKOUT_ORDER getMenuItemOrderEnum(MenuItem rhs) {
		WORKOUT_ORDER menuItemOrder = WORKOUT_ORDER.READ; // Default
		if (rhs.getTitle().compareToIgnoreCase(WORKOUT_ORDER.VIDEO.name()) == 0) {
			menuItemOrder = WORKOUT_ORDER.VIDEO;
		} else if (rhs.getTitle().compareToIgnoreCase(WORKOUT_ORDER.TALK.name()) == 0) {
			menuItemOrder = WORKOUT_ORDER.TALK;
		} else if (rhs.getTitle().compareToIgnoreCase(WORKOUT_ORDER.READ.name()) == 0) {
			menuItemOrder = WORKOUT_ORDER.READ;
		} else if (rhs.getTitle().compareToIgnoreCase(WORKOUT_ORDER.LISTEN.name()) == 0) {
			menuItemOrder = WORKOUT_ORDER.LISTEN;
		} else if (rhs.getTitle().compareToIgnoreCase(WORKOUT_ORDER.WRITE.name()) == 0) {
			menuItemOrder = WORKOUT_ORDER.WRITE;
		}
		
		return menuItemOrder;
	}
	
	private void updateWorkoutMenuUI(ArrayList<MenuItem> menuItems) {
		// Clearing and refilling keeps the adapter's list reference valid.
		mWorkoutItems.clear();
		mWorkoutItems.addAll(menuItems);

		// mWorkoutList and mAdapter stay null if onCreateView returned early for a finishing
		// activity, so notifying is skipped then.
		if(mWorkoutList != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void cleanUI() {
		//clear the workout lists of the expanded items
		int startPos = mWorkoutList.getFirstVisiblePosition();
		int endPos = mWorkoutList.getLastVisiblePosition();
		
		for (int i = 0; i < mWorkoutList.getChildCount(); i++) {
			// A child index plus the first visible position gives the adapter position. Only
			// expanded rows are cast to the scrollable workouts view and have their lists cleared.
			MenuItem menuItem = mWorkoutItems.get(mWorkoutList.getFirstVisiblePosition() + i);
			if(menuItem.isExpanded()) {
				MenuItemCollapsibleScrollableWorkouts customView = (MenuItemCollapsibleScrollableWorkouts) mWorkoutList.getChildAt(i);
				customView.clearWorkoutsList();
			}
		}
	}
	
    /**
     * On expand, the visible rows are scanned for the pressed row and for any other row still
     * expanded. If another row is expanded, that row collapses first, then the pressed row
     * expands, then the list scrolls. Otherwise the pressed row expands and the list scrolls.
     */
    private MenuItemCollapsible.onCollapsibleStatusChange onWorkoutCollapsibleStatusChangeListener = new MenuItemCollapsible.onCollapsibleStatusChange() {
		@Override
		public void onItemExpanded(final MenuItemCollapsible menuItemCollapsiblePressed) {
			
			final MenuItem menuItemPressed = menuItemCollapsiblePressed.getMenuItem();
			MenuItemCollapsible collapsiblePressed = null;
			MenuItemCollapsible collapsibleToConcatenate = null;
			int fistVisiblePos = mWorkoutList.getFirstVisiblePosition();
			int lastVisiblePos = mWorkoutList.getLastVisiblePosition();
			
			final int menuItemPositionAux;
			final MenuItemCollapsible expandingItemAux;
			
			int menuItemPosition = 0;
			
			for (int i = fistVisiblePos; i <= lastVisiblePos; i++) {
				// Child index equals position minus first visible position, e.g. first visible 3
				// and position 5 gives child 2.
				MenuItemCollapsible menuItemCollapsible = (MenuItemCollapsible) mWorkoutList.getChildAt(i-fistVisiblePos);
				
				if(menuItemCollapsible.getMenuItem().getId().compareToIgnoreCase(menuItemPressed.getId()) != 0 && menuItemCollapsible.getMenuItem().isExpanded()) {
					collapsibleToConcatenate = menuItemCollapsible;					
				} else if (menuItemCollapsible.getMenuItem().getId().compareToIgnoreCase(menuItemPressed.getId()) == 0) {					
					collapsiblePressed = menuItemCollapsible;
					// If the pressed row is not visible, collapsiblePressed stays null and
					// menuItemPosition stays 0.
					menuItemPosition = i;
				}
			}
			
			// Ids are compared ignoring case, so pressing the already-open item keeps its flag.
			if(openedCollapsible != null && menuItemPressed.getId().compareToIgnoreCase(openedCollapsible.getId()) != 0) {
				openedCollapsible.setExpanded(false);
			}
			
			openedCollapsible = menuItemPressed;
			
			if(collapsibleToConcatenate != null) {
				
				// Final copies are needed for capture by the anonymous commands below.
				expandingItemAux = collapsiblePressed;
				menuItemPositionAux = menuItemPosition;
				Command<Void> scrollAfterExpand = new Command<Void>() {
					@Override
					public void execute(Void t) {
						mWorkoutList.smoothScrollToPositionFromTop(menuItemPositionAux, 0);
					}
				};
				
				Command<Void> collapseComplete = new Command<Void>() {
					@Override
					public void execute(Void t) {
						if(expandingItemAux != null)
							expandingItemAux.expandView(scrollAfterExpand);
					}
				};
					
				// The commands are chained through the callbacks: collapseComplete starts the
				// expansion and hands it scrollAfterExpand, so scrolling is requested last.
				collapsibleToConcatenate.collapseView(collapseComplete);
			} else {
				menuItemPositionAux = menuItemPosition;
				Command<Void> scrollAfterExpand = new Command<Void>() {
					@Override
					public void execute(Void t) {						
						mWorkoutList.smoothScrollToPositionFromTop(menuItemPositionAux, 0);
					}
				};
				
				// Nothing expands when the pressed row was not found among the visible children.
				if(collapsiblePressed != null)
					collapsiblePressed.expandView(scrollAfterExpand);
			}
		}

		@Override
		public void onItemCollapsed(final MenuItemCollapsible menuItemCollapsiblePressed) {
			// Passing null means nothing follows the collapse.
			menuItemCollapsiblePressed.collapseView(null);			
		}

    };

	/**
	 * Posted on the menu view from onCreateView.
	 * 
	 * @param fragment 
	 */
	public static void resetMenuWorkoutView(DrillControllerMenuWorkoutFragment fragment) {
		// Requesting insets makes the insets listener set in onCreateView run again.
		ViewCompat.requestApplyInsets(fragment.mMenuWorkoutView);		
	}
	
	/**
	 * Sets the target's height to 40dp plus the inset's top value.
	 */
	public static WindowInsetsCompat applyWindowInsetsHeight(DrillControllerMenuWorkoutFragment fragment, View target, View targetBottom, WindowInsetsCompat windowInsetsCompat) {
		WindowInsetsCompat defaultPaddings = windowInsetsCompat;
		// Only the top system-bar inset is used. With density 2.0 and a 48px top inset, the height
		// becomes 80 + 48 = 128px.
		Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
		
		ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
	    if( targetLayoutParams != null) {
	    	targetLayoutParams.height = (int) (40 * fragment.getResources().getDisplayMetrics().density) + systemBars.top;
	    	target.setLayoutParams(targetLayoutParams);
	    }
	    
	    // The insets are returned unchanged, so they are not consumed for child views.
	    return defaultPaddings;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it, because the fragment manager adds the
		// returned view to the container.
		mMenuWorkoutView = inflater.inflate(R.layout.fragment_drill_controller_menu_workout, container, false);
		
		// An early return leaves the list, the adapter and the button listeners unset.
		if (getActivity().isFinishing()) {
			return mMenuWorkoutView;
		}
		
		mWorkoutList = (ListView) mMenuWorkoutView.findViewById(R.id.drill_controller_workout_menu_list);
		mWorkoutDoneButton = mMenuWorkoutView.findViewById(R.id.drill_controller_workout_menu_top_done);
		
		mAdapter = new MenuItemArrayAdapter(getActivity(), R.layout.menu_item_collapsible, mWorkoutItems);
		
		mAdapter.setOnCollapsibleStatusChangeListener(onWorkoutCollapsibleStatusChangeListener);
		// The scroller click listener is read once here, so a listener set after this call never
		// reaches the adapter.
		mAdapter.setScrollerChildViewClickListener(onScrollerChildViewClickListener);
		mWorkoutList.setAdapter(mAdapter);
		
		//does nothing, keeps clicks from getting through to parent
		mMenuWorkoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		mWorkoutDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		});
		
		//show analytics screen event
        GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_workout_menu),
                UserSessionData.getInstance().getLanguageTitle(),
                UserSessionData.getInstance().getLevelTitle(),
                UserSessionData.getInstance().getSessionTitle());
		// The screen name is formatted from the language, level and session titles and stored in a
		// static field shared by all instances.
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);
		
		View menuTop = mMenuWorkoutView.findViewById(R.id.drill_controller_workout_menu_top);
		
		// The insets listener is given the top bar, whose height it adjusts.
		ViewCompat.setOnApplyWindowInsetsListener(mMenuWorkoutView, new DrillControllerMenuWorkoutInsetsListener(this, menuTop));
		
		mMenuWorkoutView.post(new DrillControllerMenuWorkoutRunnable(this));
		
		return mMenuWorkoutView;
	}
	
	/**
	 * Returns the live backing list rather than a copy.
	 */
	public ArrayList<MenuItem> getWorkoutItems() {
		return mWorkoutItems;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Report.navigation(this.getClass().getSimpleName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new task is created on every start because an AsyncTask instance can be executed only
		// once. The menu is therefore rebuilt each time the fragment starts.
		new HelpMenuUIRefreshTask().execute();
	}
	
	/**
	 * Listener for clicks on the child views of the workouts scroller
	 */
	private View.OnClickListener onScrollerChildViewClickListener;
	/**
	 * Must be called before onCreateView for the adapter to receive the listener.
	 */
	public void setOnScrollerChildViewClickListener(View.OnClickListener onScrollerChildViewClickListener) {
		this.onScrollerChildViewClickListener = onScrollerChildViewClickListener;
	}
}
