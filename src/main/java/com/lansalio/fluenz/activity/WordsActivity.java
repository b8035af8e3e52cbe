/*
 * Shows the session glossary as a searchable list with sticky headers. onCreate makes the window
 * edge to edge, takes the glossary from SessionDrillsData and sends a screen view. onStart binds
 * the list, search field and close button and registers with LastActivityHandoffMonitor; onStop
 * undoes that registration using the id stored in lahObserverId. Handoff notifications raise a
 * dialog that can lead back to DrillActivity.
 */
package com.lansalio.fluenz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LastActivityHandoff;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.WordsAdapter;
import com.lansalio.fluenz.interfaces.LahObserver;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.parser.GlossaryParser;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WordsActivity extends DFragmentActivity implements LahObserver, SessionLoader.SessionLoaderListener, LoadingController {

	/**
	 * Static, so it is shared by all instances and rewritten on each onCreate with the language
	 * and level titles of the current session.
	 */
	private static String GA_SCREEN_NAME;

	private EditText mSearchField;
	private StickyListHeadersListView mWordsList;
	private WordsAdapter mWordsAdapter;
	private GlossaryParser glossary;

	private View loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		setContentView(R.layout.activity_words);
		Report.recordUserId();

		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		controller.setAppearanceLightStatusBars(true);
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
		controller.setAppearanceLightNavigationBars(false);

		// The first child of android.R.id.content is the root inflated from activity_words, so the
		// insets listener acts on this layout rather than the platform frame.
		View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		ViewCompat.setOnApplyWindowInsetsListener(contentView, new WordsWindowInsetsListener());

		glossary = SessionDrillsData.getInstance().getGlossaryData();
		loadingDialog = findViewById(R.id.connectionLoading);

		GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_glossary), UserSessionData.getInstance().getLanguageTitle(), UserSessionData.getInstance().getLevelTitle());
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);
	}

	/**
	 * Pads the view by the system-bar insets and returns CONSUMED, so no insets are passed on to
	 * its children.
	 */
	public static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	public void onResume() {
		super.onResume();
		Report.navigation(getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and removing in onStop limits handoff notifications to the time the
		// activity is started.
		lahObserverId = LastActivityHandoffMonitor.getInstance().addObserver(this);
		mWordsList = findViewById(R.id.words_list);
		mWordsList.setFastScrollEnabled(true);
		mWordsList.getWrappedList().setTextFilterEnabled(true);
		mSearchField = findViewById(R.id.words_search);
		mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// mWordsAdapter is assigned before onStart returns, so it is set by the time
				// typing triggers this filter.
				mWordsAdapter.getFilter().filter(s);
				mWordsAdapter.notifyDataSetChanged();
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		findViewById(R.id.words_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// A new adapter over the same glossary list is built on every onStart.
		mWordsAdapter = new WordsAdapter(this, glossary.getGlossary());
		mWordsList.setAdapter(mWordsAdapter);
		mWordsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop(){
		super.onStop();
		LastActivityHandoffMonitor.getInstance().removeObserver(lahObserverId);
	}

	@Override
	public void onNewLastActivity(LastActivityHandoff lastActivityHandoff) {
		// Keeps to one handoff dialog at a time: a new one is built only when none exists or the
		// previous one is no longer showing.
		if (lahDialog == null || !lahDialog.isShowing()) {
			lahDialog = ViewUtil.createHandoffDialog(this, lastActivityHandoff, this, this);
			lahDialog.show();
		}
	}

	@Override
	public void onLastActivityOpened() {
		Intent activity = new Intent(this, DrillActivity.class);
		// With CLEAR_TOP, if a DrillActivity is already in the task, the activities above it are
		// closed instead of a new copy being stacked on top.
		activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activity);
	}

	@Override
	public void showLoadingDialog() {
		loadingDialog.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoadingDialog() {
		loadingDialog.setVisibility(View.GONE);
	}
}
