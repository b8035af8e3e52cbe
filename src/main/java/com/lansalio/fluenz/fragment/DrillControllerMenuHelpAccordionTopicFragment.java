/*
 * Shows a help topic as a list of collapsible entries, one for each item of an accordion topic
 * parser. When an entry expands, the previously opened entry collapses. setHelpTopicParser must
 * run before onCreateView: it builds the menu items the adapter is created from, and it finds the
 * entry matching the current drill's type. onStart then selects that entry and clicks it once the
 * first layout has finished. The top bar is grown by the status-bar inset each time window insets
 * are applied.
 */
package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.adapter.MenuItemArrayAdapter;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.parser.HelpAccordeonTopicItemParser;
import com.lansalio.fluenz.parser.HelpAccordeonTopicParser;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.view.MenuItemCollapsible;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DrillControllerMenuHelpAccordionTopicFragment extends DrillControllerMenuFragment {

	private HelpAccordeonTopicParser mHelpTopicParser;
	private ArrayList<MenuItem> mHelpTopicItems;
	private MenuItem openedCollapsible;
	/**
	 * Index of the entry whose key matches the current drill type, ignoring case. It stays -1 when
	 * no key matches, and onStart then skips the auto-selection.
	 */
	private int mCurrentWorkoutPosition = -1;
	private MenuItemArrayAdapter mHelpTopicAdapter;
	private View mHelpTopicView;
	private TextView mHelpTopicTitle;
	private View mHelpBackButton;
	private ListView mHelpTopicList;
	
	/**
	 * Keeps expansion to one entry at a time. Any other expanded visible row collapses first; then
	 * the tapped row expands and the list scrolls it to the top.
	 */
	private MenuItemCollapsible.onCollapsibleStatusChange onCollapsibleStatusChangeListener = new MenuItemCollapsible.onCollapsibleStatusChange() {
		
		@Override
		public void onItemExpanded(MenuItemCollapsible item) {
			final MenuItem menuItem = item.getMenuItem();
			int firstPosition = mHelpTopicList.getFirstVisiblePosition();
			int lastPosition = mHelpTopicList.getLastVisiblePosition();
			int newMenuItemPosition = 0;
			MenuItemCollapsible itemToCollapse = null;
			MenuItemCollapsible itemToExpand = null;
			// Scans only the rows that are laid out. getChildAt takes a child index, so i -
			// firstPosition maps an adapter position to a child; for example, position 7 with
			// first visible 5 is child 2. If several other visible rows are expanded, the last one
			// found is collapsed.
			for (int i = firstPosition; i <= lastPosition; i++) {
				MenuItemCollapsible v = (MenuItemCollapsible) mHelpTopicList.getChildAt(i - firstPosition);
				if(v.getMenuItem().getId().compareToIgnoreCase(menuItem.getId()) != 0 && v.getMenuItem().isExpanded()) {
					itemToCollapse = v;
				} else if(v.getMenuItem().getId().compareToIgnoreCase(menuItem.getId()) == 0) {
					newMenuItemPosition = i;
    				itemToExpand = v;
				}
			}
			
			// openedCollapsible is tracked even when its row has scrolled off screen, so its model
			// flag is reset here even when no visible view could be collapsed.
			if(openedCollapsible != null && menuItem.getId().compareToIgnoreCase(openedCollapsible.getId()) != 0) {
				openedCollapsible.setExpanded(false);
			}
			openedCollapsible = menuItem;
			final int newMenuItemPositionAux = newMenuItemPosition;	
			

			// The expand runs in the collapse's completion callback, so the two animations play in
			// sequence, and the scroll runs after the expand finishes. For example, with row 2
			// open and row 5 tapped, row 2 collapses, then row 5 expands, then position 5 scrolls
			// to the top.
			if(itemToCollapse != null) {
				final MenuItemCollapsible itemToExpandAux = itemToExpand;
				itemToCollapse.collapseView(new Command<Void>() {
					@Override
					public void execute(Void parameter) {
		                Command<Void> command = new Command<Void>() {
		                    @Override
		                    public void execute(Void parameter2) {
		        				mHelpTopicList.smoothScrollToPositionFromTop(newMenuItemPositionAux, 0);
		                    }
						};
	
						if(itemToExpandAux != null) {
		                	itemToExpandAux.expandView(command);
						}
					}
				});
			} else {
				// No visible row needs collapsing, so the tapped row expands at once. If the
				// tapped row is not among the visible children, itemToExpand is null and nothing
				// expands or scrolls.
				Command<Void> command = new Command<Void>() {
                    @Override
                    public void execute(Void parameter) {
        				mHelpTopicList.smoothScrollToPositionFromTop(newMenuItemPositionAux, 0);
                    }
				};

				if(itemToExpand != null) {
					itemToExpand.expandView(command);
				}
			}
		}
		
		@Override
		public void onItemCollapsed(MenuItemCollapsible item) {
			// A collapse needs no follow-up step, so no completion callback is passed.
			item.collapseView(null);
		}
	};

	public ArrayList<MenuItem> getHelpTopicItems() {
		return mHelpTopicItems;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHelpTopicView = inflater.inflate(R.layout.fragment_drill_controller_menu_help_accordeon, container, false);
		
		// For a finishing activity the bare layout is returned without lookups or listeners. The
		// view fields then stay null, which onStart checks for.
		if(getActivity().isFinishing()) {
			return mHelpTopicView;
		}
		
		mHelpBackButton = mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_back);
		mHelpTopicTitle		= (TextView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_title);
		mHelpTopicList		= (ListView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_list);
		
		// An empty click handler makes the root view consume taps, so they do not fall through to
		// views behind it.
		mHelpTopicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Nothing
			}
		});
		
		mHelpBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		});
		
		// The title and list are filled only if setHelpTopicParser has already supplied a parser
		// and items; otherwise the list stays empty.
		if(mHelpTopicParser != null) {
			mHelpTopicTitle.setText(mHelpTopicParser.getName());
			mHelpTopicAdapter = new MenuItemArrayAdapter(getActivity(), R.layout.fragment_drill_controller_menu_help_dictionary_item, mHelpTopicItems);
			mHelpTopicAdapter.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);
			mHelpTopicList.setAdapter(mHelpTopicAdapter);
			mHelpTopicAdapter.notifyDataSetChanged();
		}
		
		final View mTopBar = (View) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu);
		// Each time insets are dispatched to the root, the top bar is resized to cover the status
		// bar.
		ViewCompat.setOnApplyWindowInsetsListener(mHelpTopicView, new OnApplyWindowInsetsListener() {

			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
				return setTopInsetHeight(DrillControllerMenuHelpAccordionTopicFragment.this, mTopBar, v, windowInsets);
			}
		});
		
		// Posting defers the insets request until the view is attached, so the listener above
		// actually receives insets.
		mHelpTopicView.post(new Runnable() {
		    @Override
		    public void run() {
		    	requestApplyInsets(DrillControllerMenuHelpAccordionTopicFragment.this);
		    }
		});

		return mHelpTopicView;
	}	

	@Override
	public void cleanUI() {
		//Nothing
	}	
	
	/**
	 * Sets the top bar height to 40dp plus the status-bar inset. For example, at density 2.0 with
	 * a 48px status bar the height is 80 + 48 = 128px. Nothing changes if the bar has no layout
	 * params yet. The insets are returned unchanged, so other views still receive them.
	 */
	public static WindowInsetsCompat setTopInsetHeight(DrillControllerMenuHelpAccordionTopicFragment fragment, View topBar, View view, WindowInsetsCompat windowInsets) {
		Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
		ViewGroup.LayoutParams topBarParams = topBar.getLayoutParams();
		
		if(topBarParams != null) {
			float height = 40 * (fragment.getResources().getDisplayMetrics().density); 
			
			topBarParams.height = (int) height + statusBars.top;
			topBar.setLayoutParams(topBarParams);
		}
				
		return windowInsets;
	}

	public static void requestApplyInsets(DrillControllerMenuHelpAccordionTopicFragment fragment) {
		ViewCompat.requestApplyInsets(fragment.mHelpTopicView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Report.navigation(this.getClass().getSimpleName());
	}

	@Override
	@SuppressLint("NewApi")
	public void onStart() {
		super.onStart();
		
		// Null when onCreateView returned early because the activity was finishing.
		if(mHelpTopicList == null) {
			return;
		}
		
		// Waits for the first global layout so the list has rows. The listener removes itself, so
		// it runs once per onStart.
		mHelpTopicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// setSelection puts the current drill's entry at the top of the list.
				if (mHelpTopicList != null && mCurrentWorkoutPosition >= 0) {
					mHelpTopicList.setSelection(mCurrentWorkoutPosition);
				}
				
				mHelpTopicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// The click is posted so it runs after the layout caused by setSelection.
				// Subtracting the first visible position turns the adapter index into the child
				// index of that row.
				mHelpTopicList.post(new Runnable() {

					@Override
					public void run() {
						if (mHelpTopicList != null && mCurrentWorkoutPosition >= 0) {
							int position = mCurrentWorkoutPosition - mHelpTopicList.getFirstVisiblePosition();
							
							mHelpTopicList.getChildAt(position).performClick();

						}
					}
				});
			}
		});
	}	
	
	/**
	 * Builds one MenuItem per parser item, in the map's insertion order. Each item gets a single
	 * sub-item whose text joins its hints with blank lines; for example, hints A, B, C give
	 * "A\n\nB\n\nC", and an empty hint list gives "". SessionDrillsData must hold a current drill,
	 * because its type is compared with every key.
	 */
	public void setHelpTopicParser(HelpAccordeonTopicParser helpTopicParser) {
		this.mHelpTopicParser = helpTopicParser;
		
		LinkedHashMap<String, HelpAccordeonTopicItemParser> items = mHelpTopicParser.getItems();
		mHelpTopicItems = new ArrayList<MenuItem>();
		Iterator<String> iterator = items.keySet().iterator();
		DrillParser currentDrill = SessionDrillsData.getInstance().getCurrentDrill();
		int i =0;
		while(iterator.hasNext()) { 
			String key = iterator.next();
			HelpAccordeonTopicItemParser item = items.get(key);
			MenuItem menu = new MenuItem(key, item.getName(), MenuItem.MENU_ITEM_TYPE.HELP_ACCORDEON);
			
			ArrayList<String> hints = item.getText().getHints();
			String text = "";
			for(int index = 0; index < hints.size(); index++) {
				text += hints.get(index);
				if(index < hints.size() - 1) {
					text += "\n\n";
				}
			}
			menu.addMenuSubItem(new MenuSubItem(key, text));
			mHelpTopicItems.add(menu);
			// Keys differing only in case can both match; the last matching index is kept.
			if(key.compareToIgnoreCase(currentDrill.getType()) == 0) {
				mCurrentWorkoutPosition = i;
			}
			i++;
		}
	}
}
