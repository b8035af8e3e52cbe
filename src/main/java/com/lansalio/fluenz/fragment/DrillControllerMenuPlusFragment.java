package com.lansalio.fluenz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.activity.WordsActivity;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.GlossaryDataManager;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * The menu to show when the plus bottom is tapped
 *
 */
public class DrillControllerMenuPlusFragment extends DrillControllerMenuFragment {

	/** Constant for the google analytics screen */
	private static String GA_SCREEN_NAME;

	/** The main view for this fragment */
	private View mMenuPlusView;
	/** The View for the loader spinner */
	private View mLoader;
	/** The View that contains all the options for the plus menu */
	private LinearLayout mPlusList;
	/** The View for the close button at the top */
	private View mPlusDoneButton;
	/** The ID of the current active level, so the controller can know what is the current level */
	private String levelId;

	/**
	 * Constructor
	 */
	public DrillControllerMenuPlusFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mMenuPlusView = inflater.inflate(R.layout.fragment_drill_controller_menu_plus, container, false);
		// When the activity is already finishing, the view is returned unwired, so mLoader and the
		// other fields stay null; the spinner methods check mLoader for null.
		if (getActivity().isFinishing()) {
			return mMenuPlusView;
		}

		// Get references to all the UI
		mPlusList = (LinearLayout) mMenuPlusView.findViewById(R.id.drill_controller_plus_menu_list);
		mLoader = mMenuPlusView.findViewById(R.id.drill_controller_plus_menu_loader);
		mPlusDoneButton = mMenuPlusView.findViewById(R.id.drill_controller_plus_menu_top_done);
		View plusMenuTopView = mMenuPlusView.findViewById(R.id.drill_controller_plus_menu_top);
		// The glossary option and the switch are looked up inside mPlusList, so they must be
		// descendants of that layout.
		View glossaryOptionView = mPlusList.findViewById(R.id.drill_controller_plus_menu_words);
		Switch challengeModeSwitch = (Switch) mPlusList.findViewById(R.id.drill_controller_plus_menu_challenge_mode_toggle);

		// Create the listener for the plus menu close button
		OnClickListener plusMenuCloseListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		};
		// Listener for the glossary option in the plus menu
		OnClickListener glossaryMenuListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGlossary();
			}
		};
		// Create empty listener
		OnClickListener emptyListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		// Configure the outer part of the main view to close the menu
		mMenuPlusView.setOnClickListener(plusMenuCloseListener);
		mPlusDoneButton.setOnClickListener(plusMenuCloseListener);
		// The top bar and the option list consume taps so only taps on the outer area reach the
		// close listener on the root view.
		plusMenuTopView.setOnClickListener(emptyListener);
		mPlusList.setOnClickListener(emptyListener);
		glossaryOptionView.setOnClickListener(glossaryMenuListener);

		// Get the current level ID from the session data, so we can get the challenge mode status from this level
		levelId = UserSessionData.getInstance().getLevelFluenzId();
		boolean isChallengeModeActivated = Preferences.getInstance(getActivity()).isChallengeModeActivated(levelId);
		// The saved state is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		challengeModeSwitch.setChecked(isChallengeModeActivated);
		// Listener for the change of the status in the challenge mode
		challengeModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Preferences instance = Preferences.getInstance(getActivity());
				// Update the status of the challenge mode on the preferences
				instance.setChallengeModeStatus(levelId, isChecked);
			}
		});

		// For the MA and MN languages we are going to force the OFF state of the challenge mode and we will not enable it
		String langFluenzId = UserSessionData.getInstance().getLanguageFluenzId();
		// The forced OFF below runs after the listener is attached, so for these language ids it
		// also stores OFF for the current level.
		if (langFluenzId.compareToIgnoreCase("MA") == 0 || langFluenzId.compareToIgnoreCase("MN") == 0) {
			// We force the state in the challenge mode to OFF
			challengeModeSwitch.setChecked(false);
			// We disable the UI, so we can not change the state
			challengeModeSwitch.setEnabled(false);
		}

		// Google analytics report
		GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_plus_menu), UserSessionData.getInstance()
				.getLanguageTitle(), UserSessionData.getInstance().getLevelTitle());
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

		return mMenuPlusView;
	}

	/**
	 * Function to open the glossary/words screen
	 */
	private void openGlossary() {

		// Code structure for check if the dictionary is asigned previously to list navigation
		if (SessionDrillsData.getInstance().getGlossaryData() != null) {

			// We can open the list with the already downloaded data
			Intent unitListIntent = new Intent(getActivity(), WordsActivity.class);
			startActivity(unitListIntent);

		} else {

			// We need to download the data
			Preferences instance = Preferences.getInstance(getActivity());
			if (instance != null) {

				showLoaderSpinner();
				User user = instance.getUserInfo();

				Command<JsonProcessResult> updateUICommand = new Command<JsonProcessResult>() {
					@Override
					public void execute(JsonProcessResult result) {

						// Stop the loader spinner
						hideLoaderSpinner();

						// Only -1 (connection problem toast) and 7 (open the words screen) are
						// handled; any other result just hides the spinner.
						int operationResult = result.getOperationResult();
						switch (operationResult) {
							case -1:
								// Show the connection problem message
								String commErrorTitle = getString(R.string.fluenz_connection_server_problem_title);
								String commErrorMessage = getString(R.string.fluenz_connection_server_problem_message);
								ViewUtil.createInfoToast(getActivity(), commErrorTitle, commErrorMessage).show();
								break;

							case 7:
								// Open the glossary screen
								Intent unitListIntent = new Intent(getActivity(), WordsActivity.class);
								startActivity(unitListIntent);
								break;

							default:
						}
					}
				};

				// Get the glossary data
				GlossaryDataManager.getInstance().getGlossaryData(getActivity(), user,UserSessionData.getInstance().getLevelId(),
						UserSessionData.getInstance().getLevelFluenzId(), updateUICommand);
			}
		}

	}

	/**
	 * Method to show the loader spinner
	 */
	public void showLoaderSpinner() {

		if (mLoader != null) {
			mLoader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method to hide the loader spinner
	 */
	public void hideLoaderSpinner() {

		if (mLoader != null) {
			mLoader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Reset local references
		mMenuPlusView = null;

		// Nulling the references lets the released views be collected if the fragment instance
		// outlives its views.
		if (mPlusList != null) {
			mPlusList = null;
		}

		mPlusDoneButton = null;

		super.onDestroy();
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

}
