/*
 * Tests a Spanish 1 session from the menus through its drills against the local CourseServer:
 * download and uninstall, moving between drills, a refused token, and answer checking in the
 * translate drill. Each test logs in through ServerTest's helpers, then alternates taps with
 * waitFor polls on views, files, database rows or server replies. downloadedRow reads the app's
 * downloaded-session records for the logged-in user.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.lansalio.fluenz.activity.DrillActivity;
import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.fragment.DrillRepeatFragment;
import com.lansalio.fluenz.fragment.DrillTranslateTextFragment;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.SessionDownloadedQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest extends ServerTest {

    /**
     * A null cursor or zero rows means not downloaded; the cursor is closed here because no
     * try-with-resources wraps it.
     */
    private static boolean downloadedRow(MenuActivity menu, String sessionId) {
        String userId = Preferences.getInstance(menu).getUserInfo().getId().toString();
        Cursor cursor = SessionDownloadedQueries.getSessionDownloaded(userId, sessionId).executeQuery(menu);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    @Test
    public void aSessionDownloadsFromItsMenuAndUninstallsFromMyDownloads() throws Exception {
        MenuActivity menu = logInToMainMenu();
        ListView sessions = openSpanish1Sessions(menu);
        // Taps the row's download icon rather than the row, so the sessions list stays open and no
        // drill starts.
        rowWithText(sessions, "Session 1").findViewById(R.id.menu_item_collapsable_top_download).performClick();
        // Files dir / user id / course / session / session JSON; for user 42 that is
        // 42/SP1/SP101/UserSession01.json.
        File json = new File(menu.getFilesDir(), Preferences.getInstance(menu).getUserInfo().getId() + "/SP1/SP101/UserSession01.json");
        // File, database row and "installed" label must all be present, so the install has fully
        // finished before the checks that follow.
        waitFor("the session installed", () -> json.exists() && downloadedRow(menu, "SP101")
                && texts(rowWithText(sessions, "Session 1")).contains(menu.getString(R.string.session_menu_installed)));
        assertTrue(new File(json.getParentFile(), "sp101_a1.mp3").exists());
        // The course's design file sits one level above the session folder.
        assertTrue(new File(menu.getFilesDir(), Preferences.getInstance(menu).getUserInfo().getId() + "/SP1/designConfiguration.json").exists());

        // Back on the main list, the "my downloads" row appears only while something is
        // downloaded.
        menu.onBackPressed();
        ListView main = menu.findViewById(R.id.main_menu_list);
        waitFor("my downloads", () -> rowWithText(main, menu.getString(R.string.main_screen_my_downloads)) != null);
        View downloads = rowWithText(main, menu.getString(R.string.main_screen_my_downloads));
        downloads.findViewById(R.id.menu_item_collapsible_top).performClick();
        waitFor("the downloaded sessions", () -> downloads.findViewById(R.id.session_downloaded_uninstall) != null);
        // Ends the expand animation, so the bottom part is laid out at full size before the height
        // check.
        endAnimation(downloads.findViewById(R.id.menu_item_collapsible_bottom));
        waitFor("the downloaded session laid out", () -> downloads.findViewById(R.id.session_downloaded_title).getHeight() > 0);
        assertTrue("its Remove can be reached", downloads.findViewById(R.id.session_downloaded_uninstall).isShown());
        downloads.findViewById(R.id.session_downloaded_uninstall).performClick();
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        (question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(menu.getString(R.string.main_screen_session_uninstall_alert_delete))
                ? question.getButton(AlertDialog.BUTTON_POSITIVE) : question.getButton(AlertDialog.BUTTON_NEGATIVE)).performClick();
        // The "my downloads" row vanishes once no downloaded session remains.
        waitFor("the session uninstalled", () -> !json.exists() && !downloadedRow(menu, "SP101")
                && rowWithText(main, menu.getString(R.string.main_screen_my_downloads)) == null);
    }

    /** On a phone-sized screen: the repeat drill shrinks its text until five phrases fit below the controls. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSessionPlaysItsDrillsInTurnAndEndsPastTheLast() throws Exception {
        MenuActivity menu = logInToMainMenu();
        DrillActivity drills = openSpanish1Session(menu, "Session 1");
        waitFor("the first drill's phrases", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillRepeatFragment
                && texts(drills.findViewById(R.id.repeat_list)).contains("Hola"));
        com.lansalio.fluenz.domain.User user = Preferences.getInstance(menu).getUserInfo();
        // The sso reply naming drill SP101A1 shows that opening the first drill bookmarked it on
        // the server; an I/O failure returns false and polling goes on.
        waitFor("the bookmark on the server", () -> {
            try {
                return serverGet("sso.php?fluenzID=" + user.getId() + "&token=" + user.getToken()).contains("\"drill_id\":\"SP101A1\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the second drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillTranslateTextFragment);
        // Previous and then next again show that the drill order holds both ways before the walk
        // continues to the third drill.
        drills.findViewById(R.id.drill_controller_previous).performClick();
        waitFor("the first drill again", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillRepeatFragment);
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the second drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillTranslateTextFragment);
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the third drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof com.lansalio.fluenz.fragment.DrillTranslateAudioFragment);
        // At most 12 taps, each followed by one 20 ms looper step; it stops as soon as the
        // activity finishes, so the drills left in the session must number 12 or fewer.
        for (int i = 0; i < 12 && !drills.isFinishing(); i++) {
            drills.findViewById(R.id.drill_controller_next).performClick();
            waitFor("the drill to settle", () -> true);
        }
        assertTrue("past the last drill the session ends", drills.isFinishing());
    }

    @Test
    public void aSessionWhoseDrillsTheServerRefusesShowsLoginFailedAndLogsOut() throws Exception {
        MenuActivity menu = logInToMainMenu();
        ListView sessions = openSpanish1Sessions(menu);
        com.lansalio.fluenz.domain.User user = Preferences.getInstance(menu).getUserInfo();
        // The server login ends before the row is tapped, so the drill request goes out with a
        // token the server no longer takes.
        serverGet("logout.php?fluenzID=" + user.getId() + "&token=" + user.getToken());
        rowWithText(sessions, "Session 1").performClick();
        waitFor("the login failed message", () -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains(menu.getString(R.string.login_failed)));
        // openStarted asserts that the next activity started is LoginActivity, which shows the
        // logout.
        openStarted(menu, LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theTranslateTextDrillShakesAtAWrongAnswerAndMovesOnAfterARightOne() throws Exception {
        MenuActivity menu = logInToMainMenu();
        DrillActivity drills = openSpanish1Session(menu, "Session 1");
        waitFor("the first drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillRepeatFragment);
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the translate drill", () -> drills.findViewById(R.id.translate_text_phrase) != null
                && ((android.widget.TextView) drills.findViewById(R.id.translate_text_phrase)).getText().toString().equals("Hello"));
        android.widget.EditText input = drills.findViewById(R.id.translate_text_user_input);
        input.setText("Adiós");
        drills.findViewById(R.id.drill_controller_play).performClick();
        // Checked without waitFor, so the animation must be set during the click's own handling.
        assertTrue("a wrong answer shakes the drill",
                drills.getFragmentManager().findFragmentById(R.id.drill_container).getView().getAnimation() != null);
        // The same input view, now with the right answer.
        input.setText("Hola");
        drills.findViewById(R.id.drill_controller_play).performClick();
        // The phrase changing to "Thank you" shows that the drill moved to its next exercise.
        waitFor("the next exercise", () -> ((android.widget.TextView) drills.findViewById(R.id.translate_text_phrase)).getText().toString().equals("Thank you"));
    }
}
