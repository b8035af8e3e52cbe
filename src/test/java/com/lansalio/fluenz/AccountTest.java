/*
 * Robolectric tests that drive the login, registration and account screens against the local
 * course server kept by ServerTest, then check both what the screens show and what the server
 * answers to direct requests made through serverGet. Each test builds its activities, performs
 * clicks and waits on named conditions, since the server calls complete asynchronously. Helpers
 * reach the register form, fill it, read field errors, read the stored user id and token, and
 * confirm alerts, while restartServerWithCourses swaps in edited course data for tests that need
 * maintenance or a promotion.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.TutorialActivity;
import com.lansalio.fluenz.persistence.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /** From the intro video to the register form of the first trial language. */
    private LoginActivity showRegisterForm() throws Exception {
        // setup runs the activity through create, start and resume, so its first screen is live
        // before the waits.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the intro video", () -> activity.findViewById(R.id.try_button) != null);
        activity.findViewById(R.id.try_button).performClick();
        waitFor("the trial languages", () -> activity.findViewById(R.id.grid_view) != null
                && ((RecyclerView) activity.findViewById(R.id.grid_view)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.grid_view)).getChildAt(0).performClick();
        waitFor("the register form", () -> activity.findViewById(R.id.register_button) != null);
        return activity;
    }

    /**
     * All three fields are set on each call, so calls in a row replace the earlier input rather
     * than add to it.
     */
    private static void fillRegisterForm(LoginActivity activity, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_field)).setText(confirm);
        // the button ignores a tap that comes before the main thread has run since the last one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        activity.findViewById(R.id.register_button).performClick();
    }

    private static CharSequence fieldError(LoginActivity activity, int layoutId) {
        // Null when the layout shows no error.
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private static String userId(MenuActivity menu) {
        return Preferences.getInstance(menu).getUserInfo().getId().toString();
    }

    private static String token(MenuActivity menu) {
        return Preferences.getInstance(menu).getUserInfo().getToken();
    }

    private void clickLatestAlert(int button) throws InterruptedException {
        // Waits for a showing alert because getLatestAlertDialog can still return an earlier,
        // dismissed one; the idle afterwards lets the click's work on the main thread run.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    @Test
    public void registeringATrialUserLogsInToTheMainMenu() throws Exception {
        LoginActivity activity = showRegisterForm();
        fillRegisterForm(activity, "cleo@example.com", "secret3", "secret3");
        MenuActivity menu = openStarted(activity, MenuActivity.class);
        // The test expects the stored name to be the email's part before the at sign, and the
        // account to be in trial mode.
        assertEquals("cleo", Preferences.getInstance(menu).getUserInfo().getName());
        assertTrue(Preferences.getInstance(menu).isTrialUserMode());
    }

    @Test
    public void theRegisterFormChecksItsPasswordsAndShowsTheServersRefusals() throws Exception {
        LoginActivity activity = showRegisterForm();
        fillRegisterForm(activity, "cleo@example.com", "", "");
        // The empty check comes before the match check: both fields empty gives the empty error,
        // and secret3 against secret4 gives the no-match error, each on the same password layout
        // and checked with no wait.
        assertEquals(activity.getString(R.string.password_empty_error), fieldError(activity, R.id.password));
        fillRegisterForm(activity, "cleo@example.com", "secret3", "secret4");
        assertEquals(activity.getString(R.string.password_no_match_error), fieldError(activity, R.id.password));

        // From here the form passes its own checks, so each refusal comes from the server and
        // needs a wait: a seeded email is taken, a malformed one is invalid, and the five-letter
        // password short is refused for length.
        fillRegisterForm(activity, "ann@example.com", "secret3", "secret3");
        waitFor("the email taken", () -> fieldError(activity, R.id.email) != null);
        assertEquals("This email is already registered", fieldError(activity, R.id.email).toString());
        fillRegisterForm(activity, "not an email", "secret3", "secret3");
        // String.valueOf turns a missing error into the text null, so the comparison does not
        // throw while the error is not yet set.
        waitFor("the invalid email", () -> "This email is not valid".equals(String.valueOf(fieldError(activity, R.id.email))));
        fillRegisterForm(activity, "dan@example.com", "short", "short");
        waitFor("the refused password", () -> fieldError(activity, R.id.password) != null
                && fieldError(activity, R.id.password).toString().contains("6 characters"));
    }

    /** Starts the server replacement anew on a copy of its data whose courses the edit changes. */
    private void restartServerWithCourses(java.util.function.UnaryOperator<String> edit) throws Exception {
        // The running server is stopped first; users, products and help are copied unchanged, so
        // only the courses differ.
        server.stop();
        Path data = Files.createTempDirectory("courses");
        for (String file : new String[]{"users.json", "products.json", "help.json"}) {
            Files.copy(Paths.get("stubs/server/data", file), data.resolve(file));
        }
        // The edit works on the whole file as text; if its search text is not present, the file is
        // written unchanged.
        Files.write(data.resolve("courses.json"), edit.apply(new String(Files.readAllBytes(Paths.get("stubs/server/data/courses.json")))).getBytes());
        // The new server's URL is set as the domain property, so the app sends its requests to
        // this instance.
        server = new courseserver.CourseServer(data).start(0);
        System.setProperty(DApplication.DOMAIN_PROPERTY, server.url());
    }

    @Test
    public void registeringDuringMaintenanceShowsTheServersMessage() throws Exception {
        // The maintenance flag is switched on in the course data before the app starts, so the
        // register request meets it.
        restartServerWithCourses(courses -> courses.replace("\"maintenance\": false", "\"maintenance\": true"));
        LoginActivity activity = showRegisterForm();
        fillRegisterForm(activity, "dan@example.com", "secret3", "secret3");
        waitFor("the maintenance dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.maintenance_description);
        assertTrue(description.getText().toString().contains("being updated"));
    }

    @Test
    public void theTermsLinkOpensTheServersTermsPage() throws Exception {
        LoginActivity activity = showRegisterForm();
        activity.findViewById(R.id.tos_acceptance).performClick();
        waitFor("the terms", () -> activity.findViewById(R.id.web_view) != null);
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "terms.php", url);
        // Besides the URL the web view loaded, the page itself is fetched to check that the server
        // serves the terms.
        assertTrue(serverGet("terms.php").contains("Terms of service"));
    }

    @Test
    public void forgotPasswordShowsTheResetPageThatKnowsTheUsers() throws Exception {
        LoginActivity activity = showLoginForm();
        activity.findViewById(R.id.forgot_password_label).performClick();
        waitFor("the reset page", () -> activity.findViewById(R.id.web_view) != null);
        assertEquals(server.url() + "forgotPassword.php", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Only the web view's URL comes from the app; the two direct requests check that the page
        // answers differently for a seeded email and an unknown one.
        assertTrue(serverGet("forgotPassword.php?email=ann%40example.com").contains("We sent a link"));
        assertTrue(serverGet("forgotPassword.php?email=nobody%40example.com").contains("No user has"));
    }

    @Test
    public void loggingInPastTheTokenLimitEndsTheOtherSessionsOnceConfirmed() throws Exception {
        // Two logins with other seeds already hold sessions for the same user, so the app's login
        // goes past the token limit; a first alert and then a second are confirmed before the menu
        // opens.
        serverGet("login.php?email=ann%40example.com&password=secret1&seed=a&device=xhdpi");
        serverGet("login.php?email=ann%40example.com&password=secret1&seed=b&device=xhdpi");
        LoginActivity login = showLoginForm();
        logIn(login, "ann@example.com", "secret1");
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        MenuActivity menu = openStarted(login, MenuActivity.class);
        // The sso page must accept the stored id and token, answering with a user_id field.
        assertTrue(serverGet("sso.php?fluenzID=" + userId(menu) + "&token=" + token(menu)).contains("\"user_id\""));
    }

    @Test
    public void aTokenThatTheServerNoLongerKnowsLogsOutAtTheNextStart() throws Exception {
        MenuActivity menu = logInToMainMenu();
        // The token is ended on the server while the app still holds it, so the app keeps it until
        // its next start.
        serverGet("logout.php?fluenzID=" + userId(menu) + "&token=" + token(menu));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The stored login takes the new start straight to the menu, which then finds the token
        // unknown and sends the user to the login form.
        MenuActivity resumed = openStarted(again, MenuActivity.class);
        // A one-element array lets the wait's lambda keep the started intent, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the login form", () -> (next[0] = shadowOf(resumed).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra(LoginActivity.SHOW_LOGIN_FORM, false));
    }

    @Test
    public void logoutFromTheSidebarEndsTheTokenAndShowsTheLoginForm() throws Exception {
        MenuActivity menu = logInToMainMenu();
        String id = userId(menu);
        String token = token(menu);
        menu.findViewById(R.id.sidebar_logout).performClick();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        Intent[] next = new Intent[1];
        waitFor("the login form", () -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertTrue(next[0].getBooleanExtra(LoginActivity.SHOW_LOGIN_FORM, false));
        // Logging out clears the token on the device, and the sso page then answers the old token
        // with -30 instead of a user_id field.
        assertEquals(null, Preferences.getInstance(menu).getUserInfo().getToken());
        assertTrue(serverGet("sso.php?fluenzID=" + id + "&token=" + token).contains("-30"));
    }

    @Test
    public void myDataShowsTheFiguresOfTheStoredProgress() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.sidebar_my_data).performClick();
        waitFor("my data", () -> menu.findViewById(R.id.user_greetings) != null
                && ((TextView) menu.findViewById(R.id.user_greetings)).getText().length() > 0);
        // The greeting and the best score come from the seeded user's stored progress.
        assertEquals("Hello, Ann", ((TextView) menu.findViewById(R.id.user_greetings)).getText().toString());
        assertEquals("100%", ((TextView) menu.findViewById(R.id.best_score)).getText().toString());
        RecyclerView days = menu.findViewById(R.id.session_by_session_list);
        waitFor("the days", () -> days.getAdapter() != null && days.getAdapter().getItemCount() > 0);
        // a day's details head each session's drills with the session
        waitFor("a day", () -> days.findViewById(R.id.session_by_session_date) != null);
        ((android.view.View) days.findViewById(R.id.session_by_session_date).getParent()).performClick();
        waitFor("the day's details", () -> menu.findViewById(R.id.my_data_details_list) != null
                && texts(menu.findViewById(R.id.my_data_details_list)).contains("1 - Session 1"));
    }

    @Test
    public void myDataOpensAgainAfterBackToTheSessions() throws Exception {
        MenuActivity menu = logInToMainMenu();
        openSpanish1Sessions(menu);
        android.view.ViewGroup root = menu.findViewById(R.id.root_container);
        // The number of views under the root before my data opens is the count that must return
        // after back.
        int shown = root.getChildCount();
        menu.findViewById(R.id.sidebar_my_data).performClick();
        waitFor("my data", () -> menu.getFragmentManager().findFragmentByTag(MenuActivity.MY_DATA_SCREEN) != null);
        // back while my data still loads: its loading view goes with it
        menu.onBackPressed();
        assertEquals(null, menu.getFragmentManager().findFragmentByTag(MenuActivity.MY_DATA_SCREEN));
        assertEquals(shown, root.getChildCount());
        // Opening my data a second time must still work after that removal.
        menu.findViewById(R.id.sidebar_my_data).performClick();
        waitFor("my data again", () -> menu.getFragmentManager().findFragmentByTag(MenuActivity.MY_DATA_SCREEN) != null);
    }

    @Test
    public void myDataOfAUserWithoutProgressShowsTheNoDataView() throws Exception {
        // This seeded user has no stored progress, so the screen shows its no-data view instead of
        // the figures.
        MenuActivity menu = logInToMainMenu("dora@example.com", "secret4");
        menu.findViewById(R.id.sidebar_my_data).performClick();
        waitFor("the no-data view", () -> menu.findViewById(R.id.my_data_no_data) != null
                && menu.findViewById(R.id.my_data_no_data).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void myProgressLoadsThePageBuiltFromTheStoredProgress() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.sidebar_my_progress).performClick();
        waitFor("my progress", () -> menu.findViewById(R.id.web_view) != null);
        String url = shadowOf((WebView) menu.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "myProgress.php"));
        // The URL's path and query are requested directly, so the check runs on the same page the
        // app loaded.
        String page = serverGet(url.substring(server.url().length()));
        assertTrue(page, page.contains("Spanish 1: 3 of 5 answers right"));
    }

    @Test
    public void editPasswordChangesTheUsersPassword() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.sidebar_edit_password).performClick();
        waitFor("the password page", () -> menu.findViewById(R.id.web_view) != null);
        String url = shadowOf((WebView) menu.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "editPassword.php"));
        // The loaded URL already carries a query, so the new password is appended with an
        // ampersand.
        assertTrue(serverGet(url.substring(server.url().length()) + "&password=newsecret").contains("was changed"));
        // With a fresh seed, the old password now gets -30 and the new one gets a token.
        assertTrue(serverGet("login.php?email=ann%40example.com&password=secret1&seed=c&device=xhdpi").contains("-30"));
        assertTrue(serverGet("login.php?email=ann%40example.com&password=newsecret&seed=c&device=xhdpi").contains("\"token\""));
    }

    @Test
    public void deletingAnAccountWithPurchasesIsRefused() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.delete_account).performClick();
        // The question dialog is kept so the wait can tell the following dialog apart from it.
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.delete_button).performClick();
        waitFor("the purchases dialog", () -> ShadowDialog.getLatestDialog() != question
                && ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_button) != null);
        // This seeded user has purchases, so the second dialog's text speaks of them instead of
        // confirming a deletion.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("purchases"));
    }

    @Test
    public void deletingAnAccountWithoutTheServerShowsTheError() throws Exception {
        MenuActivity menu = logInToMainMenu("ben@example.com", "secret2");
        // With the server stopped, the delete request fails and the general error text is shown.
        server.stop();
        menu.findViewById(R.id.delete_account).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.delete_button).performClick();
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != question && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(menu.getString(R.string.delete_account_general_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_description)).getText().toString());
    }

    @Test
    public void deletingAnAccountLogsOutAndTheLoginThenFails() throws Exception {
        MenuActivity menu = logInToMainMenu("ben@example.com", "secret2");
        menu.findViewById(R.id.delete_account).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.delete_button).performClick();
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != question
                && ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_button) != null);
        // Dismissing the confirmation leads to the login screen, and the deleted account's login
        // then answers -30.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_button).performClick();
        Intent[] next = new Intent[1];
        waitFor("the login form", () -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(serverGet("login.php?email=ben%40example.com&password=secret2&seed=d&device=xhdpi").contains("-30"));
    }

    @Test
    public void theTutorialPagesThroughItsSlides() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.sidebar_tutorial).performClick();
        TutorialActivity tutorial = openStarted(menu, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // The pager holds three slides; the move to the last one is checked before their images
        // load.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        waitFor("the slides", () -> slidesShown(pager));
        // the system rebuilds the tutorial: its pages show their slides again
        android.os.Bundle saved = new android.os.Bundle();
        // Pause, save, stop and destroy run as when the system ends the activity; the rebuilt one
        // gets the same intent and the saved bundle.
        controllerOf(tutorial).pause().saveInstanceState(saved).stop().destroy();
        TutorialActivity rebuilt = Robolectric.buildActivity(TutorialActivity.class, tutorial.getIntent()).setup(saved).get();
        waitFor("the slides again", () -> slidesShown(rebuilt.findViewById(R.id.tutorial_pager)));
    }

    private static boolean slidesShown(ViewPager pager) {
        // True only when the pager has at least one page and each page's image view holds a
        // drawable; an empty pager counts as not shown.
        return pager.getChildCount() > 0 && java.util.stream.IntStream.range(0, pager.getChildCount()).allMatch(i ->
                ((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.tutorial_page_image_container)).getDrawable() != null);
    }

    @Test
    public void aPromotionOnTheServerRestylesTheBuyButton() throws Exception {
        // replaceFirst changes only the first show flag, while replace turns every Buy message
        // into the sale text.
        restartServerWithCourses(courses -> courses.replaceFirst("\"show\": false", "\"show\": true")
                .replace("\"message\": \"Buy\"", "\"message\": \"Winter sale\""));
        MenuActivity menu = logInToMainMenu();
        Button buy = menu.findViewById(R.id.buy_fluenz);
        waitFor("the promotion", () -> "Winter sale".equals(buy.getText().toString()));
        // The button's background must be a plain color drawable with exactly this ARGB value.
        assertEquals(0xFFC8102E, ((ColorDrawable) buy.getBackground()).getColor());
        // the store shows its deals while the promotion runs
        com.lansalio.fluenz.activity.PurchaseActivity store = StoreTest.openStoreForSpanish2(menu);
        RecyclerView deals = store.findViewById(R.id.purchase_deal_list);
        waitFor("the deals", () -> deals.getVisibility() == android.view.View.VISIBLE && texts(deals).contains("winter deal"));
    }
}
