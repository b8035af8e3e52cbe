/*
 * Shows a repeat drill as a list of exercise rows, five at a time, where each row's play button
 * plays that phrase's audio. onCreate takes the current drill from SessionDrillsData, and
 * onCreateView applies the drill type's colors, hides the content and either hands the first
 * background picture to the listener or fades in straight away. onStart creates the MediaPlayer
 * and waits for a measured portrait layout before running UICalculatorTask, which picks a row
 * height and text size so that five rows fit on screen, then shows the current group and marks the
 * fragment loaded. play and previous move the shared exercise sequence by EXERCISE_OFFSET and move
 * to the next or previous drill at either end. Audio is read from the stored asset when it exists,
 * otherwise downloaded through DrillAssetManager, and in both cases it is played from a temporary
 * file.
 */
package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.RepeatDrillArrayAdapter;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillRepeatParser;
import com.lansalio.fluenz.parser.ExerciseRepeatAudioParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.RepeatDrillItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrillRepeatFragment extends DrillFragment
{

	private static final String LOG_TAG = DrillRepeatFragment.class.getName();
	/**
	 * Number of exercises in one group and the step used by nextExercises and previousExercises;
	 * UICalculatorTask also shrinks text until this many rows fit on screen.
	 */
	public static final int EXERCISE_OFFSET = 5;

	private ListView mExercisesList;
	private View mRepeatDrillView;

	private RepeatDrillArrayAdapter mAdapter;
	private MediaPlayer mPlayer;
	private DrillRepeatParser mDrillParser;

	/**
	 * The single checked row, or null; the click handlers keep at most one row checked at a time.
	 */
	private RepeatDrillItem selectedDrillItem;
	/**
	 * Set only in UICalculatorTask.onPostExecute, after the first group is shown, and reported by
	 * isFullyLoaded.
	 */
	private boolean calculationTaskComplete = false;
	/**
	 * Row clicks and play button clicks are ignored while this is false; fadeIn sets it and
	 * fadeOut clears it.
	 */
	private boolean mFadedIn = false;
	private String GA_SCREEN_NAME;

	/**
	 * Play the indicated data as sound
	 *
	 * @param audioData raw data of sound to be played
	 */
	private void playAssetFile(byte[] audioData) {
		// mPlayer is null before onStart and after onStop, so audio that arrives then, such as a
		// late download, is dropped without playing.
		if(mPlayer != null)
		 {
			try
			{
				// MediaPlayer is given a file path, so the bytes are first written to a temp file
				// in the activity's cache directory.
				File file = File.createTempFile("assetAudio", "mp3", this.getActivity().getCacheDir());
				file.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(audioData);
				fos.close();

				// reset puts the player back to its idle state, which setDataSource requires even
				// if an earlier clip is still playing or prepared.
				mPlayer.reset();
				mPlayer.setDataSource(file.getPath());
				// Preparation runs in the background; playback starts only in onPrepared.
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer player)
					{
						mPlayer.start();
					}
				});
			}
			catch (IOException e)
			{
				// On a write or data source failure the error is logged and recorded, and nothing
				// plays.
				DLog.e(LOG_TAG, e.getMessage());
				FirebaseCrashlytics.getInstance().log("Error Playing the AssetFile");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Plays a sound from the provided URL
	 *
	 * @param url url of audio file to be played
	 */
	private void playSound(final String url)
	{
		// If the asset is already downloaded - Play the asset
		String userID = Preferences.getInstance(getActivity()).getUserInfo().getId().toString();
		// Stored assets are looked up under userId/levelId/sessionId, so the same URL is found
		// again only within the same user, level and session.
		String assetsPath =  userID
				  + File.separator
				  + UserSessionData.getInstance().getLevelFluenzId()
				  + File.separator
				  + UserSessionData.getInstance().getSessionId();

		if (AssetFileSystem.existsAsset(getActivity(), assetsPath, url))
		{
			try
			{
				// Read the stored file
				File assetFile = AssetFileSystem.getAsset(getActivity(), assetsPath, url);
				FileInputStream fis = new FileInputStream(assetFile);

				// Create a byte array to place the audio bytes
				byte[] data = new byte[(int) assetFile.length()];

				// Read the file into the audio byte array
				int numBytes = fis.read(data);

				// Play the audio if any bytes were read
				if (numBytes > 0) {
					playAssetFile(data);
				}

			}
			catch (Exception e)
			{
				// Any failure while reading the stored file is logged and recorded, and no
				// download is tried as a fallback.
				DLog.e(LOG_TAG, "Occurred an error trying to retrieve the asset data from the File System: " + e);
				FirebaseCrashlytics.getInstance().log("Error trying to retrieve the asset data from the File System");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		else
		{


			// If the asset is not downloaded - Download and then play it.

			Command<Integer> loadListener = new Command<Integer>()
			{
				// Runs with the download status: on completion the downloaded bytes are fetched by
				// URL and played; on failure a connection error toast is shown; any other status
				// is ignored.
				@Override
				public void execute(final Integer status)
				{
					switch (status)
					{
						// Download finished
						case DrillAssetManager.DOWNLOAD_COMPLETE:
							byte[] audioData = DrillAssetManager.getInstance().retrieveAssetFile(url);
							playAssetFile(audioData);
							break;

						// Download failed
						case DrillAssetManager.DOWNLOAD_FAILED:
							showConnectionErrorToast();
							break;

						default:
							break;
					}
				}
			};

			DrillAssetManager.getInstance().loadSingleAsset(getActivity(), url, UserSessionData.getInstance().getLevelFluenzId(), UserSessionData.getInstance().getSessionId(), true, loadListener, true);
		}
	}

	/**
	 * Shows the group that starts at the shared exercise sequence, clipped to the list end.
	 * Example: 12 exercises with sequence 10 gives toPosition 15, clipped to 12, so rows 10 and 11
	 * are shown. Each call also records that group's start sequence as a correct answer.
	 */
	private void showCurrentGroup()
	{
		int exerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
		int toPosition = exerciseSequence + EXERCISE_OFFSET;
		if (toPosition > mDrillParser.getExercises().size())
			toPosition = mDrillParser.getExercises().size();

		storeUserAnswerProgress(mDrillParser.getId(),
				SessionDrillsData.getInstance().getCurrentExerciseSequence() + "",
				ANSWER_CORRECTNESS.CORRECT);

		// The sublist is copied into a new list, so the adapter does not hold a view that is
		// backed by the parser's list.
		ArrayList<ExerciseRepeatAudioParser> listItems = new ArrayList<>(mDrillParser.getExercises().subList(exerciseSequence, toPosition));
		// Tapping the checked row unchecks it; tapping another row unchecks the previous one
		// first, so only one stays checked.
		mExercisesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (mFadedIn)
				{
					RepeatDrillItem item = (RepeatDrillItem) view;
					if (item.isChecked())
					{
						item.toggle();
						selectedDrillItem = null;
					}
					else
					{
						if (selectedDrillItem != null)
						{
							selectedDrillItem.toggle();
						}
						item.toggle();
						selectedDrillItem = item;
					}
				}
			}
		});
		mAdapter.setExercises(listItems);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void fadeIn()
	{
		// The list is made visible when the 300 ms animation starts, and mFadedIn is set at once
		// rather than when it ends, so clicks work during the fade.
		ViewUtil.fadeIn(mRepeatDrillView, 300, true, new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mExercisesList.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		mFadedIn = true;
		drillFragmentListener.hideLoaderSpinner();
	}

	@Override
	public void fadeOut()
	{

		// A zero-length fade; the list is made invisible when it ends, and the loader spinner
		// stays up until fadeIn.
		ViewUtil.fadeOut(mRepeatDrillView, 0, true, new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mExercisesList.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		mFadedIn = false;
		drillFragmentListener.showLoaderSpinner();
	}

	@Override
	public boolean isFullyLoaded()
	{
		return calculationTaskComplete;
	}

	@Override
	public void next()
	{
		getDrillFragmentListener().goToNextDrill();
	}

	/**
	 * Example with 12 exercises: sequence 5 becomes 10, which is below 12, so rows 10 and 11 are
	 * shown; sequence 10 becomes 15, so the next drill is opened and the sequence is left as it
	 * was.
	 */
	public void nextExercises()
	{
		int exerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
		exerciseSequence += EXERCISE_OFFSET;
		if (exerciseSequence < mDrillParser.getExercises().size())
		{
			SessionDrillsData.getInstance().setCurrentExerciseSequence(exerciseSequence);
			showCurrentGroup();
		}
		else
		{
			getDrillFragmentListener().goToNextDrill();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// If the activity is finishing, the parser and adapter stay null, and onCreateView returns
		// before it uses them.
		if (!getActivity().isFinishing())
		{
			mDrillParser = (DrillRepeatParser) SessionDrillsData.getInstance().getCurrentDrill();
			// Invalid exercises are cleared before anything reads the list, so indices, groups and
			// cell measurements all use the filtered list.
			mDrillParser.clearInvalid();
			mAdapter = new RepeatDrillArrayAdapter(getActivity(), R.layout.fragment_drill_repeat_item, new ArrayList<ExerciseRepeatAudioParser>());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRepeatDrillView = inflater.inflate(R.layout.fragment_drill_repeat, container, false);
		if (getActivity().isFinishing())
		{
			return mRepeatDrillView;
		}
		mExercisesList = (ListView) mRepeatDrillView.findViewById(R.id.repeat_list);
		// Needs mExercisesList, which is found on the line above, and mAdapter, which is created
		// in onCreate.
		retrieveColorConfiguration();

		// Hides the content and shows the loader spinner until fadeIn is called.
		fadeOut();
		GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill),
				UserSessionData.getInstance().getLanguageTitle(),
				UserSessionData.getInstance().getLevelTitle(),
				UserSessionData.getInstance().getSessionTitle(),
				SessionDrillsData.getInstance().getCurrentDrillTitle());

		// Send the screen view tracking
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);
		// Portrait is requested here because the layout listener in onStart waits for a display
		// that is taller than it is wide.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		//Set exercise title from the drill
		getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
		getDrillFragmentListener().updateDrillExerciseTitle();
		getDrillFragmentListener().updateAnswerButtonState(false);
		getDrillFragmentListener().updatePlayButtonState(true);

		final ArrayList<String> backgroundImages =
				SessionDrillsData.getInstance().getDrillConfigurationsParser()
						  .get(mDrillParser.getType())
						  .getBackgroundPicturesFiles();

		// When the drill type has background pictures, only the first is passed to the listener
		// and fadeIn is not called here; with none, content fades in right away.
		if (backgroundImages != null && backgroundImages.size() > 0)
		{
			drillFragmentListener.updateDrillBackground(backgroundImages.get(0));
		}
		else
		{
			fadeIn();
		}

		// The adapter starts empty; rows appear once UICalculatorTask calls showCurrentGroup.
		mExercisesList.setAdapter(mAdapter);

		return mRepeatDrillView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Report.navigation(getClass().getSimpleName());
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart()
	{
		// A new player is made on each start and released in onStop.
		mPlayer = new MediaPlayer();

		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				  .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				  .setUsage(AudioAttributes.USAGE_MEDIA)
				  .build();
		mPlayer.setAudioAttributes(audioAttributes);

		// Each play button carries its audio URL as its view tag; any checked row is unchecked
		// before the sound plays.
		mAdapter.setOnPlayListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (mFadedIn)
				{
					String url = (String) v.getTag();
					if (selectedDrillItem != null)
					{
						selectedDrillItem.toggle();
						selectedDrillItem = null;
					}
					playSound(url);
				}
			}
		});
		mExercisesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				if (size.x > 0 && size.y > 0)
				{
					// Waits until the display is portrait and the list has a measured width
					// between 1 and the screen width, then removes itself so the task runs once
					// for this registration.
					if (size.y > size.x && mExercisesList.getMeasuredWidth() > 0 && mExercisesList.getMeasuredWidth() <= size.x)
					{
						mExercisesList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						UICalculatorTask calculatorTask = new UICalculatorTask();
						// The activity is passed as the context because doInBackground casts it to
						// Activity to read the display size.
						calculatorTask.execute(getActivity());
					}
				}
			}
		});
		super.onStart();
	}

	@Override
	public void onStop()
	{
		if (mPlayer != null)
		{
			// Releasing frees the player, and nulling it makes playAssetFile skip any later audio.
			mPlayer.release();
			mPlayer = null;
		}
		super.onStop();
	}

	@Override
	public void play()
	{
		nextExercises();
	}

	@Override
	public void previous()
	{
		previousExercises();
	}

	public void previousExercises()
	{
		int exerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
		if (exerciseSequence > 0)
		{
			// Example: sequence 10 becomes 5 and rows 5 to 9 are shown; at sequence 0 the previous
			// drill is opened instead.
			SessionDrillsData.getInstance().setCurrentExerciseSequence(exerciseSequence - EXERCISE_OFFSET);
			showCurrentGroup();
		}
		else
		{
			getDrillFragmentListener().goToPreviousDrill();
		}
	}

	@Override
	public void answer() {}

	@Override
	public void startAutoStart()
	{
	}

	@Override
	public void stopAutoStart()
	{
	}

	/**
	 * Retrieves the color configuration of this drill type and sets the views
	 * with those colors.
	 */
	@Override
	public void retrieveColorConfiguration() {

		// Each color is read from the current drill type's configuration, and when DroidUtil
		// returns null for its value the matching resource color is used instead.
		DrillConfigurationParser drillConfig = SessionDrillsData.getInstance().getDrillConfigurationsParser()
				  .get(SessionDrillsData.getInstance().getCurrentDrill()
							 .getType());

		int activeBackgroundColor;
		int buttonBackgroundColor;
		int normalBackgroundColor;
		int activeTextColor;
		int normalTextColor;
		int buttonTextColor;
		int dividerColor;


		String validatedColor6 = DroidUtil.validateColorStringFormat(drillConfig.getColor6());
		//Background color for current exercise text
		activeBackgroundColor = validatedColor6 != null ? Color.parseColor(validatedColor6) : getResources().getColor(R.color.repeat_phrase_selected_background);

		String validatedColor4 = DroidUtil.validateColorStringFormat(drillConfig.getColor4());
		//Background color for play button
		buttonBackgroundColor = validatedColor4 != null ? Color.parseColor(validatedColor4) : getResources().getColor(R.color.repeat_play_background);

		String validatedColor1 = DroidUtil.validateColorStringFormat(drillConfig.getColor1());
		//Background color for all other exercise text boxes
		normalBackgroundColor = validatedColor1 != null ? Color.parseColor(validatedColor1) : getResources().getColor(R.color.repeat_phrase_unselected_background);

		String validatedTextColor4 = DroidUtil.validateColorStringFormat(drillConfig.getTextColor4());
		//Color for text
		activeTextColor = validatedTextColor4 != null ? Color.parseColor(validatedTextColor4) : getResources().getColor(R.color.repeat_phrase_selected_text);

		String validatedTextColor1 = DroidUtil.validateColorStringFormat(drillConfig.getTextColor1());
		//Color for unselected text
		normalTextColor = validatedTextColor1 != null ? Color.parseColor(validatedTextColor1) : getResources().getColor(R.color.repeat_phrase_unselected_text);

		String validatedTextColor3 = DroidUtil.validateColorStringFormat(drillConfig.getTextColor3());
		//Color for play button text
		buttonTextColor = validatedTextColor3 != null ? Color.parseColor(validatedTextColor3) : getResources().getColor(R.color.repeat_play_text);

		String validatedColor5 = DroidUtil.validateColorStringFormat(drillConfig.getColor5());
		//Divider (the lines in between list items on listview)
		dividerColor = validatedColor5 != null ? Color.parseColor(validatedColor5) : getResources().getColor(R.color.repeat_list_divider);

		// The divider drawable is tinted with the divider color before it is set on the list.
		GradientDrawable divider = (GradientDrawable) getResources().getDrawable(
				  R.drawable.horizontal_divider_repeat_list);

		divider.setColor(dividerColor);

		mExercisesList.setDivider(divider);

		// The adapter receives the row and play button colors; the divider is the only color set
		// directly on the list.
		mAdapter.setActiveBackgroundColor(activeBackgroundColor);
		mAdapter.setButtonBackgroundColor(buttonBackgroundColor);
		mAdapter.setNormalBackgroundColor(normalBackgroundColor);
		mAdapter.setActiveTextColor(activeTextColor);
		mAdapter.setNormalTextColor(normalTextColor);
		mAdapter.setButtonTextColor(buttonTextColor);
	}

	/**
	 * Measures on a background thread how tall a row must be for the longest exercise text, then
	 * lowers the text size until a full group fits between the top and bottom menus. The context
	 * field is set at the start of doInBackground and is used by checkCellHeight.
	 */
	public class UICalculatorTask extends AsyncTask<Context, Void, Void>
	{
		private Context context;

		private UICalculatorTask()
		{
		}

		/**
		 * Inflates one sample row, measures it at the list's width with no height limit, then lays
		 * out every exercise's text and translation at the given size. The result is the tallest
		 * single text, never less than the sample row's height, plus the phrase view's top and
		 * bottom padding.
		 */
		private int checkCellHeight(float desiredTextSize)
		{
			ArrayList<ExerciseRepeatAudioParser> items = mDrillParser.getExercises();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View sampleView = inflater.inflate(R.layout.fragment_drill_repeat_item, mExercisesList, false);
			sampleView.setLayoutParams(mExercisesList.getLayoutParams());

			sampleView.setMinimumWidth(mExercisesList.getMeasuredWidth());

			sampleView.forceLayout();

			sampleView.measure(View.MeasureSpec.makeMeasureSpec(mExercisesList.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
					  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			TextView phraseView = (TextView) sampleView.findViewById(R.id.repeat_item_phrase);
			//paint used to measure the text height for the given width and text size
			TextPaint textViewPaint = new TextPaint(phraseView.getPaint());
			textViewPaint.setTextSize(desiredTextSize);

			// Lines wrap at the phrase view's width minus its left and right padding, which
			// matches the width the row's text gets.
			int textWidth = phraseView.getMeasuredWidth() - phraseView.getCompoundPaddingLeft() - phraseView.getCompoundPaddingRight();
			int textHeight = 0;
			int translationHeight = 0;
			int maxHeight = 0;
			for (int i = 0; i < items.size(); i++)
			{
				ExerciseRepeatAudioParser item = items.get(i);

				StaticLayout phraseLayout =
						  new StaticLayout(item.getText(), textViewPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
				textHeight = phraseLayout.getHeight();
				if (textHeight > maxHeight)
				{
					maxHeight = textHeight;
				}

				StaticLayout translationLayout =
						  new StaticLayout(item.getTranslation(), textViewPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
						  true);
				translationHeight = translationLayout.getHeight();

				if (translationHeight > maxHeight)
				{
					maxHeight = translationHeight;
				}
			}

			// maxHeight stays 0 only when there are no exercises or every text lays out with zero
			// height.
			if (maxHeight == 0)
			{ // no text measured, keep the current height
				maxHeight = sampleView.getMeasuredHeight();
			}
			else
			{
				if (maxHeight < sampleView.getMeasuredHeight())
				{
					maxHeight = sampleView.getMeasuredHeight(); // minimum item view height
				}
			}

			//add paddings
			maxHeight +=
					  phraseView.getCompoundPaddingTop()
								 + phraseView.getCompoundPaddingBottom();

			return maxHeight;
		}

		@Override
		public Void doInBackground(Context... params)
		{
			context = params[0];

			Point size = new Point();
			((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);

			// Height taken up by the drill controller's top and bottom menus, which the rows
			// cannot use.
			int removableHeight =
					  context.getResources().getDimensionPixelSize(R.dimen.activity_drill_controller_top_menu_height)
								 + context.getResources().getDimensionPixelSize(R.dimen.activity_drill_controller_bottom_menu_height);

			float textSize = getResources().getDimension(R.dimen.fragment_drill_repeat_item_text_textsize);
			int newHeight = checkCellHeight(textSize);
			// Example: a 1920 px display with 300 px of menus leaves 1620 px, so the text shrinks
			// by one pixel a step until a row is at most 324 px and five rows fit.
			int minimumHeight = size.y - removableHeight;
			// Shrink the text until a full group of exercises fits on screen
			while ((newHeight * EXERCISE_OFFSET) > minimumHeight)
			{
				textSize--;
				newHeight = checkCellHeight(textSize);
			}
			// The adapter applies this height and text size to each row it shows.
			mAdapter.setTargetViewHeight(newHeight);
			mAdapter.setTargetTextSize(textSize);
			return null;
		}

		@Override
		public void onPostExecute(Void value)
		{
			// Runs on the main thread: the first group is shown before the fragment reports itself
			// as fully loaded.
			showCurrentGroup();
			calculationTaskComplete = true;
		}
	}
}
