/*
 * Runs a flashcard session described by a FlashcardTemplate passed in the intent. onCreate checks
 * the user session, sets the header from the template's language, level and sessions, loads an
 * optional background image and subscribes to the flashcard list. onFlashcardsLoaded hands the
 * cards to the FlashcardViewPager, which the arrow and button handlers then drive. Audio is
 * fetched through DrillAssetManager and played by a single MediaPlayer that is created in onStart
 * and released in onStop; a token makes sure only the newest request plays. Back asks for
 * confirmation in a dialog, while goBack leaves directly.
 */
package com.lansalio.fluenz.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.LastActivityHandoff;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.Navigation;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.FlashcardTemplate;
import com.lansalio.fluenz.exception.AuthenticationException;
import com.lansalio.fluenz.exception.MaintenanceException;
import com.lansalio.fluenz.interfaces.AudioPlayer;
import com.lansalio.fluenz.interfaces.AuthListener;
import com.lansalio.fluenz.interfaces.LahObserver;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.interfaces.MediaPlayerHolder;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.protocol.FluenzSyncManager;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.FlashcardViewPager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import androidx.core.graphics.Insets;

public class FlashcardActivity extends Activity implements AudioPlayer, AuthListener, LahObserver, SessionLoader.SessionLoaderListener, LoadingController, MediaPlayerHolder {

    /**
     * Distance between the card shown after a move and the card whose answer gets hidden: after
     * next() it is the card before the new current one, after previous() the card after it.
     */
    public static final int EXERCISE_OFFSET = 1;
    private static final String LOG_TAG = FlashcardActivity.class.getSimpleName();

    /**
     * Intent extra key for the Parcelable FlashcardTemplate; getIntent writes it and onCreate
     * reads it.
     */
    private static final String TEMPLATE_PARAM = "template";

    @BindView(R.id.flashcard_pager)
    FlashcardViewPager mPager;

    @BindView(R.id.flashcard_all_done_container)
    View mAllDoneContainer;

    @BindView(R.id.flashcard_title)
    TextView mTitle;

    @BindView(R.id.flashcard_subtitle)
    TextView mSubtitle;

    @BindView(R.id.flashcard_controller_loader)
    View mLoading;

    @BindView(R.id.flashcard_controller_bottom_menu)
    LinearLayout mBottonControls;

    /** LAH **/
    @BindView(R.id.connectionLoading)
    View loadingDialog;

    private String lahObserverId;
    private Dialog lahDialog;
    private MediaPlayer mPlayer;
    /**
     * Identifies the latest playAudio request; download callbacks holding a different token are
     * dropped, and setting it to null cancels any pending playback.
     */
    private Long mPlayAudioToken;
    protected Toast mConnectionErrorToast;
    protected AlertDialog mConfirmDialog;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * The flashcard load subscription; it is disposed in onDestroy so a result arriving after the
     * activity is gone is not delivered.
     */
    private io.reactivex.disposables.Disposable mFlashcardsDisposable;

    public static Intent getIntent(Activity caller, FlashcardTemplate template) {
        Intent intent = new Intent(caller, FlashcardActivity.class);
        intent.putExtra(TEMPLATE_PARAM, template);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_flashcard);
        Report.recordUserId();

        @SuppressLint("RestrictedApi") WindowInsetsControllerCompat windowsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        windowsController.setAppearanceLightStatusBars(true);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
        windowsController.setAppearanceLightNavigationBars(false);

        View rootView = findViewById(R.id.flashcards_main_container);
        // The layout root is padded by the system-bar insets because the window was just set to
        // draw behind them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, FlashcardActivity::applyWindowInsetsPadding);

        // Fetch remote configs
        DApplication.getInstance().fetchRemoteConfigs(this);

        // Without initialised session data, Navigation.restart is called and this activity
        // finishes; returning before ButterKnife.bind means none of the view fields below are
        // touched.
        if (!UserSessionData.isInitialized()) {
            DLog.d("TRACK", "UserSessionData needs init!");
            Navigation.restart(this);
            finish();
            return;
        }

        ButterKnife.bind(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The template extra is expected to be present, as getIntent puts it there.
        FlashcardTemplate template = getIntent().getParcelableExtra(TEMPLATE_PARAM);
        final String languageFluenzId = template.getLanguageFluenzId();

        Preferences pref = Preferences.getInstance(DApplication.getInstance());

        // Set Header title
        LanguageDescription language = LanguageDescription.valueOf(languageFluenzId);
        // valueOf above throws IllegalArgumentException if the id is not an enum constant name.
        // The level label uses the number from LevelQueries and falls back to one derived from the
        // level id when the query returns null.
        String levelNumber = LevelQueries.getLevelNumberByFluenzId(template.getLevelFluenzId());
        String levelLabel = levelNumber == null ? ViewUtil.getLevelFromId(template.getLevelFluenzId()) : levelNumber;
        mTitle.setText(getResources().getString(R.string.flashcard_language_title, language.getName(), levelLabel));

        // With more than one session the subtitle shows a count, so three sessions give the
        // multiple-sessions string with 3. Otherwise it shows the label of the only session, so
        // the list must hold at least one id or get(0) throws.
        if (template.getSessionsFluenzId().size() > 1) {
            mSubtitle.setText(getResources().getString(R.string.flashcard_subtitle_multiple_sessions, template.getSessionsFluenzId().size()));
        } else {
            String session = ViewUtil.getSessionFromId(template.getSessionsFluenzId().get(0));
            mSubtitle.setText(getResources().getString(R.string.flashcard_subtitle_session, session));
        }

        // The ids for the background download are built by appending to the language id: for a
        // language id ABC they are ABC0 and ABC000.
        String languageLevelFluenzId = languageFluenzId + "0";

        String sessionFluenzId = languageLevelFluenzId + "00";
        String backgroundUrl = pref.getFlashcardBackgroudUrl(languageFluenzId);
        // When no URL is stored for this language nothing is downloaded and the layout's own
        // background stays.
        if (backgroundUrl != null){
            final String backgroundUrlFinal = backgroundUrl;
            DrillAssetManager.getInstance().loadSingleAsset(DApplication.getInstance(), backgroundUrl, languageLevelFluenzId, sessionFluenzId, true, new Command<Integer>() {
                @Override
                public void execute(Integer status) {
                    // On DOWNLOAD_COMPLETE the cached bytes are decoded into a bitmap and set as
                    // the root's background; a failure only logs, and any other status is ignored.
                    switch (status) {
                        case DrillAssetManager.DOWNLOAD_COMPLETE:
                            DLog.d("TRACK", "background loaded");
                            byte[] background = DrillAssetManager.getInstance().retrieveAssetFile(backgroundUrlFinal);
                            BitmapDrawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(background, 0, background.length));
                            findViewById(R.id.flashcards_main_container).setBackground(d);
                            break;
                        case DrillAssetManager.DOWNLOAD_FAILED:
                            DLog.d("TRACK", "background load fail");
                            break;
                    }
                }
            }, true);
        }


        // The request runs on an I/O thread and results come back on the main thread, where views
        // may be touched; errors go to handleLoadError and completion does nothing.
        mFlashcardsDisposable = FluenzServiceManager.getInstance().getFlashcards(template)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(flashcards -> onFlashcardsLoaded(this, languageFluenzId, flashcards),
                        throwable -> handleLoadError(this, throwable),
                        FlashcardActivity::doNothing);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The returned id is what onStop passes to removeObserver, so handoff events reach this
        // screen only between onStart and onStop.
        lahObserverId = LastActivityHandoffMonitor.getInstance().addObserver(this);
        // Paired with the release in onStop, so the player exists only while the activity is
        // started.
        this.initMediaPlayerIfNeeded();
    }

    @Override
    @SuppressLint("NewApi")
    public void onStop() {
        // Releasing and nulling the player makes a download callback that arrives while the
        // activity is stopped return early in playAssetFile.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
        LastActivityHandoffMonitor.getInstance().removeObserver(lahObserverId);
    }

    @Override
    public void onDestroy() {
        if (mFlashcardsDisposable != null) {
            mFlashcardsDisposable.dispose();
            mFlashcardsDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the player only when none exists and sets media usage attributes on it;
     * getMediaPlayer calls this so its caller does not get null.
     */
    public void initMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes((new AudioAttributes.Builder())
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        initMediaPlayerIfNeeded();
        return mPlayer;
    }

    @Override
    public void playAudio(String languageLevelFluenzId, final String audioUrl) {
        DLog.d("TRACK", "play audio session: " + languageLevelFluenzId);
        Preferences pref = Preferences.getInstance(this);
        long userId = pref.getUserInfo().getId();
        // Each call stamps a new token, and a callback acts only if its token is still the current
        // one. For taps at times 1000 and 1500 the token becomes 1500, so the first download's
        // callback finds 1000 ≠ 1500 and returns without playing.
        final Long nextToken = System.currentTimeMillis();
        mPlayAudioToken = nextToken;

        Command callback = new Command<Integer>() {
            @Override
            public void execute(Integer status) {
                if (!nextToken.equals(mPlayAudioToken)) {
                    //do nothing
                    return;
                }

                switch (status) {
                    case DrillAssetManager.DOWNLOAD_COMPLETE:
                        DLog.d("TRACK", "audio complete");
                        byte[] data = DrillAssetManager.getInstance().retrieveAssetFile(audioUrl);
                        playAssetFile(data);
                        break;
                    case DrillAssetManager.DOWNLOAD_FAILED:
                        DLog.d("TRACK", "audio failed");
                        showConnectionErrorToast();
                        break;
                }
            }
        };
        DrillAssetManager.getInstance().loadSingleAsset(this, audioUrl, UserSessionData.getInstance().getLevelFluenzId(), languageLevelFluenzId, true, callback, true);
    }

    private void playAssetFile(byte[] assetData) {
        DLog.d("TRACK", "playAssetFile player is: " + mPager);
        if (mPlayer == null) {
            return;
        }
        try {
            // The player is given a file path, so the bytes are first written to a temp file in
            // the cache directory; the file is marked for deletion when the VM exits.
            File temp = File.createTempFile("assetAudio", "mp3", this.getCacheDir());
            temp.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(temp);
            fos.write(assetData);
            fos.close();

            // reset puts the player back in the idle state whatever it was doing, which
            // setDataSource requires; playback then starts in onPrepared once the asynchronous
            // preparation finishes.
            mPlayer.reset();
            mPlayer.setDataSource(temp.getPath());
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                }
            });
            mPlayer.prepareAsync();

        } catch (IOException e) {
            // A failure while writing or setting the data source is logged and reported to
            // Crashlytics; nothing plays and the user sees no message.
            DLog.e(FlashcardActivity.LOG_TAG, e.getMessage());
            FirebaseCrashlytics.getInstance().log("Error Playing the Flashcard AssetFile");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @OnClick(R.id.flashcard_exercises_next_arrow)
    public void nextExercises() {
        // Nulling the token drops any audio still downloading for the card being left, and stop
        // halts audio that is already playing.
        mPlayAudioToken = null;
        mPlayer.stop();
        // When the pager rejects the current input, the move is abandoned and nothing changes.
        if (!mPager.validateUserInput()) {
            return;
        }

        // On the last card next() returns false and the all-done panel is shown instead.
        // Otherwise, moving from card 3 to 4 hides the answer on card 3 (4 − EXERCISE_OFFSET).
        if (!mPager.next()) {
            onFinishFlashcard();
            return;
        }
        mPager.hideAnswer(mPager.getCurrentItem() - EXERCISE_OFFSET);
    }


    @OnClick(R.id.flashcard_exercises_prev_arrow)
    public void previousExercises() {
        mPlayAudioToken = null;
        mPlayer.stop();
        // On the first card previous() returns false and the back confirmation is shown.
        // Otherwise, going from card 4 to 3 hides the answer on card 4 (3 + EXERCISE_OFFSET).
        if (!mPager.previous()) {
           onBackPressed();
           return;
        }
        mPager.hideAnswer(mPager.getCurrentItem() + EXERCISE_OFFSET);
    }

    @OnClick(R.id.flashcard_show_answer_btn)
    public void showAnswer() {
        mPager.showAnswer();
    }

    @OnClick(R.id.flashcard_play_audio_btn)
    public void playAudio() {
        mPager.playAudio();
    }

    @OnClick(R.id.flashcard_all_done_continue_btn)
    public void onAllDoneClick() {
        // goBack skips the confirmation dialog, since the session is already finished.
        goBack();
    }

    @Override
    @OnClick(2131231058)
    public void onBackPressed() {
        // The dialog is built once and then reused; its positive button leaves through goBack and
        // its negative one only dismisses it.
        if (mConfirmDialog == null) {
            String title = getString(R.string.flashcard_title);
            String message = getString(R.string.flashcard_cancel_exercise);
            int possitiveText = R.string.flashcard_possitive_answer;
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    goBack();
                }
            };
            int naigetiveText = R.string.flashcard_negative_answer;
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mConfirmDialog.dismiss();
                }
            };
            mConfirmDialog = ViewUtil.createAlertDialog(this, title, message, possitiveText, positiveListener, naigetiveText, negativeListener, null, null);

        }
        mConfirmDialog.show();
    }

    /** LAH **/
    @Override
    public void showLoadingDialog() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.setVisibility(View.GONE);
    }

    /** InsetsListeners **/
    public static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /** AuthListener **/
    @Override
    public void onLogOut() {
        // Finishes this screen and starts the login form in a cleared task, so Back cannot return
        // here.
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SHOW_LOGIN_FORM", true);
        startActivity(intent);
    }

    @Override
    public void onLastActivityOpened() {
        Intent intent = new Intent(this, DrillActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with updateBookmark in onResume, so bookmark updates run only while this screen
        // is in the foreground.
        FluenzSyncManager.getInstance().cancelUpdateBookmark();
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(this.getClass().getSimpleName());
        FluenzSyncManager.getInstance().updateBookmark(this);
    }

    /** LahObserver **/
    @Override
    public void onNewLastActivity(LastActivityHandoff lah) {
        // Only one handoff dialog is shown at a time; an event that arrives while one is visible
        // is ignored.
        if (lahDialog != null && lahDialog.isShowing()) {
            return;
        }

        lahDialog = ViewUtil.createHandoffDialog(this, lah, this, this);
        lahDialog.show();
    }

    /**
     * Calls the framework's back behaviour directly, bypassing the confirmation in the overridden
     * onBackPressed.
     */
    public void goBack() {
        super.onBackPressed();
    }
    

    /**
     * A null or empty list is handled as a load error. Otherwise the pager is initialised with the
     * activity, language id and cards, the loading view fades out, and the pager and the bottom
     * controls fade in at the same time.
     */
    public static void onFlashcardsLoaded(FlashcardActivity currentActivity, String languageFluenzId, List flashcards) {
        if (flashcards == null || flashcards.size() == 0) {
            currentActivity.onError();
            return;
        }
        currentActivity.mPager.init(currentActivity, languageFluenzId, flashcards, currentActivity, currentActivity);
        Animator showPager = AnimatorInflater.loadAnimator(currentActivity, R.animator.fast_fade_in);
        showPager.setTarget(currentActivity.mPager);
        Animator showControls = AnimatorInflater.loadAnimator(currentActivity, R.animator.fade_in_70);
        showControls.setTarget(currentActivity.mBottonControls);

        currentActivity.fadeOutLoading();

        showPager.start();
        showControls.start();
    }

    private void fadeOutLoading() {
        Animator hide = AnimatorInflater.loadAnimator(this, R.animator.fast_fade_out);
        hide.setTarget(mLoading);
        hide.start();
    }

    /**
     * Handles three cases. An AuthenticationException logs the user out, and a
     * MaintenanceException shows its message in a maintenance dialog whose action leaves the
     * screen. Anything else is reported to Crashlytics and shown in the generic error dialog.
     */
    public static void handleLoadError(final FlashcardActivity currentActivity, Throwable t) {
        if (t instanceof AuthenticationException) {
            DLog.e("TRACK", "AUTH ERROR");
            currentActivity.onLogOut();
        } else if ( t instanceof MaintenanceException) {
            Dialog dialog = ViewUtil.createMaintenanceAlertDialog(currentActivity, null, t.getMessage(), () -> navigateBack(currentActivity));
            dialog.show();
        } else {
            FirebaseCrashlytics.getInstance().recordException(t);
            DLog.e("TRACK", "Error Flashcards ", t);
            currentActivity.onError();
        }
    }

    /**
     * The error dialog cannot be dismissed by a touch outside it; its close button leaves through
     * goBack.
     */
    private void onError() {
        this.fadeOutLoading();

        String title = getResources().getString(R.string.flashcard_creation_error_title);
        String message = getResources().getString(R.string.flashcard_creation_error);
        int btnTextResid = R.string.flashcard_creation_error_close;
        Dialog dialog = ViewUtil.createAlertDialog(this, title, message, btnTextResid, (dialogInterface, i) -> onGoBackConfirmed(this, dialogInterface, i), null, null, null, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onFinishFlashcard() {
       // Shows the all-done panel; its continue button calls goBack.
       mAllDoneContainer.setVisibility(View.VISIBLE);
    }

    public void showConnectionErrorToast() {
        // The toast is created once and shown again on each failed audio download.
        if (mConnectionErrorToast == null) {
            mConnectionErrorToast = ViewUtil.createConnectionErrorToast(this);
        }
        mConnectionErrorToast.show();
    }

    /**
     * Used as the error dialog's button listener; both arguments are ignored.
     */
    public static void onGoBackConfirmed(FlashcardActivity currentActivity, DialogInterface dialogInterface, int i) {
        currentActivity.goBack();
    }

    /**
     * Runs as the maintenance dialog's action.
     */
    public static void navigateBack(FlashcardActivity currentActivity) {
        currentActivity.goBack();
    }

    /**
     * Completion handler for the flashcard subscription; the list arrives through onNext, so
     * completion needs no action.
     */
    public static void doNothing() {
        //does nothing
    }
}
