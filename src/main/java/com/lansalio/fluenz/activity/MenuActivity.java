/*
 * Hosts the main menu screen: a drawer sidebar whose entries swap fragments into main_container
 * through the FragmentManager back stack, plus a full-screen loading overlay used while logout,
 * SSO sync or account deletion is running. onCreate restarts navigation when session data is
 * missing, sets up edge-to-edge inset handling, and either opens a level from the intent extra or
 * checks unconsumed purchases before adding the main menu fragment. onResume refreshes the trial
 * locks and may run SSO. Back navigation picks the background from the back stack entry that will
 * become visible. lastMenuItem and menuCurrentSelected track which sidebar entry is highlighted.
 */
package com.lansalio.fluenz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.broadcast.PromotionMonitor;
import com.lansalio.fluenz.broadcast.PromotionObserver;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.fragment.EditPasswordFragment;
import com.lansalio.fluenz.fragment.FlashcardMenuFragment;
import com.lansalio.fluenz.fragment.IndexFragment;
import com.lansalio.fluenz.fragment.MainMenuFragment;
import com.lansalio.fluenz.fragment.MyDataFragment;
import com.lansalio.fluenz.fragment.MyWebDataFragment;
import com.lansalio.fluenz.fragment.PurchaseConfirmationFragment;
import com.lansalio.fluenz.fragment.SessionMenuFragment;
import com.lansalio.fluenz.fragment.TracksFragment;
import com.lansalio.fluenz.fragment.TracksPlayerFragment;
import com.lansalio.fluenz.interfaces.AuthListener;
import com.lansalio.fluenz.interfaces.LahObserver;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.interfaces.StatusBarController;
import com.lansalio.fluenz.manager.ImageManager;
import com.lansalio.fluenz.manager.UserSessionDataManager;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.protocol.FluenzSyncManager;
import com.lansalio.fluenz.protocol.StoreService;
import com.lansalio.fluenz.util.DialogMonitor;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.LanguangeStats;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuActivity extends DFragmentActivity
        implements MainMenuFragment.MainMenuListener, SessionMenuFragment.SessionMenuListener, SidebarController, PromotionObserver, AuthListener, SessionLoader.SessionLoaderListener, LahObserver, LoadingController {

    private static final String LOG_TAG = MenuActivity.class.getName();

    /**
     * These values double as fragment tags, and some also serve as back stack entry names that
     * onBackPressed matches against.
     */
    public static final String MAIN_SCREEN = "MAIN_SCREEN";
    public static final String LEVEL_SCREEN = "LEVEL_SCREEN";
    public static final String INDEX_SCREEN = "INDEX_SCREEN";
    public static final String AUDIO_SCREEN = "AUDIO_SCREEN";
    public static final String FLASHCARD_SCREEN = "FLASHCARD_SCREEN";
    public static final String EDIT_PASS_SCREEN = "EDIT_PASS_SCREEN";
    public static final String MY_DATA_SCREEN = "MY_DATA_SCREEN";
    public static final String MY_PROGRESS_SCREEN = "MY_PROGRESS_SCREEN";
    public static final String MY_DATA_DETAILS_SCREEN = "MY_DATA_DETAILS_SCREEN";
    public static final String DOWNLOAD_AUDIO_SCREEN = "DOWLOAD_AUDIO_SCREEN";
    public static final String PLAYER_AUDIO_SCREEN = "PLAYER_AUDIO_SCREEN";
    public static final String BUY_LANGUANGE_SCREEN = "BUY_LANGUAGE_SCREEN";
    public static final String CONFIRM_PURCHASE_SCREEN = "CONFIRM_PURCHASE_SCREEN";
    public static final String JOIN_FLUENZ = "JOIN_FLUENZ_SCREEN";

    /**
     * Intent extra holding a level id. onCreate reads it with -100 as the marker for no level.
     */
    public static final String GO_TO_LEVEL_PARAM = "target_level_id";
    /**
     * Id returned by PromotionMonitor.register in onCreate. onDestroy removes it and sets it to
     * null.
     */
    private String promoObserverId;

    /**
     * Background image sized in onStart and decoded lazily there. onBackPressed and the flashcards
     * entry swap its image.
     */
    private WeakReference<ImageView> menuBackground;

    private View mainContainer;

    /**
     * Set in onCreate. Several methods fetch it again if it is still null before they begin a
     * transaction.
     */
    private FragmentManager fm;

    /**
     * The four lock icons are shown together in trial mode and hidden otherwise, by setLock.
     */
    @BindView(R.id.my_data_lock)
    protected View myDataLock;

    @BindView(R.id.my_progress_lock)
    protected View myProgressLock;

    @BindView(R.id.flashcards_lock)
    protected View flashcardsLock;

    @BindView(R.id.audio_lock)
    protected View audioLock;

    @BindView(R.id.buy_fluenz_sidebar_button)
    protected Button sidebarBuyFluenz;

    @BindView(R.id.delete_account)
    protected View deleteAccount;

    /**
     * Created lazily by getPlayService and closed in onDestroy.
     */
    private StoreService mPlayService;

    /**
     * Reassigned in onStart from the MAIN_SCREEN tag lookup, so after recreation it points at the
     * instance the FragmentManager restored.
     */
    private Fragment mainMenuFragment;

    private DrawerLayout drawerLayout;

    //Last selected menu
    private SidebarMenu lastMenuItem;

    private ViewGroup contentViewGroup;

    /**
     * Screen size normalized to portrait, with the height always the larger side. Because of this
     * the background keeps one size in either orientation.
     */
    private int screenWidth=0;
    private int screenHeight=0;
    private DialogMonitor mDialogMonitor;

    /**
     * Maps each SidebarMenu view id to its view. It is filled once in onCreate and walked by
     * setMenuChecked to recolor every entry.
     */
    private Map<Integer, View> menus = new HashMap<>();
    /**
     * The entry last selected, cleared on back navigation. onMenuClicked ignores taps on it, so
     * re-selecting a screen does not push a duplicate fragment.
     */
    private SidebarMenu menuCurrentSelected;

    /**
     * The last SessionMenuFragment created by onLevelActivated, exposed through
     * getSessionMenuFragment.
     */
    private Fragment sessionMenuFragment;
    private Fragment indexFragment;
    private Fragment buyFluenzFragment;
    private EditPasswordFragment editPassFragment;
    /**
     * Set only when the flashcards entry opens. onBackPressed asks it to confirm closing while
     * lastMenuItem is FLASHCARDS.
     */
    private FlashcardMenuFragment flashcardFragment;
    /**
     * Full-screen overlay view. Its visibility is the only loading flag, read by isLoading.
     */
    private View loadingDialog;

    private WindowInsetsControllerCompat windowInsetsController;

    /**
     * Builds an intent that opens this activity straight into the given level. onCreate adds the
     * main menu under that level so Back returns to it.
     */
    public static Intent getIntent(Activity caller, Long levelId) {
        Intent intent = new Intent(caller, MenuActivity.class);
        intent.putExtra(GO_TO_LEVEL_PARAM, levelId);
        return intent;
    }

    /**
     * Requires loadingDialog to be set, which onCreate does from the layout.
     */
    private boolean isLoading() {
        return loadingDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the drawer and logs a purchase started from the sidebar source, then follows the same
     * branches as onBuyFluenz.
     */
    public void onSidebarBuyClicked(View v) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

        Analytics.logPurchaseBegan(Analytics.PurchaseSource.SIDEBAR);
        onBuyFluenz();
    }

    /**
     * The delete request dialog receives a DeleteUserRunnable bound to this activity. The network
     * call starts only when that runnable runs.
     */
    public void onDeleteAccountClicked(View v) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        Dialog dialog = ViewUtil.createDeleteRequestDialog(this, new DeleteUserRunnable(this));
        dialog.show();
    }

    private DialogMonitor getDialogMonitor() {
        if (mDialogMonitor==null) {
            mDialogMonitor = new DialogMonitor();
        }
        return mDialogMonitor;
    }

    /**
     * Finishes this activity and starts LoginActivity with NEW_TASK and CLEAR_TASK, so the old
     * task is cleared. The SHOW_LOGIN_FORM extra is set to true for LoginActivity to read.
     */
    private void logOut() {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SHOW_LOGIN_FORM", true);
        startActivity(intent);
    }

    /**
     * Asks for confirmation first. On yes it shows the overlay and calls the logout service, and
     * the callback dispatches on the operation result code. Codes not listed in the switch only
     * hide the overlay.
     */
    private void logoutAction() {
        String title = getString(R.string.login_logout);
        String message = getString(R.string.login_logout_text);

        DialogInterface.OnClickListener alertOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onMenuClicked highlighted LOGOUT when it was tapped. This moves the highlight,
                // and menuCurrentSelected, back to the screen that is actually showing.
                setMenuChecked(lastMenuItem);
                User user = Preferences.getInstance(MenuActivity.this).getUserInfo();
                dialog.dismiss();
                showLoadingDialog();
                UserSessionDataManager
                        .getInstance()
                        .logout(MenuActivity.this, user, new Command<JsonProcessResult>() {
                            @Override
                            public void execute(JsonProcessResult json) {
                                // Hidden before the switch, so the overlay clears for every
                                // outcome, including unmatched codes.
                                hideLoadingDialog();
                                switch (json.getOperationResult()) {
                                    // Invalid data shows a toast and then still leaves for the
                                    // login screen.
                                    case UserSessionDataManager.DATA_PROCESS_INVALID_DATA:
                                        String msg = getString(R.string.login_failed);
                                        ViewUtil.createInfoToast(MenuActivity.this, msg, json.getErrorMessage()).show();
                                        logOut();
                                        break;
                                    case UserSessionDataManager.DOWNLOAD_FAILED:
                                        showConnectionProblemToast();
                                        break;
                                    case UserSessionDataManager.MAINTENANCE_MODE:
                                        ViewUtil.createMaintenanceAlertDialog(MenuActivity.this, null, json.getErrorMessage()).show();
                                        break;
                                    case UserSessionDataManager.DATA_PROCESS_APP_VERSION_OUTDATED:
                                        Dialog dialog = ViewUtil.createUpdateAlertDialog(MenuActivity.this);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        break;
                                    // Completion goes through onLogOut, which calls logOut.
                                    case UserSessionDataManager.TASK_COMPLETE:
                                        MenuActivity.this.onLogOut();
                                        break;
                                }
                            }
                        });
            }
        };
        // Cancel also restores the highlight to the visible screen, because LOGOUT stays
        // highlighted until the dialog closes.
        DialogInterface.OnClickListener alertCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setMenuChecked(lastMenuItem);
            }
        };

        ViewUtil.createAlertDialog(this,
                title,
                message,
                R.string.login_alert_yes,
                alertOkListener,
                R.string.login_alert_cancel,
                alertCancelListener,
                null,
                null).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Previously fetched remote config is activated before a new fetch starts. onResume
        // activates again, so the values from this fetch can be picked up later.
        Report.recordUserId();

        DApplication.getInstance().activateFetchedRemoteConfig();

        // The default screen. onBackPressed, logoutAction and the tutorial entry read it to know
        // what is showing.
        lastMenuItem = SidebarMenu.HOME;

        DApplication.getInstance().fetchRemoteConfigs(this);

        LanguangeStats.getInstance().getBookmarks();
        DLog.logMemoryUsage(this, "MenuFragmentActivity- Instance creation");
        // Without session data the app restarts navigation and this activity finishes.
        // super.onCreate below still has to run, and the isFinishing check then skips all layout
        // work.
        if (!UserSessionData.isInitialized()) {
            DLog.d("TRACK", "UserSessionData needs init!");
            Navigation.restart(this);
            finish();
        } else {
            DLog.d("TRACK", "getUserLanguages() size: " + UserSessionData.getInstance().getUserLanguages().size());
        }

        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // Draws behind the system bars. The inset listeners set below supply the padding instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_menu);

        // Must follow setContentView so the @BindView fields find their views.
        ButterKnife.bind(this);

        windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Dark icons on the status bar, and light icons on the navigation bar two lines down.
        windowInsetsController.setAppearanceLightStatusBars(true);
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.navigation_bar_background));
        windowInsetsController.setAppearanceLightNavigationBars(false);

        loadingDialog = findViewById(R.id.menu_connection_loading);
        if (loadingDialog != null) {
            // Forces the overlay to fill its parent with no margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            params.setMargins(0, 0, 0, 0);
            loadingDialog.setLayoutParams(params);

            // Any insets dispatched to the overlay only zero its padding, so it keeps covering the
            // system bar areas.
            ViewCompat.setOnApplyWindowInsetsListener(loadingDialog, MenuActivity::clearWindowInsetsPadding);

            // This listener is never removed. On every layout pass while the overlay is visible,
            // it resets any non-zero padding to zero.
            loadingDialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (loadingDialog != null && loadingDialog.getVisibility() == android.view.View.VISIBLE) {
                        if (loadingDialog.getPaddingTop() != 0 ||
                                loadingDialog.getPaddingBottom() != 0 ||
                                loadingDialog.getPaddingLeft() != 0 ||
                                loadingDialog.getPaddingRight() != 0) {
                            DLog.d("LoadingOverlay", "Forcing padding to 0, was: " + loadingDialog.getPaddingTop());
                            loadingDialog.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            });
        }

        View rootContainer = findViewById(R.id.root_container);
        View drawerLayoutView = findViewById(R.id.drawer_layout);
        // The root forwards the same insets to the drawer and the overlay. The main container pads
        // according to its fragment, and the navigation view pads for all system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, (v, insets) -> applyRootInsets(this, v, drawerLayoutView, insets));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_container), (v, insets) -> applyMainContainerInsets(this, v, insets));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.navigation), MenuActivity::applySystemInsets);

        ViewUtil.updateMainStoreButton(sidebarBuyFluenz);

        // Registration lets onPromotionChange refresh the store button. onDestroy undoes it.
        promoObserverId = PromotionMonitor.getInstance().register(this);

        // Each sidebar view is indexed by id for onMenuClicked's lookup and setMenuChecked's
        // recoloring.
        for(SidebarMenu m : SidebarMenu.values()) {
            menus.put ( m.getViewId(), findViewById(m.getViewId()));
        }

        contentViewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        ((ScrollView) findViewById(R.id.background_scroll)).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent arg1)
            {
                return true;
            }
        });

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (fm == null) {
            fm = getFragmentManager();
        }

        // With false, only fragments directly in this manager are reported. Each resume recolors
        // the status bar for the fragment that resumed.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                MenuActivity.this.updateStatusBarForFragment(f);
            }
        }, false);

        // Example: a device reporting 2340 wide by 1080 high in landscape gives screenHeight 2340
        // and screenWidth 1080, the same as in portrait.
        if ( screenHeight==0 && screenWidth==0 ) {
            if ( getResources().getDisplayMetrics().heightPixels >= getResources().getDisplayMetrics().widthPixels ) {
                screenHeight = getResources().getDisplayMetrics().heightPixels;
                screenWidth = getResources().getDisplayMetrics().widthPixels;
            } else {
                screenHeight = getResources().getDisplayMetrics().widthPixels;
                screenWidth = getResources().getDisplayMetrics().heightPixels;
            }
        }

        mainContainer = findViewById(R.id.main_container);
        this.menuBackground = new WeakReference<>((ImageView) (findViewById(R.id.menu_background)));
        // The container starts invisible with a zero-length fade. onStart fades it back in once
        // the background image has decoded.
        ViewUtil.fadeOut(mainContainer, 0, true, null);
        Report.setUserToken(Preferences.getInstance(this).getUserInfo().getToken());
        TextView versionLabel = (TextView) findViewById(R.id.version_label);
        // Development builds append which domain is in use. Release builds append nothing.
        String devStuff = DApplication.isDevelopmentBuild()? (DApplication.getInstance().isDevelopmentDomain() ? " - Development" : " - Production" ): "";
        versionLabel.setText(DApplication.getInstance().getVersion() + devStuff);
        // The label gets extra HTML with a link, and LinkMovementMethod on the next line makes
        // that link clickable.
        versionLabel.append(Html.fromHtml("<br>" + "<b>Patched by:&nbsp;</b>" + "<font color=\"#FF9300\"><a href=https://patches.example/channel>modder</a></font> \uD83D\uDC7B"));
        versionLabel.setMovementMethod(LinkMovementMethod.getInstance());
        versionLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // -100 stands for no level passed. The comparison below unboxes the Long and compares
        // numbers.
        Long levelId = getIntent().getLongExtra(GO_TO_LEVEL_PARAM, -100);

        DLog.d("TRACK", "go to: " + levelId + " level: " + levelId);

        // The savedInstanceState check avoids a second main menu after recreation, since the
        // FragmentManager restores the first one. The level screen then replaces it on the back
        // stack.
        if ( levelId != -100 ) {
            if ( savedInstanceState == null && mainMenuFragment == null) {
                mainMenuFragment = MainMenuFragment.newInstance();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.main_container, mainMenuFragment, MAIN_SCREEN);
                fragmentTransaction.commit();
            }
            onLevelActivated(levelId, false);
        } else {
            // Without a level id, the main menu waits for the unconsumed-purchase query. Both
            // onFinish and onError add it, using commitAllowingStateLoss because the callback can
            // arrive after state has been saved.
            getPlayService().requestNonConsumedPurchases(new StoreService.NonConsumedPurchasesListener() {
                @Override
                public void onFinish(List<com.android.billingclient.api.Purchase> purchases) {
                    // Any unconsumed purchase, even one, passes the pending-activation dialog to
                    // the monitor's dimissAllShow.
                    if ( purchases.size() > 0 ) {
                        getDialogMonitor().dimissAllShow(ViewUtil.createPendingActivationDialog(MenuActivity.this));
                    }
                    if ( savedInstanceState == null && mainMenuFragment == null) {
                        mainMenuFragment = MainMenuFragment.newInstance();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.add(R.id.main_container, mainMenuFragment, MAIN_SCREEN);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onError() {
                    if ( savedInstanceState == null && mainMenuFragment == null) {
                        mainMenuFragment = MainMenuFragment.newInstance();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.add(R.id.main_container, mainMenuFragment, MAIN_SCREEN);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            });
        }

        // Both click listeners are set in code, pointing at the public handlers above.
        sidebarBuyFluenz.setOnClickListener(this::onSidebarBuyClicked);
        deleteAccount.setOnClickListener(this::onDeleteAccountClicked);
    }

    /**
     * A StatusBarController fragment chooses the color, with null becoming 0, and chooses the icon
     * appearance. Other fragments get color 0 and dark icons. Requesting insets again makes
     * applyMainContainerInsets choose padding for the new fragment.
     */
    private void updateStatusBarForFragment(Fragment f) {
        if (f instanceof StatusBarController) {
            StatusBarController controller = (StatusBarController) f;
            Integer color = controller.getStatusBarColor();
            if (color != null) {
                getWindow().setStatusBarColor(color);
            } else {
                getWindow().setStatusBarColor(0);
            }
            windowInsetsController.setAppearanceLightStatusBars(controller.useLightStatusBars());
        } else {
            getWindow().setStatusBarColor(0);
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        View v = findViewById(R.id.main_container);
        if (v != null) {
            ViewCompat.requestApplyInsets(v);
        }
    }

    /**
     * Zeroes the view's padding and passes the insets on unchanged.
     */
    static WindowInsetsCompat clearWindowInsetsPadding(View v, WindowInsetsCompat insets) {
        v.setPadding(0, 0, 0, 0);
        return insets;
    }

    /**
     * Dispatches the same insets to the drawer and, when present, the overlay, then reports them
     * consumed.
     */
    static WindowInsetsCompat applyRootInsets(MenuActivity activity, View v, View drawerLayout, WindowInsetsCompat insets) {
        ViewCompat.dispatchApplyWindowInsets(drawerLayout, insets);
        if (activity.loadingDialog != null) {
            ViewCompat.dispatchApplyWindowInsets(activity.loadingDialog, insets);
        }
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Example with bars left 0, top 63, right 0, bottom 126: a TracksPlayerFragment gets padding
     * 0,0,0,0 and the insets are returned unconsumed for the fragment to use. A MainMenuFragment
     * gets 0,63,0,126 and the insets are consumed.
     */
    static WindowInsetsCompat applyMainContainerInsets(MenuActivity activity, View v, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        Fragment currentFragment = null;
        if (activity.fm != null) {
            currentFragment = activity.fm.findFragmentById(R.id.main_container);
        }

        if (currentFragment instanceof MyWebDataFragment ||
            currentFragment instanceof EditPasswordFragment ||
            currentFragment instanceof TracksPlayerFragment ||
            currentFragment instanceof FlashcardMenuFragment) {
            v.setPadding(bars.left, 0, bars.right, 0);
            return insets;
        }

        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Pads the view by every system bar side and consumes the insets.
     */
    static WindowInsetsCompat applySystemInsets(View v, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Both fields are set to null after release, so a later call skips them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPlayService!=null) {
            mPlayService.close();
            mPlayService = null;
        }
        if (promoObserverId != null) {
            PromotionMonitor.getInstance().remove(promoObserverId);
            promoObserverId = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no options items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action is reported as handled and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onLevelActivated(Long levelId, boolean noIndex) {
        if (levelId != null) {
            if (fm == null) {
                fm = getFragmentManager();
            }
            Log.d("TRACK", "LevelId: " + levelId);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            String tag;
            Fragment action;

            if (noIndex) {
                action = IndexFragment.newInstance(levelId);
                tag = INDEX_SCREEN;
            }
            else {
                action = SessionMenuFragment.newInstance(levelId);
                sessionMenuFragment = action;
                tag = LEVEL_SCREEN;
            }

            fragmentTransaction.setCustomAnimations(
                    R.animator.slide_in_right, R.animator.slide_out_left,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.main_container, action, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            // A null level id only leaves a Crashlytics breadcrumb with the session's level ids.
            // No screen changes.
            FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
            crash.log("User Clicked a Level - levelId is Null. UserSessionData on Level (id:" + UserSessionData.getInstance().getLevelId() + " fluenzId: " + UserSessionData.getInstance().getLevelFluenzId() + ")");
        }
    }

    /**
     * showLoadingDialog calls this, so showing the overlay always closes the drawer.
     */
    public void closeSidebar() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void openSidebar() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void enableSidebar() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void disableSidebar() {
        // Locked closed keeps the drawer shut and stops the user from opening it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public String getPriorityLanguage() {
        return null;
    }

    /**
     * An active promotion opens the deals screen. Otherwise, only when in-app purchase is active,
     * it opens PurchaseActivity with the inferred store language. When neither holds, nothing
     * happens.
     */
    @Override
    public void onBuyFluenz() {
        if (Preferences.getInstance(DApplication.getInstance()).getPromotionConfig().isShow()) {
            startActivity(PurchaseActivity.getDealsIntent(MenuActivity.this));
        } else {
            if ( DApplication.getInstance().isInappActive() ) {
                String initialLang = LanguangeStats.getInstance().inferStoreLanguage();

                Analytics.logLanguageSelected(Analytics.LanguageSelectionSource.PRE_DETERMINED, initialLang);
                startActivity(PurchaseActivity.getIntent(MenuActivity.this, initialLang, "language"));
            }
        }
    }

    @Override
    public void onMainTutorialActivated() {
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        startActivity(tutorialIntent);
    }

    @Override
    public void onSessionTutorialActivated() {
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        startActivity(tutorialIntent);
    }

    @Override
    public void onLastActivityOpened() {
        Intent intent = new Intent(this, DrillActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBookmarkOpened() {
        Intent intent = new Intent(this, DrillActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSessionStarted() {
        Intent intent = new Intent(this, DrillActivity.class);
        startActivity(intent);
    }

    /**
     * Created lazily with this activity as its context. onDestroy closes it and sets the field to
     * null.
     */
    public StoreService getPlayService() {
        if (mPlayService==null) {
            mPlayService = new StoreService(this,null);
        }
        return mPlayService;
    }

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
        super.onStart();

        // Paired with removeObserver in onStop, so handoff dialogs arrive only while the activity
        // is started.
        lahObserverId = LastActivityHandoffMonitor.getInstance().addObserver(this);

        DLog.logMemoryUsage(this, "MenuFragmentActivity- starting");

        // Sized to the portrait-normalized dimensions computed in onCreate.
        ImageView image = menuBackground.get();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight;
        DLog.d("TRACK", "removed CHANGE");
        image.setLayoutParams(params);

        // Picks up the restored or newly added main menu instance by its tag.
        mainMenuFragment = fm.findFragmentByTag(MAIN_SCREEN);

        // The decode happens only while the image is still empty. It waits for a layout with
        // non-zero size, removes its own listener so it runs once, then fades the main container
        // in over 200 ms.
        if (menuBackground != null && menuBackground.get() != null && menuBackground.get().getDrawable() == null) {
            final ImageView image1 = menuBackground.get();
            image1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (image1.getHeight() > 0 && image1.getWidth() > 0) {
                        DLog.d("TRACK", "removed +");
                        image1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ImageManager.getInstance().decodeResourceImage(MenuActivity.this, image1, R.drawable.menu_background, new Command<Integer>() {
                            @Override
                            public void execute(Integer object) {
                                ViewUtil.fadeIn(mainContainer, 200, true, null);
                            }
                        });
                    }
                }
            });
        }
        DLog.logMemoryUsage(this, "MenuFragmentActivity- Started");

    }

    @Override
    public void onStop() {
        super.onStop();

        LastActivityHandoffMonitor.getInstance().removeObserver(lahObserverId);
    }

    @Override
    public void onBackPressed() {

        // The flashcards screen can take over Back, for example to confirm closing. A true result
        // stops all other handling.
        if (lastMenuItem == SidebarMenu.FLASHCARDS) {
            if (flashcardFragment.showCloseConfirm()) {
                return;
            }
        }

        if ( fm != null ) {
            // The entry second from the top is what shows after the pop. Example: names null,
            // AUDIO_SCREEN, null give the audio background. With one entry, Back returns to the
            // first screen, so the menu background is used.
            if ( fm.getBackStackEntryCount() >= 2 ) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
                if ( entry != null && entry.getName() != null && (entry.getName().equals(AUDIO_SCREEN) || entry.getName().equals(DOWNLOAD_AUDIO_SCREEN)) ) {
                    ViewUtil.setBackground(mainContainer, R.drawable.bg_audio_tracks);
                } else if ( entry != null && entry.getName() != null && entry.getName().equals(FLASHCARD_SCREEN) ) {
                    if (menuBackground != null && menuBackground.get() != null) {
                        menuBackground.get().setImageResource(R.drawable.bg_flashcards_main);
                    }
                }
                else {
                    ViewUtil.setBackground(mainContainer, R.drawable.menu_background);
                }
            } else if ( fm.getBackStackEntryCount() >= 1) {
                ViewUtil.setBackground(mainContainer, R.drawable.menu_background);
            }

            if (fm.getBackStackEntryCount() > 0) {
                // Popping the player screen resets the shared tracks player.
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                if (entry.getName() != null && entry.getName().equals(PLAYER_AUDIO_SCREEN)) {
                    (DApplication.getInstance().getTracksPlayer().getPlayer()).reset();
                }
            }
        }

        // Clearing the selection lets the same sidebar entry open again after going back.
        menuCurrentSelected = null;
        // When there is nothing to pop, Back falls through to the default behavior.
        if ( !fm.popBackStackImmediate() ) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the bookmark update that onResume starts or schedules.
        FluenzSyncManager.getInstance().cancelUpdateBookmark();
    }

    @Override
    public void onResume() {

        // Activates config fetched since onCreate on every return to this screen.
        DApplication.getInstance().activateFetchedRemoteConfig();

        updateSidebarLockState();
        Report.navigation(getClass().getSimpleName());
        Analytics.checkPendingEvents();

        // The sidebar buy button appears only while in-app purchase is active.
        if ( DApplication.getInstance().isInappActive() ) {
            sidebarBuyFluenz.setVisibility(View.VISIBLE);
        }
        else {
            sidebarBuyFluenz.setVisibility(View.GONE);
        }

        // The initial-sync flag is cleared before SSO runs. Invalid data shows a toast and logs
        // out, and an outdated app gets a dialog that cannot be dismissed. The locks are refreshed
        // afterwards because the trial state may have changed.
        if (UserSessionData.getInstance().isSyncRequired(this)) {
            UserSessionData.getInstance().setInitialSync(false);

            DLog.d("TRACK","SSO REQUIRED");
            User user = Preferences.getInstance(this).getUserInfo();
            UserSessionDataManager
                    .getInstance()
                    .sso(this, user, new Command<JsonProcessResult>() {
                        @Override
                        public void execute(JsonProcessResult json) {
                            hideLoadingDialog();
                            switch (json.getOperationResult()) {
                                case UserSessionDataManager.DATA_PROCESS_INVALID_DATA:
                                    String msg = getString(R.string.login_failed);
                                    ViewUtil.createInfoToast(MenuActivity.this, msg, json.getErrorMessage()).show();
                                    onLogOut();
                                    break;
                                case UserSessionDataManager.DATA_PROCESS_APP_VERSION_OUTDATED:
                                    Dialog dialog = ViewUtil.createUpdateAlertDialog(MenuActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    break;
                            }
                            updateSidebarLockState();
                        }
                    });
            // During SSO the bookmark update is deferred. Otherwise it runs immediately.
            FluenzSyncManager.getInstance().updateBookmarkLater(this);
        } else {
            FluenzSyncManager.getInstance().updateBookmark(this);
        }
        // super.onResume runs after this screen's own work rather than first.
        super.onResume();
    }

    private void updateSidebarLockState() {
        boolean locked = Preferences.getInstance(getApplicationContext())
                .isTrialUserMode();
        setLock(locked);
    }

    /**
     * Trial mode shows all four lock icons. Any other mode hides them.
     */
    private void setLock(boolean locked) {
        if (locked) {
            myDataLock.setVisibility(View.VISIBLE);
            myProgressLock.setVisibility(View.VISIBLE);
            flashcardsLock.setVisibility(View.VISIBLE);
            audioLock.setVisibility(View.VISIBLE);
        } else {
            myDataLock.setVisibility(View.GONE);
            myProgressLock.setVisibility(View.GONE);
            flashcardsLock.setVisibility(View.GONE);
            audioLock.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown view ids are ignored. Tapping the current selection returns at once and leaves the
     * drawer open. A locked entry in trial mode opens the join screen when in-app purchase is
     * active, and otherwise returns with no change. Every path returns true.
     */
    public boolean onMenuClicked(View v) {
        SidebarMenu selectedMenu = SidebarMenu.get(v.getId());
        if (selectedMenu != null) {
            if (selectedMenu == menuCurrentSelected) {
                return true;
            }
            switch (selectedMenu) {
                case HOME:
                    setMenuChecked(selectedMenu);
                    // The main menu instance is reused when there is one, so HOME replaces the
                    // container with the same fragment.
                    if (mainMenuFragment == null) {
                        mainMenuFragment = MainMenuFragment.newInstance();
                    }
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, mainMenuFragment, MAIN_SCREEN);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ViewUtil.setBackground(mainContainer, R.drawable.menu_background);
                    lastMenuItem = SidebarMenu.HOME;
                    break;
                case MY_PROGRESS:
                    boolean trialUserMode = Preferences.getInstance(getApplicationContext()).isTrialUserMode();
                    if (!trialUserMode) {
                        setMenuChecked(selectedMenu);
                        if ( fm == null) fm = getFragmentManager();
                        MyWebDataFragment myWebDataFragment = new MyWebDataFragment();
                        fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.main_container, myWebDataFragment, MY_PROGRESS_SCREEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        ViewUtil.setBackground(mainContainer, R.drawable.menu_background);
                        lastMenuItem = SidebarMenu.MY_PROGRESS;
                    } else {
                        if (DApplication.getInstance().isInappActive()) {
                            setMenuChecked(selectedMenu);
                            showJoinFluenz();
                        } else {
                            return true;
                        }
                    }
                    break;
                case MY_DATA:
                    trialUserMode = Preferences.getInstance(getApplicationContext()).isTrialUserMode();
                    if ( !trialUserMode ) {
                        setMenuChecked(selectedMenu);
                        if ( fm == null) fm = getFragmentManager();
                        MyDataFragment myDataFragment = new MyDataFragment();
                        fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.main_container, myDataFragment, MY_DATA_SCREEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        ViewUtil.setBackground(mainContainer, R.drawable.menu_background);
                        lastMenuItem = SidebarMenu.MY_DATA;
                    } else {
                        if (DApplication.getInstance().isInappActive()) {
                            setMenuChecked(selectedMenu);
                            showJoinFluenz();
                        } else {
                            return true;
                        }
                    }
                    break;
                // Editing the password slides up from the bottom. It changes neither lastMenuItem
                // nor the background.
                case EDIT_PASSWORD:
                    setMenuChecked(selectedMenu);
                    if (fm == null) fm = getFragmentManager();
                    editPassFragment = new EditPasswordFragment();
                    fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setCustomAnimations(
                            R.animator.slide_in_bottom, R.animator.stay_still,
                            R.animator.stay_still, R.animator.slide_out_bottom);
                    fragmentTransaction.replace(R.id.main_container, editPassFragment, EDIT_PASS_SCREEN);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case FLUENZ_AUDIO:
                    trialUserMode = Preferences.getInstance(getApplicationContext()).isTrialUserMode();
                    if ( !trialUserMode ) {
                        setMenuChecked(selectedMenu);
                        if (fm == null) fm = getFragmentManager();
                        TracksFragment tracksFragment = new TracksFragment();
                        fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.main_container, tracksFragment, AUDIO_SCREEN);
                        // The back stack name AUDIO_SCREEN lets onBackPressed restore the audio
                        // background when this entry becomes visible again.
                        fragmentTransaction.addToBackStack(AUDIO_SCREEN);
                        fragmentTransaction.commit();
                        ViewUtil.setBackground(mainContainer, R.drawable.bg_audio_tracks);
                        lastMenuItem = SidebarMenu.FLUENZ_AUDIO;
                    } else {
                        if (DApplication.getInstance().isInappActive()) {
                            setMenuChecked(selectedMenu);
                            showJoinFluenz();
                        } else {
                            return true;
                        }
                    }
                    break;
                case FLASHCARDS:
                    trialUserMode = Preferences.getInstance(getApplicationContext()).isTrialUserMode();
                    if ( !trialUserMode ) {
                        setMenuChecked(selectedMenu);
                        if (fm == null) fm = getFragmentManager();
                        flashcardFragment = new FlashcardMenuFragment();
                        fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.main_container, flashcardFragment, FLASHCARD_SCREEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // Flashcards swap the background image view rather than the container
                        // background.
                        if (menuBackground != null && menuBackground.get() != null) {
                            menuBackground.get().setImageResource(R.drawable.bg_flashcards_main);
                        }
                        lastMenuItem = SidebarMenu.FLASHCARDS;
                    } else {
                        if (DApplication.getInstance().isInappActive()) {
                            setMenuChecked(selectedMenu);
                            showJoinFluenz();
                        } else {
                            return true;
                        }
                    }
                    break;
                case TUTORIAL:
                    // The tutorial is a separate activity, so the highlight returns at once to the
                    // screen still showing.
                    setMenuChecked(selectedMenu);
                    onMainTutorialActivated();
                    setMenuChecked(lastMenuItem);
                    break;
                case LOGOUT:
                    // LOGOUT stays highlighted until the confirmation dialog is answered.
                    setMenuChecked(selectedMenu);
                    logoutAction();
                    break;
            }
            // Reached by every handled entry. The early returns above skip it.
            if ( this.drawerLayout != null ) {
                this.drawerLayout.closeDrawers();
            }
        }
        return true;
    }

    /**
     * Checks in-app purchase again, although every caller already has. It logs a purchase started
     * from the join source and slides in the purchase confirmation for the inferred store
     * language. lastMenuItem is left unchanged.
     */
    private void showJoinFluenz() {
        if (DApplication.getInstance().isInappActive()) {
            Analytics.logPurchaseBegan(Analytics.PurchaseSource.JOIN_FLUENZ);
            PurchaseConfirmationFragment fragment = PurchaseConfirmationFragment.newInstance(LanguangeStats.getInstance().inferStoreLanguage(), "language");
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.animator.slide_in_right, R.animator.slide_out_left,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.main_container, fragment, CONFIRM_PURCHASE_SCREEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
    /**
     * Returns null until a main menu fragment exists or has been looked up by its tag.
     */
    public MainMenuFragment getMainMenuFragment() {
        return (MainMenuFragment) mainMenuFragment;
    }

    public SessionMenuFragment getSessionMenuFragment() {
        return (SessionMenuFragment) sessionMenuFragment;
    }

    /**
     * Colors the matching entry red and all others transparent, and records the match as
     * menuCurrentSelected. The argument must not be null, because the log line reads its ordinal.
     */
    public void setMenuChecked ( SidebarMenu sidebarMenu ) {

        DLog.d("TRACK", "Set Sidebar menu: " + sidebarMenu.ordinal());

        Set<Integer> ids = menus.keySet();
        for(Integer id : ids) {
            View v = menus.get(id);

            if ( id.intValue() == sidebarMenu.getViewId() ) {
                menuCurrentSelected = sidebarMenu;
                v.setBackgroundColor(DApplication.getColorFrom(R.color.fluenz_red));
            } else {
                v.setBackgroundColor(DApplication.getColorFrom(R.color.transpalent));
            }
        }
    }

    @Override
    public void onPromotionChange() {
        ViewUtil.updateMainStoreButton(sidebarBuyFluenz);
    }

    @Override
    public void onInvalidData() {
        logOut();
    }

    @Override
    public void onLogOut() {
        logOut();
    }

    @Override
    public void onNewLastActivity(LastActivityHandoff lah) {
        DLog.d("TRACK", "LAH broadcast received");
        // A new handoff dialog is created only when none is showing, so repeated broadcasts do not
        // stack dialogs.
        if (lahDialog == null || !lahDialog.isShowing()) {
            lahDialog = ViewUtil.createHandoffDialog(this, lah, this, this);
            getDialogMonitor().show(lahDialog);
        }
        DLog.d("TRACK", "LAH broadcast show");
    }

    @Override
    public void onPendingActivationClick() {
        startActivity(PendingActivationActivity.getIntent(this));
    }

    @Override
    public void showLoadingDialog() {
        // Showing is idempotent: when already visible, it neither logs nor closes the sidebar
        // again.
        if (!isLoading()) {
            DLog.d("TRACK", "Show loading");
            closeSidebar();
            loadingDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingDialog() {
        // Hiding is unconditional and can be called when the overlay is not showing.
        loadingDialog.setVisibility(View.GONE);
    }

    private void showConnectionProblemToast() {
        String title = getString(R.string.fluenz_connection_problem);
        ViewUtil.createInfoToast(this, title, getString(R.string.fluenz_connection_check)).show();
    }
}
