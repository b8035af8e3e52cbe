/*
 * Runs one session's drills one at a time: a DrillFragment fills the drill container, and control
 * bars, a photo background and swappable menu fragments sit around it. Moving to another drill
 * first advances the shared SessionDrillsData position, then builds a fragment for the new current
 * drill, fades out the old drill and background, swaps in the new fragment and saves a bookmark
 * for it. The drill fragment calls back into this activity to set button states, titles and the
 * background image. The background load and the drill's readiness meet in fadeInContent, which
 * waits for both before showing anything. The store button only appears for an inactive level with
 * in-app purchases on, and each exit path closes the trial visit in Analytics before finishing.
 */
package com.lansalio.fluenz.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LastActivityHandoff;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.Navigation;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.fragment.DrillControllerMenuFragment;
import com.lansalio.fluenz.fragment.DrillControllerMenuHelpFragment;
import com.lansalio.fluenz.fragment.DrillControllerMenuPlusFragment;
import com.lansalio.fluenz.fragment.DrillControllerMenuWorkoutFragment;
import com.lansalio.fluenz.fragment.DrillFragment;
import com.lansalio.fluenz.fragment.PurchaseConfirmationFragment;
import com.lansalio.fluenz.interfaces.LahObserver;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.manager.BookmarkDataManager;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.manager.HelpDataManager;
import com.lansalio.fluenz.manager.ProgressManager;
import com.lansalio.fluenz.manager.UserProgressManager;
import com.lansalio.fluenz.parser.BookmarkParser;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.persistence.tracker.SalesTracker;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the drill, menu, handoff, session-loader and loading listeners, so the hosted
 * fragments and monitors report back through the methods below.
 */
@SuppressWarnings("deprecation")
public class DrillActivity extends DFragmentActivity implements DrillFragment.DrillFragmentListener, DrillControllerMenuFragment.DrillControllerMenuFragmentListener, LahObserver, SessionLoader.SessionLoaderListener, LoadingController {

    private static final String LOG_TAG = DrillActivity.class.getName();

    /**
     * Cached on the first background load and zero until then; screenHeight holds the longer
     * display side and screenWidth the shorter, whatever the rotation was at that moment.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Stays false unless the level query returns a non-null true, so an unknown level is treated
     * as a trial.
     */
    private boolean mLevelActive = false;

    private Button mFluenzStoreButton;

    private View mTopControllers;
    private View mBottomControllers;
    private TextView mDrillTitle;
    private TextView mDrillLocator;
    private View mPlayButton;
    private View mAnswerButton;
    private View mLoaderSpinner;

    /**
     * True from the start of a background load until its success or failure callback runs; the
     * answer button ignores clicks while it is set.
     */
    private boolean mLoadingBackground;

    private PhotoView mDrillBackground;

    /**
     * Mirror the last states the drill fragment pushed, because the click listeners check these
     * flags as well as the views' enabled state.
     */
    private boolean mPlayButtonEnabled;
    private boolean mAnswerButtonEnabled;
    /**
     * Colour from the current drill type's configuration, with a leading '#' added when it is
     * missing.
     */
    private String mPlayButtonColor;

    private DrillFragment mDrillFragment;
    /**
     * The menu fragment currently shown in the menu container, or null when none is;
     * popActiveDrillMenu rereads it from the fragment manager after each pop.
     */
    private DrillControllerMenuFragment mDrillMenu;
    private DrillControllerMenuPlusFragment mDrillMenuPlusFragment;
    private DrillControllerMenuWorkoutFragment mDrillMenuWorkoutFragment;
    private DrillControllerMenuHelpFragment mDrillMenuHelpFragment;
    private PurchaseConfirmationFragment mPurchaseConfirmationFragment;

    /**
     * Platform fragment manager, set once in onCreate and used for both the drill container and
     * the menu container.
     */
    private FragmentManager fm;

    private View loadingDialog;

    /**
     * Returns true in every case, so the navigation guards in the click listeners never block a
     * click.
     */
    private boolean isReadyToNavigate() {
        // Navigation is always allowed
        return true;
    }


    /**
     * Re-posts itself every 300 ms on the main thread until the drill fragment reports it is fully
     * loaded, then hides the spinner and fades in the background and the drill together; both
     * background callbacks and the no-background path end here.
     */
    private void fadeInContent() {
        // Check if the drill is fully loaded
        if (mDrillFragment.isFullyLoaded()) {

            // Hide the spinner
            mLoaderSpinner.setVisibility(View.GONE);

            // Fade in background
            ViewUtil.fadeIn(mDrillBackground, 300, true, null);

            // Fade in drill fragment
            mDrillFragment.fadeIn();

        } else {
            // Wait until the drill is ready
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Recheck
                    fadeInContent();
                }
            }, 300);
        }

    }

    private boolean isLoadingBackground() {
        return mLoadingBackground;
    }

    /**
     * Does nothing unless in-app purchases are active; otherwise it closes the trial visit, hides
     * the keyboard and opens the purchase screen for the level's language.
     */
    private void onBuyFluenzPressed() {

        if (DApplication.getInstance().isInappActive()) {
            Analytics.updateTrialVisitDuration();
            Analytics.trialFinish(Analytics.TrialFinishReason.QUIT_SESSION);

            hideKeyboard();

            // The language code is the first two characters of the level id; an id starting with
            // "fr" gives "fr".
            String languageCode = UserSessionData.getInstance().getLevelFluenzId().substring(0, 2);

            Analytics.logLanguageSelected(Analytics.LanguageSelectionSource.PRE_DETERMINED, languageCode);

            startActivity(PurchaseActivity.getIntent(this, languageCode, "level"));
        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Opens the HELP menu
     */
    private void openHelpMenu() {

        // Check if the data is already loaded
        if (SessionDrillsData.getInstance().getHelpData() != null) {
            // Help data cached in SessionDrillsData is reused, so only the first opening in a
            // session goes to the server.
            showHelpMenuFragment();
        } else {
            // Load the data from the server
            Preferences prefs = Preferences.getInstance(this);

            // With no preferences nothing is requested and no spinner is shown, yet auto start is
            // still stopped below.
            if (prefs != null) {

                // Show spinner
                showLoaderSpinner();

                User user = prefs.getUserInfo();

                // The spinner is hidden first, whatever the result; code 7 opens the help menu, -1
                // shows the connection error toast, and any other code only hides the spinner.
                Command<JsonProcessResult> command = new Command<JsonProcessResult>() {
                    @Override
                    public void execute(JsonProcessResult result) {

                        hideLoaderSpinner();

                        switch (result.getOperationResult()) {
                            case 7:
                                // Show the help menu
                                showHelpMenuFragment();
                                break;
                            case -1:
                                // Connection Error
                                String connectionErrorTitle = getString(R.string.fluenz_connection_server_problem_title);
                                String connectionErrorMessage = getString(R.string.fluenz_connection_server_problem_message);

                                ViewUtil.createInfoToast(DrillActivity.this, connectionErrorTitle, connectionErrorMessage).show();
                                break;
                        }
                    }

                };

                // The request is keyed by the user, the numeric level id and the level's string
                // id, and the command above runs when it finishes.
                HelpDataManager.getInstance().getHelpData(this, user, UserSessionData.getInstance().getLevelId(), UserSessionData.getInstance().getLevelFluenzId(), command);
            }
        }

        // Auto start is stopped even when the request fails or is never sent; it resumes only when
        // popActiveDrillMenu finds no menu left.
        mDrillFragment.stopAutoStart();
    }


    /**
     * The session check runs before super.onCreate: on missing data it restarts navigation and
     * calls finish, super.onCreate still runs as the platform requires, and the isFinishing check
     * then skips the remaining setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        DLog.logMemoryUsage(this, "DrillActivity- DrillActivity Creation");

        FirebaseCrashlytics.getInstance().log("DrillActivity onCreate");

        // If anything went wrong with the data
        if (!SessionDrillsData.getInstance().isSessionDrillDataSet()) {
            Navigation.restart(this);

            finish();
        }

        // Superclass initialization
        super.onCreate(savedInstanceState);

        // Runs before the early return, so the user id is recorded even for an activity that is
        // about to finish.
        Report.recordUserId();

        if (isFinishing()) {
            // Don't bother initializing more
            return;
        }

        Window window = getWindow();

        // Let the content draw behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // The layout is set after edge-to-edge drawing is enabled, so the inset listener below is
        // what keeps controls out from under the system bars.
        setContentView(R.layout.activity_drill);

        // This allows to style system bar icons as light or dark,
        // depending on background colour.
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        windowInsetsController.setAppearanceLightStatusBars(false);

        // Set custom navigation bar colour and styling
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
        windowInsetsController.setAppearanceLightNavigationBars(false);

        // Pad the drill content and menus by the window insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.drill_controller_root), (rootView, windowInsets) -> {
            // The root gets side and bottom padding but no top padding, so the top menu's
            // background reaches up behind the status bar.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            rootView.setPadding(insets.left, 0, insets.right, insets.bottom);

            View topMenu = findViewById(R.id.drill_controller_top_menu);
            if (topMenu != null) {
                ViewGroup.LayoutParams layoutParams = topMenu.getLayoutParams();
                if (layoutParams != null) {
                    // The top menu grows by the status bar inset and pads its content down by the
                    // same amount; a 120 px menu height with a 60 px inset becomes 180 px tall
                    // with 60 px of top padding.
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.activity_drill_controller_top_menu_height) + insets.top;
                    topMenu.setLayoutParams(layoutParams);
                }
                topMenu.setPadding(topMenu.getPaddingLeft(), insets.top, topMenu.getPaddingRight(), topMenu.getPaddingBottom());
            }

            View menuContainer = findViewById(R.id.drill_controller_menu_container);
            if (menuContainer != null) {
                // The menu container gets the same side and bottom padding as the root, so menus
                // line up with the drill content.
                menuContainer.setPadding(insets.left, 0, insets.right, insets.bottom);
            }

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });

        loadingDialog = findViewById(R.id.connectionLoading);

        // Create the plus menu fragment
        mDrillMenuPlusFragment = new DrillControllerMenuPlusFragment();

        // Create the help menu fragment
        mDrillMenuHelpFragment = new DrillControllerMenuHelpFragment();

        // Create the workout menu fragment
        mDrillMenuWorkoutFragment = new DrillControllerMenuWorkoutFragment();
        // The clicked item's tag id is a drill type; the first session drill whose type matches
        // exactly (case-sensitive) is opened, and if none matches the menu stays open.
        mDrillMenuWorkoutFragment.setOnScrollerChildViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuSubItem tag = (MenuSubItem) view.getTag();
                String drillType = tag.getId();
                ArrayList<DrillParser> sessionDrills = SessionDrillsData.getInstance().getSessionDrillsData().getDrills();

                for (int i = 0; i < sessionDrills.size(); i++) {

                    // onDonePressed pops the workout menu before goToDrill starts the fade, so the
                    // drill change is not hidden behind the menu.
                    if (sessionDrills.get(i).getType().compareTo(drillType) == 0) {
                        // Close the menu
                        onDonePressed();

                        // Go to the selected drill
                        goToDrill(i);

                        break;
                    }
                }

            }
        });

        // A stored drill id is matched case-insensitively against the session's drills, and the
        // position is set before onStart builds the first fragment from the current drill; with no
        // match the position is left as it was.
        String drillId = UserSessionData.getInstance().getDrillId();
        if (drillId != null) {
            ArrayList<DrillParser> sessionDrills = SessionDrillsData.getInstance().getSessionDrillsData().getDrills();

            for (int i = 0; i < sessionDrills.size(); i++) {
                if (sessionDrills.get(i).getId().compareToIgnoreCase(drillId) == 0) {
                    SessionDrillsData.getInstance().setCurrentDrillSequence(i);
                    break;
                }
            }
        }

        // The manager is only fetched when none is held yet, so repeated calls keep the same
        // instance.
        if (fm == null) {
            fm = getFragmentManager();
        }

        // Save UI elements
        mTopControllers = findViewById(R.id.drill_controller_top_menu);
        mBottomControllers = findViewById(R.id.drill_controller_bottom_menu);
        mPlayButton = findViewById(R.id.drill_controller_play);
        mAnswerButton = findViewById(R.id.drill_controller_answer);
        mDrillTitle = (TextView) findViewById(R.id.drill_controller_title);
        mDrillLocator = (TextView) findViewById(R.id.drill_controller_locator);
        mDrillBackground = (PhotoView) findViewById(R.id.drill_controller_background);
        mLoaderSpinner = findViewById(R.id.drill_controller_loader);

        mFluenzStoreButton = findViewById(R.id.fluenz_store_button);
        // The store button label comes from a formatted HTML string resource.
        mFluenzStoreButton.setText(DApplication.getHtmlSpannedFrom(R.string.fluenz_store_button_formatted));

        // Check if level is active
        Boolean isActive = LevelQueries.isLevelActive(UserSessionData.getInstance().getLevelFluenzId());

        // A null result leaves mLevelActive false, which counts as trial mode for analytics and
        // for the store button.
        if (isActive != null) {
            mLevelActive = isActive.booleanValue();
        }

        // Report the trial session when the level is not active
        if (!mLevelActive) {
            UserSessionData userSessionData = UserSessionData.getInstance();

            String language = userSessionData.getLanguageFluenzId();
            String level = userSessionData.getLevelTitle();
            // The prefix is stripped so only the number is reported; "Session 4" becomes "4".
            String session = userSessionData.getSessionTitle().replace("Session ", "");  // Only the number
            String sessionId = userSessionData.getSessionId();

            Analytics.trialSession(language, level, session, sessionId);
        }


        // If the level is active or in-app purchases are off,
        // we don't listen for store button clicks.
        if (mLevelActive || !DApplication.getInstance().isInappActive()) {

            // Hiding uses INVISIBLE, so the button keeps its place in the layout.
            hideStoreButton();

        } else {
            // If we are in trial mode we respond to the click
            mFluenzStoreButton.setOnClickListener(view -> {
                // The purchase start is logged before onBuyFluenzPressed, which checks again that
                // in-app purchases are still active.
                Analytics.logPurchaseBegan(Analytics.PurchaseSource.DRILL);
                onBuyFluenzPressed();
            });
        }

    }

    /**
     * Runs on every start: it registers the handoff observer, attaches the click listeners,
     * refreshes the titles and builds a drill fragment only when none exists, so a restarted
     * activity keeps the drill it had.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The returned id is what onStop hands back to removeObserver, so registration and removal
        // stay paired across start and stop.
        lahObserverId = LastActivityHandoffMonitor.getInstance().addObserver(this);

        View workout = findViewById(R.id.drill_controller_workout);
        View previous = findViewById(R.id.drill_controller_previous);
        View plus = findViewById(R.id.drill_controller_plus);
        View next = findViewById(R.id.drill_controller_next);
        View help = findViewById(R.id.drill_controller_help);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }
                onPrevious();
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }

                // The plus menu only opens once the drill has fully loaded.
                if (mDrillFragment != null && mDrillFragment.isFullyLoaded()) {
                    onPlus();
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }

                // Play needs both the flag set by updatePlayButtonState and a fully loaded drill.
                if (mPlayButtonEnabled && mDrillFragment != null && mDrillFragment.isFullyLoaded()) {
                    onPlay();
                }
            }
        });
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }
                // Answer also waits for the background load to finish, unlike play.
                if (mAnswerButtonEnabled) {
                    if (mDrillFragment != null
                            && mDrillFragment.isFullyLoaded()
                            && !isLoadingBackground()) {
                        onAnswer();
                    }
                }

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }
                // Next is not gated on loading, because onNext falls back to goToNextDrill when
                // there is no drill fragment.
                onNext();
            }
        });

        workout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadyToNavigate()) {
                    return;
                }
                showWorkoutMenu();
            }
        });

        // The locator and title are refreshed on each start, since the current drill may have
        // changed while the activity was stopped.
        updateDrillLocator();
        updateDrillTitle();

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button skips the isReadyToNavigate guard the other buttons use.
                openHelpMenu();
            }
        });

        if (mDrillFragment == null) {
            // The fragment is built from the current drill, which onCreate may have set from the
            // stored drill id.
            DrillFragment fragment = DrillFragment.createDrillFragment(SessionDrillsData.getInstance().getCurrentDrill());
            showDrill(fragment);
        }
    }

    /**
     * Progress listeners are torn down before super.onStop, and the handoff observer is removed
     * after it.
     */
    @Override
    public void onStop() {

        // Remove listeners and callbacks
        UserProgressManager.destroy(this);

        // Call super
        super.onStop();

        LastActivityHandoffMonitor.getInstance().removeObserver(lahObserverId);
    }

    @Override
    public void onResume() {

        // Call super
        super.onResume();

        // Paired with pauseTrialVisit in onPause, so trial visit time only counts while the
        // activity is in the foreground.
        Analytics.resumeTrialVisit();

        // Report the navigation
        Report.navigation(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics.pauseTrialVisit();
    }

    @Override
    public void onNewLastActivity(LastActivityHandoff lastActivityHandoff) {

        // Only one handoff dialog is shown at a time; a handoff that arrives while one is showing
        // is dropped.
        if (lahDialog != null && lahDialog.isShowing()) {

            // Do not show anything if we have pending lah dialogs
            return;
        }

        // This activity is passed twice, as the two listeners the dialog reports back to.
        lahDialog = ViewUtil.createHandoffDialog(this, lastActivityHandoff, this, this);

        lahDialog.show();
    }

    @Override
    public void showLoaderSpinner() {
        if (mLoaderSpinner != null) {
            mLoaderSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the spinner also re-evaluates the store button from the drill fragment, and
     * showStoreButton then checks trial mode again.
     */
    @Override
    public void hideLoaderSpinner() {
        if (mLoaderSpinner != null) {
            mLoaderSpinner.setVisibility(View.GONE);
        }

        if (mDrillFragment.isShouldShowStoreButton()) {
            showStoreButton();
        } else {
            hideStoreButton();
        }
    }

    @Override
    public void updateDrillExerciseTitle() {

        updateDrillTitle();
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    /**
     * The current drill type picks the configuration colour; the icon's previous bitmap is
     * recycled, and the enabled or disabled image is decoded, copied, tinted and set as the new
     * icon.
     */
    @Override
    public void updatePlayButtonState(boolean enabled) {

        mPlayButtonEnabled = enabled;

        DrillConfigurationParser config = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(SessionDrillsData.getInstance().getCurrentDrill().getType());
        mPlayButtonColor = config.getPlayButtonColor();
        Paint paint = new Paint();

        ImageView icon = (ImageView) mPlayButton.findViewById(R.id.drill_controller_play_icon);
        mPlayButton.setEnabled(enabled);

        Drawable drawable = icon.getDrawable();

        // The old bitmap is recycled before a new one is decoded, so at most one play-icon bitmap
        // is held at a time.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }

        Bitmap src = mPlayButtonEnabled ? BitmapFactory.decodeResource(getResources(), R.drawable.drill_button_play)
                : BitmapFactory.decodeResource(getResources(), R.drawable.drill_button_play_disabled);
        // Decoded resources may be immutable, and a Canvas needs a mutable bitmap. A mutable
        // ARGB_8888 copy is made and the decoded source is recycled right away, so only one bitmap
        // stays alive.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        src.recycle();

        Canvas canvas = new Canvas(bitmap);

        if (mPlayButtonColor != null) {
            // A colour without its leading hash is prefixed, so "3366CC" becomes "#3366CC" before
            // parsing.
            if (mPlayButtonColor.charAt(0) != '#') {
                mPlayButtonColor = '#' + mPlayButtonColor;
            }

            try {
                // LightingColorFilter scales each channel by the colour and adds 1 to blue; a
                // white pixel under #FF8000 becomes (255, 128, 1).
                paint.setColorFilter(new LightingColorFilter(Color.parseColor(mPlayButtonColor), 1));
            } catch (IllegalArgumentException e) {
                // On a colour that does not parse, the value and the session and drill ids are
                // logged and the exception recorded, and the paint keeps no filter, so the icon is
                // drawn untinted.
                FirebaseCrashlytics.getInstance().log("Tried to parse a Color(" + mPlayButtonColor + ") in the Session(" + (SessionDrillsData.getInstance() != null && SessionDrillsData.getInstance().getCurrentDrill() != null ? UserSessionData.getInstance().getSessionId(): "") + ") Drill(" + (SessionDrillsData.getInstance() != null && SessionDrillsData.getInstance().getCurrentDrill() != null ? SessionDrillsData.getInstance().getCurrentDrill().getId() : "") + ")");

                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // With no configured colour, the default play button colour from resources is used as
            // the multiplier.
            int colorId = this.getResources().getColor(R.color.drill_controller_play_button_color_default);
            paint.setColorFilter(new LightingColorFilter(colorId, 1));
        }

        // The bitmap is drawn through the filtered paint onto the canvas that wraps it, and the
        // result becomes the icon.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        icon.setImageBitmap(bitmap);
    }

    @Override
    public void updateAnswerButtonState(boolean enabled) {
        // Unlike play, answer just swaps between two prepared drawables, with no tint or bitmap
        // handling.
        mAnswerButtonEnabled = enabled;

        ImageView icon = (ImageView) mAnswerButton.findViewById(R.id.drill_controller_answer_icon);

        if (enabled) {
            mAnswerButton.setEnabled(true);
            icon.setImageResource(R.drawable.drill_button_answer);
        } else {
            mAnswerButton.setEnabled(false);
            icon.setImageResource(R.drawable.drill_button_answer_disabled);
        }
    }

    /**
     * Sizes the background to the whole screen, points it at the level or session asset folder,
     * registers load callbacks and defers the actual load until the view has been measured; a null
     * file name skips straight to fadeInContent.
     */
    @SuppressLint("NewApi")
    @Override
    public void updateDrillBackground(String fileName) {

        DLog.logMemoryUsage(this, "DrillActivity- updateBackground Start");

        // Update background if asset exists
        if (fileName != null) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mDrillBackground.getLayoutParams();

            // On a 1080 x 2340 display in either rotation, screenHeight becomes 2340 and
            // screenWidth 1080.
            if (screenHeight == 0 && screenWidth == 0) {
                if (this.getResources().getDisplayMetrics().heightPixels >= this.getResources().getDisplayMetrics().widthPixels) {
                    screenHeight = this.getResources().getDisplayMetrics().heightPixels;
                    screenWidth = this.getResources().getDisplayMetrics().widthPixels;
                } else {
                    screenHeight = this.getResources().getDisplayMetrics().widthPixels;
                    screenWidth = this.getResources().getDisplayMetrics().heightPixels;
                }
            }


            // Only a requested orientation of exactly portrait gives the 1080 x 2340 layout; any
            // other requested value, including unspecified, gives 2340 x 1080.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                layout.height = screenHeight;
                layout.width = screenWidth;
            } else {
                layout.width = screenHeight;
                layout.height = screenWidth;
            }

            mDrillBackground.setLayoutParams(layout);

            // The flag and the spinner are set before loading starts, and each of the two
            // callbacks below clears the flag.
            mLoadingBackground = true;
            mLoaderSpinner.setVisibility(View.VISIBLE);


            // Clear the current image
            mDrillBackground.clearView();

            User user = Preferences.getInstance(this).getUserInfo();
            // Paths are "<userId>/<levelFluenzId>" and that plus "/<sessionId>"; the level folder
            // is checked first, and if neither holds the file, no local directory is set in this
            // call.
            String levelDirectoryName = user.getId() + File.separator + UserSessionData.getInstance().getLevelFluenzId();
            String sessionDirectoryName = user.getId() + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId();

            // Set image assets
            if (AssetFileSystem.existsAsset(this, levelDirectoryName, fileName)) {
                mDrillBackground.setImageLocalDir(levelDirectoryName);
            } else if (AssetFileSystem.existsAsset(this, sessionDirectoryName, fileName)) {
                mDrillBackground.setImageLocalDir(sessionDirectoryName);
            }

            // Add callback for the load
            mDrillBackground.setOnImageLoadedCommand(new Command<Void>() {

                // Success and failure take the same path: the load is marked finished and the
                // content fades in, so a missing image does not block the drill.
                @Override
                public void execute(Void data) {
                    mLoadingBackground = false;

                    // When the drill is loaded
                    if (mDrillFragment != null) {
                        fadeInContent();
                    }
                }
            });

            // Add callback for failure
            mDrillBackground.setOnImageLoadFailureCommand(new Command<Void>() {

                @Override
                public void execute(Void data) {
                    mLoadingBackground = false;

                    // When the drill is loaded
                    if (mDrillFragment != null) {
                        fadeInContent();
                    }
                }
            });

            mDrillBackground.setImageURL(this, fileName, false);
            // Black fills the view behind the image.
            mDrillBackground.setBackgroundColor(0xFF000000);
            mDrillBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Loading waits for a real measured size, and the listener removes itself
                    // after the first successful load, so each call loads the image once.
                    if (mDrillBackground.getMeasuredWidth() > 0 && mDrillBackground.getMeasuredHeight() > 0) {
                        mDrillBackground.loadImage(DrillActivity.this);
                        mDrillBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        } else {
            // No background to load
            mLoadingBackground = false;

            // With no background, the loading flag is cleared at once so the answer button is not
            // blocked.
            fadeInContent();
        }

        DLog.logMemoryUsage(this, "DrillActivity- updateBackground End");
    }

    private void updateDrillTitle() {
        String title = SessionDrillsData.getInstance().getCurrentDrillTitle();

        if (mDrillTitle != null) {
            mDrillTitle.setText(title);
        }
    }

    @Override
    public void onFragmentChange(Fragment toFragment, boolean backNavigationEnabled) {

        // Check that is not null
        if (toFragment != null) {
            // Back stack entries are added only when the caller asks for back navigation.
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.drill_controller_menu_container, toFragment);
            if (backNavigationEnabled) {
                transaction.addToBackStack(null);
            }
            transaction.commit();

            // The incoming fragment becomes the active menu, so it has to be a
            // DrillControllerMenuFragment or this cast fails.
            mDrillMenu = (DrillControllerMenuFragment) toFragment;
        }
    }

    @Override
    public void updateDrillExerciseTitleVisibility(boolean enabled) {

        if (enabled)
            mDrillTitle.setVisibility(View.VISIBLE);
        else
            mDrillTitle.setVisibility(View.GONE);

    }

    @Override
    public void onDonePressed() {
        if (mDrillMenu != null) {
            // The menu's UI is cleaned before it is popped off the back stack.
            mDrillMenu.cleanUI();
        }
        popActiveDrillMenu();
    }

    private void popActiveDrillMenu() {
        // The pop runs synchronously, so the lookup below sees the container as it is after the
        // pop.
        fm.popBackStackImmediate();

        mDrillMenu = (DrillControllerMenuFragment) fm.findFragmentById(R.id.drill_controller_menu_container);
        // With no menu left in the container, the drill's auto start is resumed; a menu still
        // showing underneath keeps it stopped.
        if (mDrillMenu == null) {
            mDrillFragment.startAutoStart();
        }
    }


    public void hideStoreButton() {
        mFluenzStoreButton.setVisibility(View.INVISIBLE);
    }

    public void showStoreButton() {

        // Only an inactive level with in-app purchases on shows the button; any other case hides
        // it.
        if (!mLevelActive && DApplication.getInstance().isInappActive()) {
            mFluenzStoreButton.setVisibility(View.VISIBLE);
        } else {
            hideStoreButton();
        }
    }

    @Override
    public void onLastActivityOpened() {
        // Launch the Drill Activity and clear the activities above it
        Intent intent = new Intent(this, DrillActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing DrillActivity in the
        // task, so the handoff resumes in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showUpperLayerControls() {

        mTopControllers.setVisibility(View.VISIBLE);

        // Called after the purchase confirmation closes; the store button follows the drill
        // fragment's request, still limited to trial mode by showStoreButton.
        if (mDrillFragment.isShouldShowStoreButton()) {
            showStoreButton();
        } else {
            hideStoreButton();
        }

        mBottomControllers.setVisibility(View.VISIBLE);
    }

    private void showDrill(DrillFragment fragment) {

        DLog.logMemoryUsage(this, "DrillActivity- showDrill");

        if (fragment != null) {
            //assign the current drill
            mDrillFragment = fragment;

            // The drill asset manager is destroyed before the new fragment is attached, so the new
            // drill starts with no assets left from the previous one.
            DrillAssetManager.destroy();

            FragmentTransaction transaction = fm.beginTransaction();
            // The drill replacement is added to the same back stack that menus use.
            transaction.replace(R.id.drill_container, mDrillFragment);

            // Add to back stack
            transaction.addToBackStack(null);

            transaction.commit();

            // By this point SessionDrillsData already points at the new drill, so the bookmark
            // records the drill being shown.
            synchronizedBookmark();
        }
    }

    private void hideUpperLayerControls() {

        mTopControllers.setVisibility(View.INVISIBLE);
        hideStoreButton();
        mBottomControllers.setVisibility(View.INVISIBLE);
    }

    private void hideShowDrill(final DrillFragment fragment) {


        if (mDrillFragment != null) {
            // Both fades run at the same time for 300 ms; the background image is cleared when its
            // fade ends, and the new drill is attached only when the old drill's fade ends.
            hideStoreButton();

            ViewUtil.fadeOut(mDrillBackground, 300, true, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDrillBackground.clearImage();
                }
            });

            ViewUtil.fadeOut(mDrillFragment.getView(), 300, true, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showDrill(fragment);
                }
            });
        }
    }

    /**
     * Moves into the drill of a given position
     */
    public void goToDrill(int position) {

        // SessionDrillsData moves to the given position and returns false when it cannot; in that
        // case the trial visit is closed and the activity finishes.
        if (SessionDrillsData.getInstance().goToDrill(position)) {

            // Get the new fragment to display
            DrillFragment fragment = DrillFragment.createDrillFragment(SessionDrillsData.getInstance().getCurrentDrill());

            // Check if we need to play the hiding animation
            if (mDrillFragment != null) {
                hideShowDrill(fragment);
            } else {
                //update the currentDrill and show it
                showDrill(fragment);
            }
        } else {
            // If there is no drill we go out of the session drill activity
            Analytics.updateTrialVisitDuration();
            Analytics.trialFinish(Analytics.TrialFinishReason.QUIT_SESSION);

            finish();
        }
    }

    // Interface methods

    @Override
    public void goToNextDrill() {

        // Progress is sent before moving on, which the previous-drill and direct-jump paths do not
        // do.
        ProgressManager.sendProgress();

        if (SessionDrillsData.getInstance().goToNextDrill()) {

            // Get the new fragment to display
            DrillFragment fragment = DrillFragment.createDrillFragment(SessionDrillsData.getInstance().getCurrentDrill());

            // Check if we need to play the hiding animation
            if (mDrillFragment != null) {
                hideShowDrill(fragment);
            } else {
                //update the currentDrill and show it
                showDrill(fragment);
            }
        } else {
            // If there is no drill we go out of the session drill activity
            Analytics.updateTrialVisitDuration();
            Analytics.trialFinish(Analytics.TrialFinishReason.QUIT_SESSION);

            finish();
        }
    }

    @Override
    public void goToPreviousDrill() {

        // Stepping back from the first drill has no earlier drill to show, so it closes the
        // session just as stepping past the last one does.
        if (SessionDrillsData.getInstance().goToPreviousDrill()) {

            // Get the new fragment to display
            DrillFragment fragment = DrillFragment.createDrillFragment(SessionDrillsData.getInstance().getCurrentDrill());

            // Check if we need to play the hiding animation
            if (mDrillFragment != null) {
                hideShowDrill(fragment);
            } else {
                //update the currentDrill and show it
                showDrill(fragment);
            }
        } else {
            // If there is not a previous drill we go out of the session drill activity

            Analytics.updateTrialVisitDuration();
            Analytics.trialFinish(Analytics.TrialFinishReason.QUIT_SESSION);

            finish();
        }
    }

    /**
     * Saves the current bookmark and synchronizes it
     */
    private void synchronizedBookmark() {

        // Get user info
        Preferences prefs = Preferences.getInstance(this);

        // Without preferences nothing is tracked or saved; otherwise the tryout is recorded, a
        // bookmark for the current drill is stored locally and then synced to the server.
        if (prefs != null) {
            User user = prefs.getUserInfo();

            DLog.i(LOG_TAG, "Level ID: " + UserSessionData.getInstance().getLevelFluenzId());
            Long idLevel = Long.valueOf(UserSessionData.getInstance().getLevelId());
            String idSession = UserSessionData.getInstance().getSessionId();
            String idDrill = SessionDrillsData.getInstance().getCurrentDrill().getId();
            String drillType = SessionDrillsData.getInstance().getCurrentDrill().getType();

            SalesTracker.getInstance().saveTryout(user.getId().toString(), UserSessionData.getInstance().getLevelFluenzId());

            // Create a bookmark object
            BookmarkParser bookmark = new BookmarkParser();
            // The timestamp is stored in whole seconds; 123456789 ms gives 123456.
            bookmark.setTimestamp(new Date().getTime() / 1000);
            bookmark.setSessionId(idSession);
            bookmark.setDrillId(idDrill);
            bookmark.setDrillType(drillType);

            Cursor getBookmark = BookmarkQueries.getBookmarkByLevelId(idLevel).executeQuery(this);
            // Each level keeps one bookmark row: an existing row is updated in place, otherwise a
            // new one is inserted, and the cursor is closed either way.
            if (getBookmark.moveToFirst()) {
                Bookmark currentBookmark = CursorUtil.extractBookmarkFromCursor(getBookmark);
                BookmarkQueries.updateBookmark(currentBookmark.getId().toString(), bookmark.getContentValues(idLevel));
            } else {
                BookmarkQueries.insertBookmark(this, bookmark.getContentValues(idLevel));
            }
            getBookmark.close();

            // Call synchronize bookmark
            BookmarkDataManager.getInstance().synchronizeBookmark(this, user, idDrill, null);
        }
    }

    private void updateDrillLocator() {

        UserSessionData data = UserSessionData.getInstance();

        String levelTitle = data.getFullLevelTitle();
        String separator = getString(R.string.drill_controller_title_separator);
        String sessionTitle = data.getSessionTitle();

        // The locator reads "<full level title> <separator> <session title>", with single spaces
        // around the separator resource.
        String drillLocator = levelTitle + " " + separator + " " + sessionTitle;

        if (mDrillLocator != null) {
            mDrillLocator.setText(drillLocator);
        }
    }

    // Back button controllers

    @Override
    public void onBackPressed() {

        // Back first pops a visible menu; if the purchase confirmation is visible it lets the
        // platform pop the fragment back stack and shows the controls again; only on the bare
        // drill screen does it close the trial visit and leave.
        if (mDrillMenu != null && mDrillMenu.isVisible()) {
            // If you are in the menu the back button will go back to the drill
            popActiveDrillMenu();

        } else if (mPurchaseConfirmationFragment != null && mPurchaseConfirmationFragment.isVisible()) {
            // Hide purchase menu
            super.onBackPressed();

            // Make sure controls are visible
            showUpperLayerControls();
        } else {
            // In case we are in the drill screen, clicking back closes the session
            Analytics.updateTrialVisitDuration();
            Analytics.trialFinish(Analytics.TrialFinishReason.QUIT_SESSION);
            finish();
        }
    }

    public void onPlus() {
        showPlusMenu();
    }

    private void showPlusMenu() {

        // The plus fragment is created once in onCreate and reused; it is pushed onto the back
        // stack so back or done can pop it.
        if (mDrillMenuPlusFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.drill_controller_menu_container, mDrillMenuPlusFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            mDrillMenu = mDrillMenuPlusFragment;
        }

        // Auto start stays stopped while the menu is open and resumes through popActiveDrillMenu.
        mDrillFragment.stopAutoStart();
    }


    public void onPrevious() {

        if (mDrillFragment != null) {
            mDrillFragment.previous();
        }
    }

    public void onPlay() {

        if (mDrillFragment != null) {
            mDrillFragment.play();
        }
    }

    public void onAnswer() {

        if (mDrillFragment != null) {
            mDrillFragment.answer();
        }
    }

    public void onNext() {
        // Trial duration is updated on every next press, before the fragment decides whether to
        // advance.
        Analytics.updateTrialVisitDuration();

        if (mDrillFragment != null) {
            // The fragment handles next itself, going through its own steps before it calls
            // goToNextDrill.
            mDrillFragment.next();
        } else {
            // If there is no drill fragment we have to load another drill
            goToNextDrill();
        }
    }

    private void showWorkoutMenu() {

        // The keyboard is hidden before the workout menu covers the drill, so it does not stay
        // over the menu.
        hideKeyboard();

        // Prevent NPE
        if (mDrillMenuWorkoutFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.drill_controller_menu_container, mDrillMenuWorkoutFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            mDrillMenu = mDrillMenuWorkoutFragment;
        }

        mDrillFragment.stopAutoStart();
    }


    private void hideKeyboard() {
        // Handle keyboard visibility
        View view = this.getCurrentFocus();

        // Hiding the keyboard needs a focused view's window token, so nothing happens when no view
        // has focus.
        if (view != null) {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Focus is also cleared from text views, so the keyboard does not come back when the
            // drill is shown again.
            if (view instanceof TextView) {
                ((TextView) view).clearFocus();
            }
        }
    }

    private void showHelpMenuFragment() {

        hideKeyboard();

        // Unlike the plus and workout menus, this method does not stop auto start; openHelpMenu
        // does that.
        if (mDrillMenuHelpFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.drill_controller_menu_container, mDrillMenuHelpFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            mDrillMenu = mDrillMenuHelpFragment;
        }
    }
}
