/*
 * Drives a logged-in Spanish 1 session through Robolectric against the local CourseServer and
 * checks the answer records that the drill screen keeps in the app's progress table.
 * answerAndMoveOn assigns the shared drills and user fields, and pendingAnswers and dashboard then
 * read them, so a test must call it before using those two helpers. Answers are counted on the
 * device through a content query and on the server through the dashboard reply. The last two tests
 * cover the bookmark hand-off dialog and the main menu's last activity row.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.lansalio.fluenz.activity.DrillActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.fragment.DrillTranslateTextFragment;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.QueryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** The answers that a session records reach the server replacement, or wait on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProgressTest extends ServerTest {

    /**
     * Set by answerAndMoveOn or by the test itself; pendingAnswers uses it as the Context for its
     * query, so it must be set before that call.
     */
    private DrillActivity drills;
    /**
     * Only answerAndMoveOn assigns this; pendingAnswers and dashboard take the id and token from
     * it.
     */
    private User user;

    /** Answers the first exercise of session 1's translate drill wrong, then moves to the next drill. */
    private void answerAndMoveOn() throws Exception {
        MenuActivity menu = logInToMainMenu();
        // Read after login, so the id matches the one the app stores with the rows it writes for
        // this session.
        user = Preferences.getInstance(menu).getUserInfo();
        drills = openSpanish1Session(menu, "Session 1");
        waitFor("the first drill", () -> drills.findViewById(R.id.repeat_list) != null);
        drills.findViewById(R.id.drill_controller_next).performClick();
        // The input view is required as well as the fragment, because the fragment can be attached
        // before its view exists.
        waitFor("the translate drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillTranslateTextFragment
                && drills.findViewById(R.id.translate_text_user_input) != null);
        ((EditText) drills.findViewById(R.id.translate_text_user_input)).setText("Adiós");
        // Play submits the typed text; "Adiós" is wrong here, since SessionsTest shows this
        // exercise accepting "Hola".
        drills.findViewById(R.id.drill_controller_play).performClick();
        // The caller therefore starts with at least one answer for SP101D100 stored on the device
        // and not yet sent.
        waitFor("the answer stored", () -> pendingAnswers() > 0);
    }

    /** The answers to the translate drill's first exercise that wait on the device. */
    private int pendingAnswers() {
        QueryData query = new QueryData(DatabaseContract.ProgressContract.info.URI);
        // Both values are bound as selection arguments, so only this user's rows for that one
        // exercise are counted.
        query.setSelection(DatabaseContract.ProgressContract.USER_ID + "=? AND " + DatabaseContract.ProgressContract.EXERCISE_ID + "=?");
        query.setSelectionArgs(new String[]{user.getId().toString(), "SP101D100"});
        try (Cursor cursor = query.executeQuery(drills)) {
            // A null cursor counts as no rows, the same as an empty one.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * The dashboard JSON for the user's id and token; an I/O failure gives an empty string, so a
     * waitFor poll keeps trying instead of throwing.
     */
    private String dashboard() {
        try {
            return serverGet("getUserDashboard.php?fluenzID=" + user.getId() + "&token=" + user.getToken());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void theNextDrillSendsTheAnswersWhichTheDashboardThenCountsAndTheDeviceForgets() throws Exception {
        answerAndMoveOn();
        // Today's UTC date at 12:00 in epoch seconds, quoted as the dashboard field; a day d days
        // after the epoch gives d × 86400 + 43200, so day 1 gives 129600.
        String today = "\"date_timestamp\":\"" + LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) + "\"";
        // Checked before the next click, so a later match shows that the click's send put it
        // there.
        assertTrue("nothing of today before", !dashboard().contains(today));
        drills.findViewById(R.id.drill_controller_next).performClick();
        // Both must hold in the same poll: the server counts the answer and its row has left the
        // device.
        waitFor("the answer on the server and off the device", () -> dashboard().contains(today) && pendingAnswers() == 0);
    }

    @Test
    public void answersThatTheServerRefusesStayOnTheDevice() throws Exception {
        answerAndMoveOn();
        // Ends the server's login for this token, so the app's next send carries a token the
        // server no longer takes.
        serverGet("logout.php?fluenzID=" + user.getId() + "&token=" + user.getToken());
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the third drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container)
                instanceof com.lansalio.fluenz.fragment.DrillTranslateAudioFragment);
        // No view marks the end of the refused send, so the loop gives the app about 25 × (20 ms
        // of looper time + 20 ms of sleep) before counting.
        for (int i = 0; i < 25; i++) {
            waitFor("the send to end", () -> true);
            Thread.sleep(20);
        }
        // Exactly one row: the single wrong answer is kept and not stored twice.
        assertTrue("the refused answer waits for the next try", pendingAnswers() == 1);
    }

    @Test
    public void aBookmarkFromAnotherDeviceOffersTheHandOffWhoseGoOpensThatDrill() throws Exception {
        // Logs the same account in directly over HTTP, as a second device would, taking user_id
        // and token from the JSON reply.
        com.google.gson.JsonObject tablet = new com.google.gson.Gson().fromJson(serverGet("login.php?email=ann@example.com&password=secret1"),
                com.google.gson.JsonObject.class);
        // Bookmarks drill SP101F1 under the device name "Tablet", so the app's login finds a
        // bookmark from another device.
        serverGet("setBookmark.php?fluenzID=" + tablet.get("user_id").getAsString() + "&token=" + tablet.get("token").getAsString()
                + "&drillId=SP101F1&deviceName=Tablet&deviceUuid=tablet-1");
        MenuActivity menu = logInToMainMenu();
        // The dialog's device-name view is required too, because the latest dialog could be one
        // that does not show the hand-off.
        waitFor("the hand-off", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.handoff_device_name) != null);
        android.app.Dialog handoff = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(handoff.findViewById(R.id.handoff_device_name)).contains("Tablet"));
        handoff.findViewById(R.id.go_button).performClick();
        // Go starts DrillActivity from the menu; the translate-audio fragment shows it opened at
        // the bookmarked drill, not at the session's first drill.
        drills = openStarted(menu, DrillActivity.class);
        waitFor("the drill of the other device", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container)
                instanceof com.lansalio.fluenz.fragment.DrillTranslateAudioFragment);
    }

    @Test
    public void theLastActivityRowReopensTheDrillWhereTheUserLeftOff() throws Exception {
        MenuActivity menu = logInToMainMenu();
        drills = openSpanish1Session(menu, "Session 1");
        waitFor("the first drill", () -> drills.findViewById(R.id.repeat_list) != null);
        drills.findViewById(R.id.drill_controller_next).performClick();
        waitFor("the translate drill", () -> drills.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillTranslateTextFragment);
        // Backing out of the drill and then out of the sessions list leaves the menu on its main
        // list.
        drills.onBackPressed();
        menu.onBackPressed();
        android.widget.ListView main = menu.findViewById(R.id.main_menu_list);
        String lastActivity = menu.getString(R.string.main_screen_my_last_activity);
        waitFor("the last activity row", () -> main != null && rowWithText(main, lastActivity) != null);
        // the menu opens again the language that was open; the last activity opens at its tap
        rowWithText(main, lastActivity).findViewById(R.id.menu_item_collapsible_top).performClick();
        waitFor("the last activity", () -> texts(rowWithText(main, lastActivity)).contains("Translate"));
        // The bottom text of the expanded row, not its top, is what starts the drill.
        rowWithText(main, lastActivity).findViewById(R.id.menu_item_collapsable_bottom_text).performClick();
        DrillActivity again = openStarted(menu, DrillActivity.class);
        waitFor("the drill where the user left off", () -> again.getFragmentManager().findFragmentById(R.id.drill_container) instanceof DrillTranslateTextFragment);
    }
}
