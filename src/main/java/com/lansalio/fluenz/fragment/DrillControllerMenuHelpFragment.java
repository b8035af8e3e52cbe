package com.lansalio.fluenz.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.MenuItemArrayAdapter;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuItem.MENU_ITEM_TYPE;
import com.lansalio.fluenz.parser.HelpAccordeonTopicParser;
import com.lansalio.fluenz.parser.HelpDictionaryTopicParser;
import com.lansalio.fluenz.parser.HelpParser;
import com.lansalio.fluenz.parser.HelpPlainTopicParser;
import com.lansalio.fluenz.parser.HelpTopicParser;
import com.lansalio.fluenz.parser.HelpTopicParser.HELP_TOPIC_TYPE;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.view.MenuItemCollapsible;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The menu to show the help topics available for the drill
 *
 */
public class DrillControllerMenuHelpFragment extends DrillControllerMenuFragment {

	/** Constant for the google analytics screen */
	private static String GA_SCREEN_NAME;

	/** The ListView to show the help items */
	private ListView mHelpTopicsList;
	/** The view for the help menu button */
	private View mHelpDoneButton;
	/** The main view for this fragment */
	private View mMenuHelpView;
	/** The help items to show in the list */
	private ArrayList<MenuItem> mHelpItems = new ArrayList<MenuItem>();
	/** The adapter of the ListView */
	private MenuItemArrayAdapter mAdapter;

	/**
	 * Constructor - empty
	 */
	public DrillControllerMenuHelpFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mMenuHelpView = inflater.inflate(R.layout.fragment_drill_controller_menu_help, container, false);
		// When the activity is already finishing, the bare inflated view is returned and no
		// listeners, adapter or insets are set up, so every field but mMenuHelpView stays null.
		if (getActivity().isFinishing()) {
			return mMenuHelpView;
		}

		// Get references to all the UI
		mHelpTopicsList = (ListView) mMenuHelpView.findViewById(R.id.drill_controller_help_menu_list);
		mHelpDoneButton = mMenuHelpView.findViewById(R.id.drill_controller_help_menu_top_done);
		View menuHelpTopView = mMenuHelpView.findViewById(R.id.drill_controller_help_menu_top);

		// Configure the ListView with his adapter
		mAdapter = new MenuItemArrayAdapter(getActivity(), R.layout.menu_item_collapsible, mHelpItems);
		// The listener is a field initialised at construction, so it is already non-null when it
		// is handed to the adapter here.
		mAdapter.setMenuItemClickListener(mHelpTopicItemListener);
		// The adapter wraps mHelpItems itself, so later refreshes must change that same list in
		// place rather than replace it.
		mHelpTopicsList.setAdapter(mAdapter);

		// Create empty listener
		OnClickListener emptyListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		// Create the listener for the help menu close button
		OnClickListener mPlusMenuCloseListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		};

		// The top bar gets a do-nothing listener so taps on it are consumed there and do not reach
		// the outer view, which would close the menu.
		menuHelpTopView.setOnClickListener(emptyListener);
		mHelpDoneButton.setOnClickListener(mPlusMenuCloseListener);
		// Configure the outer part of the main view to close the menu
		mMenuHelpView.setOnClickListener(mPlusMenuCloseListener);

		// Listener for apply the window inserts
		ViewCompat.setOnApplyWindowInsetsListener(mMenuHelpView, (v, insets) -> applyTopInsets(menuHelpTopView, insets));
		// Reapply window insets to ensure they are correctly applied on the first opening
		mMenuHelpView.post(() -> requestInsets(mMenuHelpView));

		// Google analytics report
		GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_help_menu), UserSessionData.getInstance()
				.getLanguageTitle(), UserSessionData.getInstance().getLevelTitle());
		// GA_SCREEN_NAME is static, so it holds the name built by the last view created by any
		// instance of this class.
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

		return mMenuHelpView;
	}

	/**
	 * Function to apply the insets to the view that corresponds to the top message
	 *
	 * @param topView	The view for the top menu area
	 * @param insets The actual window insets to apply
	 */
	WindowInsetsCompat applyTopInsets(View topView, WindowInsetsCompat insets) {
		// Only the top system bar inset is used; left, right and bottom insets are ignored by this
		// listener.
		Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

		ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
		// Before the view is attached it may have no layout params yet; the resize is then skipped
		// until the next insets pass.
		if (layoutParams != null) {
			float density = getResources().getDisplayMetrics().density;
			// Add insets to the height of the top area of the activity
			layoutParams.height = (int) (40 * density) + systemBarInsets.top;
			topView.setLayoutParams(layoutParams);
		}

		// The insets are returned unconsumed so child views still receive them.
		return insets;
	}

	/**
	 * Function to request the insets to apply
	 *
	 * @param mainView
	 */
	static void requestInsets(View mainView) {
		ViewCompat.requestApplyInsets(mainView);
	}

	@Override
	public void cleanUI() {
		// Do nothing
	}

	@Override
	public void onResume() {
		super.onResume();
		// Google analytics report
		Report.navigation(getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The list is rebuilt on every start, so topics loaded into the session while the menu was
		// hidden appear when it shows again.
		new HelpMenuUIRefreshTask().execute(new Context[0]);
	}

	/**
	 * Method to update the menu help UI using the array with the help items
	 * 
	 * @param items
	 */
	private void updateHelpMenuUI(ArrayList<MenuItem> items) {

		// Clearing and refilling the list the adapter holds keeps the adapter's reference valid;
		// assigning a new list would leave the adapter showing the old one.
		mHelpItems.clear();
		mHelpItems.addAll(items);

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Task to update the UI of the menu help fragment
	 * 
	 *
	 */
	public class HelpMenuUIRefreshTask extends AsyncTask<Context, Void, ArrayList<MenuItem>> {

		/**
		 * Constructor
		 */
		private HelpMenuUIRefreshTask() {

		}

		/**
		 * Runs off the UI thread, so it only builds a new list and does not touch mHelpItems or
		 * any view.
		 */
		@Override
		public ArrayList<MenuItem> doInBackground(Context... params) {

			ArrayList<MenuItem> menuHelpItems = new ArrayList<MenuItem>();

			// Fill the array using the data that we have in the session from the help data.
			HelpParser helpData = SessionDrillsData.getInstance().getHelpData();
			// With no help data or no topics the result is an empty list, which clears the menu.
			if (helpData != null) {

				LinkedHashMap<String, HelpTopicParser> helpTopics = helpData.getHelpTopics();
				if (helpTopics != null) {
					// LinkedHashMap keeps insertion order, so menu items appear in the same order
					// as the parsed topics.
					for (String id : helpTopics.keySet()) {

						HelpTopicParser helpTopicItem = helpTopics.get(id);
						MenuItem menuItem = new MenuItem(id, helpTopicItem.getName(), MENU_ITEM_TYPE.HELP);
						menuHelpItems.add(menuItem);
					}
				}

			}

			return menuHelpItems;
		}

		@Override
		public void onPostExecute(ArrayList<MenuItem> result) {
			super.onPostExecute(result);

			// Update the UI
			updateHelpMenuUI(result);
		}

	}

	/**
	 * Click listener for the help topic items
	 */
	private OnClickListener mHelpTopicItemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Get the id of the selected item
			MenuItemCollapsible supportMenuItem = ((MenuItemCollapsible) v);
			MenuItem menuItem = supportMenuItem.getMenuItem();
			// This looks up the topic again in the current session data by the item id, so it
			// assumes the help data and that topic still exist when the item is tapped.
			HelpTopicParser helpTopicParser = SessionDrillsData.getInstance().getHelpData().getHelpTopics().get(menuItem.getId());

			// Types are compared to the enum names without regard to case; a type matching none of
			// the three branches makes the tap do nothing.
			if (helpTopicParser.getType().compareToIgnoreCase(HELP_TOPIC_TYPE.PLAIN.name()) == 0) {
				// If the element is plain we open that screen

				DrillControllerMenuHelpPlainTopicFragment drillControllerHelpTopicFragment = new DrillControllerMenuHelpPlainTopicFragment();
				// Set the parser that is going to be opened
				drillControllerHelpTopicFragment.setHelpTopicParser((HelpPlainTopicParser) helpTopicParser);
				// Open the detail screen
				drillControllerMenuFragmentListener.onFragmentChange(drillControllerHelpTopicFragment, true);

			} else if (helpTopicParser.getType().compareToIgnoreCase(HELP_TOPIC_TYPE.DICTIONARY.name()) == 0) {
				// If the element is a dictionary we open that screen

				DrillControllerMenuHelpDictionaryTopicFragment drillControllerHelpTopicFragment = new DrillControllerMenuHelpDictionaryTopicFragment();
				// Set the parser that is going to be opened
				drillControllerHelpTopicFragment.setHelpTopicParser((HelpDictionaryTopicParser) helpTopicParser);
				// Open the detail screen
				drillControllerMenuFragmentListener.onFragmentChange(drillControllerHelpTopicFragment, true);

			} else if (helpTopicParser.getType().compareToIgnoreCase(HELP_TOPIC_TYPE.ACCORDEON.name()) == 0) {
				// If the element is an accordion we open that screen

				DrillControllerMenuHelpAccordionTopicFragment drillControllerHelpTopicFragment = new DrillControllerMenuHelpAccordionTopicFragment();
				// Set the parser that is going to be opened
				drillControllerHelpTopicFragment.setHelpTopicParser((HelpAccordeonTopicParser) helpTopicParser);
				// Open the detail screen
				drillControllerMenuFragmentListener.onFragmentChange(drillControllerHelpTopicFragment, true);
			}
		}

	};
}
