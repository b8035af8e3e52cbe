/*
 * Runs the screens shown before the user reaches the main menu. onCreate builds the splash, login,
 * intro video and trial fragments once, then onStart picks which one to place in the single login
 * container from the intent flag and whether trials are active. The fragments call back through
 * the listener interfaces to switch screens, and a login or a jump to the main menu finishes this
 * activity and opens MenuActivity. showLoginForm and skipSplashScreen are the state onStart reads,
 * and each show method checks isAdded, so repeated onStart calls don't re-add a fragment that is
 * already shown.
 */
package com.lansalio.fluenz.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.fragment.LoginFragment;
import com.lansalio.fluenz.fragment.RegisterFragment;
import com.lansalio.fluenz.fragment.SplashFragment;
import com.lansalio.fluenz.fragment.TryLanguageFragment;
import com.lansalio.fluenz.fragment.VideoPresentationFragment;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.Report;

import androidx.core.content.ContextCompat;

public class LoginActivity extends FragmentActivity implements LoginFragment.LoginListener,
                                                               SplashFragment.SplashFragmentListener,
                                                               VideoPresentationFragment.LoginListener,
        RegisterFragment.LoginHandle {

    private FragmentManager fm;
    private SplashFragment splashFragment;
    private LoginFragment loginFragment;
    private VideoPresentationFragment videoFragment;
    private TryLanguageFragment tryFragment;
    private boolean showLoginForm = false;
    private boolean skipSplashScreen = false;

    /**
     * Tags passed to replace, under which a shown fragment can be found again.
     */
    public final static String LOGIN_SCREEN = "LOGIN_SCREEN";
    public final static String VIDEO_SCREEN = "VIDEO_SCREEN";
    public final static String SPLASH_SCREEN = "SPLASH_SCREEN";
    public static final String TRY_SCREEN = "TRY_SCREEN";
    public static final String REGISTER_SCREEN = "REGISTER_SCREEN";
    public static final String FORGOT_PASS_SCREEN = "FORGOT_PASSWORD";

    /**
     * Intent extra key whose true value makes onStart go straight to the login form instead of the
     * splash.
     */
    public final static String SHOW_LOGIN_FORM = "SHOW_LOGIN_FORM";

    private void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Hands the insets to the root view's own handling and returns the same object, not a consumed
     * copy.
     */
    public static WindowInsetsCompat applyWindowInsets(
            final View rootContainer,
            final View loginContainer,
            final WindowInsetsCompat insets
    ) {
        ViewCompat.onApplyWindowInsets(rootContainer, insets);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind the system bars, so insets are handled by the listener set
        // on root_container below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        DApplication.getInstance().activateFetchedRemoteConfig();

        setContentView(R.layout.activity_login);

        // Light appearance gives dark status bar icons, while the navigation bar gets light icons
        // over the colour set here.
        WindowInsetsControllerCompat w = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        w.setAppearanceLightStatusBars(true);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
        w.setAppearanceLightNavigationBars(false);

        View root = findViewById(R.id.root_container);
        View container = findViewById(R.id.login_container);
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> applyWindowInsets(view, container, insets));

        fm = getFragmentManager();

        // Created once per activity instance, and every later show call reuses these same objects.
        loginFragment = LoginFragment.newInstance();
        splashFragment = SplashFragment.newInstance();
        videoFragment = VideoPresentationFragment.newInstance(this);
        tryFragment = TryLanguageFragment.newInstance();

        DApplication.getInstance().fetchAndActivateRemoteConfigs(this);

        // finish only schedules closing, so the rest of onCreate still runs, though Android then
        // skips onStart and onResume for this instance.
        if (DApplication.getInstance().getMinVersionCodeApp() > 182) {
           finish();
        }

        // Copy the passed in ShowLoginForm boolean from the intent.
        showLoginForm = this.getIntent().getBooleanExtra(SHOW_LOGIN_FORM, false);

        // Forwards the flag to the login fragment before it is ever placed in the container.
        loginFragment.setShowLoginForm(showLoginForm);

        Analytics.updateUserCondition(Preferences.getInstance(this).getUserInfo().getUserCondition());
    }

    /**
     * The splash is not put on the back stack and uses plain commit, which throws if state was
     * already saved, unlike the other screens' commitAllowingStateLoss.
     */
    private void showSplashFragment() {
        if (!splashFragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.login_container, splashFragment, SPLASH_SCREEN);
            transaction.commit();
        }
    }

    private void showLoginFragment() {
        if (!loginFragment.isAdded()) {
            // Set the new fragment with back stack
            FragmentTransaction transaction = fm.beginTransaction();
            // The first pair animates the forward move, and the second pair plays when back pops
            // this transaction.
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.replace(R.id.login_container, loginFragment, LOGIN_SCREEN);
            // The back-stack entry lets the back button undo this replace and return to the
            // previous screen.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showTryFragment() {
        // Logged on every call, even when the trial screen is already shown and nothing else
        // changes.
        Analytics.logIntroVideoStopped();
        if (!tryFragment.isAdded()) {
            // Set the new fragment with back stack
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.replace(R.id.login_container, tryFragment, TRY_SCREEN);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showPresentationFragment() {
        if (!videoFragment.isAdded()) {
            DLog.d("TRACK","fragment adding");
            // Set the new fragment with back stack
            FragmentTransaction transaction = fm.beginTransaction();
            // Only enter and exit fades are given, so popping this entry runs no custom animation.
            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            transaction.replace(R.id.login_container, videoFragment, VIDEO_SCREEN);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            DLog.d("TRACK","fragment added");
        }
    }

    private void startMainActivity() {
        // finish does not stop this method, so startActivity below still runs and MenuActivity
        // takes this activity's place.
        this.finish();
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // With the flag set and trials active, both transactions are committed in order, so login
        // replaces the video screen and the video stays one back press below it.
        if (showLoginForm) {
            // If ShowLoginForm boolean is TRUE,
            // show the login screen/fragment immediately.

            if (DApplication.getInstance().isTrialsActive()) {
                showPresentationFragment();
            }
            showLoginFragment();
        } else if (skipSplashScreen) {
            // The boolean skipSplashScreen is set in the
            // goToLogin() below, but also if we use their
            // interface to go to the main menu.
            if (DApplication.getInstance().isTrialsActive()) {
                showPresentationFragment();
            } else {
                showLoginFragment();
            }
        } else {
            // The first thing we're gonna show is the Splash Screen
            showSplashFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, in addition to the fetch made once in onCreate.
        DApplication.getInstance().fetchRemoteConfigs(this);
        Report.navigation(this.getClass().getSimpleName());
    }

    @Override
    public void onLoginPressed() {
        showLoginFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public void goToLogin() {
        // Set before switching, so if the activity stops and restarts, onStart goes to
        // presentation or login rather than the splash.
        skipSplashScreen = true;

        if (DApplication.getInstance().isTrialsActive()) {
            showPresentationFragment();
        } else {
            showLoginFragment();
        }
    }

    @Override
    public void goToMainMenu() {
        skipSplashScreen = true;
        startMainActivity();
    }

    @Override
    public void navigateToLogin() {
        showLoginFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loggedIn() {
        // Starts a background flashcard fetch with both arguments null before leaving for the
        // menu.
        FluenzServiceManager.getInstance().fetchFlashcardsBackground(null,null);
        startMainActivity();
    }

    @Override
    public void onTryPressed() {
        showTryFragment();
    }

    @Override
    public void onBackPressed() {
        // While the intro video is attached, back closes the whole activity; once login has
        // replaced the video, back pops to the video first.
        if (videoFragment.isAdded()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
