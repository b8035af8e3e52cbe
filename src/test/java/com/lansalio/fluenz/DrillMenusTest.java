/*
 * Drives the drill screen's three controller menus through Robolectric against a test server. Each
 * test logs in, opens Spanish 1 session 1 and waits until the repeat drill lists "Hola" before it
 * taps anything. The help test walks the topic list, checks that the level's help is stored
 * locally, and then opens a plain topic, the drill-kind accordion and the contact topic, where the
 * phone row must start a chooser that wraps an ACTION_CALL intent. The workout test expands the
 * LISTEN row if needed and jumps to the listening drill, and the plus test flips challenge mode
 * and checks the words screen and its search. openSession1 sets the drills field that every other
 * helper reads, so it must run first.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lansalio.fluenz.activity.DrillActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.WordsActivity;
import com.lansalio.fluenz.fragment.DrillControllerMenuHelpAccordionTopicFragment;
import com.lansalio.fluenz.fragment.DrillRepeatFragment;
import com.lansalio.fluenz.fragment.DrillTranslateAudioFragment;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.HelpQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drill screen's help, workout and plus menus, on session 1 of Spanish 1 (drills A, D, F). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DrillMenusTest extends ServerTest {

    /**
     * Activity of the open session. It is null until openSession1 runs, and current and menuList
     * read it.
     */
    private DrillActivity drills;

    /**
     * The wait requires the "Hola" row and not just a repeat fragment, so a test starts only once
     * the first drill's phrases are filled in.
     */
    private void openSession1() throws Exception {
        MenuActivity menu = logInToMainMenu();
        drills = openSpanish1Session(menu, "Session 1");
        waitFor("the first drill", () -> current() instanceof DrillRepeatFragment && texts(drills.findViewById(R.id.repeat_list)).contains("Hola"));
    }

    /**
     * The fragment in the drill container, which each drill replaces. It is null before the first
     * drill is attached.
     */
    private Fragment current() {
        return drills.getFragmentManager().findFragmentById(R.id.drill_container);
    }

    /**
     * The list is filled after the menu button's click, so the wait needs it to exist and to hold
     * at least one child view. It is looked up again after the wait rather than kept from the
     * condition.
     */
    private ListView menuList(int id) throws InterruptedException {
        waitFor("the menu", () -> drills.findViewById(id) != null && ((ListView) drills.findViewById(id)).getChildCount() > 0);
        return drills.findViewById(id);
    }

    @Test
    public void helpListsTheLevelsTopicsKeepsThemAndOpensEachKind() throws Exception {
        openSession1();
        drills.findViewById(R.id.drill_controller_help).performClick();
        ListView topics = menuList(R.id.drill_controller_help_menu_list);
        // try-with-resources closes the cursor. Exactly one help row for the current level id
        // means the help was written to the local database by the time the menu was shown.
        try (Cursor cursor = HelpQueries.getHelpByLevelId(UserSessionData.getInstance().getLevelId()).executeQuery(drills)) {
            assertEquals("the help is kept on the device", 1, cursor.getCount());
        }

        rowWithText(topics, "How a session works").performClick();
        waitFor("the plain topic", () -> drills.findViewById(R.id.drill_controller_help_topic_content_text) != null
                && texts(drills.findViewById(R.id.drill_controller_help_topic_content_text)).contains("Each session is a row of drills"));
        // Back returns to the topic list, which is fetched again through menuList instead of
        // reusing topics.
        drills.findViewById(R.id.drill_controller_help_topic_top_menu_back).performClick();

        rowWithText(menuList(R.id.drill_controller_help_menu_list), "The drills").performClick();
        ListView hints = menuList(R.id.drill_controller_help_topic_list);
        waitFor("the drill on screen with its hints open", () -> texts(hints).contains("Tap a phrase to see its translation."));
        java.util.List<String> kinds = new java.util.ArrayList<>();
        // The accordion fragment sits in the menu container, not the drill container. The ids of
        // its help items give the drill kinds in the order they are shown.
        for (com.lansalio.fluenz.domain.MenuItem kind : ((DrillControllerMenuHelpAccordionTopicFragment) drills.getFragmentManager()
                .findFragmentById(R.id.drill_controller_menu_container)).getHelpTopicItems()) {
            kinds.add(kind.getId());
        }
        // The expected ids hold H1 but neither H nor H2, and list the session's drills A, D and F
        // before B, C and J.
        assertEquals("H is shown as H1 and H2 is left out", java.util.Arrays.asList("A", "D", "F", "B", "C", "J", "H1"), kinds);
        drills.findViewById(R.id.drill_controller_help_topic_top_menu_back).performClick();

        rowWithText(menuList(R.id.drill_controller_help_menu_list), "Contact us").performClick();
        ListView contact = menuList(R.id.drill_controller_help_topic_list);
        // The phone row's handling runs on the click, so the telephony feature and the CALL_PHONE
        // permission must be in place before it.
        shadowOf(drills.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(drills.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View phone = rowWithText(contact, "+1 555 0100");
        // The position passed is the row's index among the list's current children, so the row
        // must be one of the views on screen.
        contact.performItemClick(phone, contact.indexOfChild(phone), 0);
        Intent chooser = shadowOf(drills).getNextStartedActivity();
        // The started activity is a chooser, and the call intent is its EXTRA_INTENT. The number
        // keeps its spaces in the data, as in "tel:+1 555 0100".
        Intent call = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0100", call.getData().toString());
    }

    /** The tile of a workout's drill, whose tag is its menu item. */
    private static View drillTile(View view, String title) {
        // Depth-first search. A view matches when its tag is a MenuSubItem with exactly this
        // title; otherwise each child of a ViewGroup is searched in order and the first hit wins.
        // A view with no match that is not a group gives null.
        if (view.getTag() instanceof com.lansalio.fluenz.domain.MenuSubItem && title.equals(((com.lansalio.fluenz.domain.MenuSubItem) view.getTag()).getTitle())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View tile = drillTile(((android.view.ViewGroup) view).getChildAt(i), title);
            if (tile != null) {
                return tile;
            }
        }
        return null;
    }

    @Test
    public void aWorkoutJumpsToTheFirstDrillOfItsKind() throws Exception {
        openSession1();
        drills.findViewById(R.id.drill_controller_workout).performClick();
        ListView workouts = menuList(R.id.drill_controller_workout_menu_list);
        View listening = rowWithText(workouts, "LISTEN");
        // The top of the row is tapped only when the tile is not already found, so a row that is
        // already expanded is left as it is.
        if (drillTile(listening, "Listen and write") == null) {
            listening.findViewById(R.id.menu_item_collapsible_top).performClick();
        }
        // The LISTEN row is looked up by its text on each check instead of reusing the listening
        // view.
        waitFor("the drills of the kind", () -> drillTile(rowWithText(workouts, "LISTEN"), "Listen and write") != null);
        drillTile(rowWithText(workouts, "LISTEN"), "Listen and write").performClick();
        waitFor("the listening drill", () -> current() instanceof DrillTranslateAudioFragment);
    }

    @Test
    public void plusSwitchesChallengeModeAndOpensTheLevelsWordsFilteredAsTheUserTypes() throws Exception {
        openSession1();
        drills.findViewById(R.id.drill_controller_plus).performClick();
        waitFor("the plus menu", () -> drills.findViewById(R.id.drill_controller_plus_menu_words) != null);
        Switch challenge = drills.findViewById(R.id.drill_controller_plus_menu_challenge_mode_toggle);
        // Challenge mode is stored per level id, "SP1". Reading it first lets the test expect the
        // flipped value whatever the stored preference was.
        boolean before = Preferences.getInstance(drills).isChallengeModeActivated("SP1");
        challenge.performClick();
        assertEquals(!before, Preferences.getInstance(drills).isChallengeModeActivated("SP1"));

        drills.findViewById(R.id.drill_controller_plus_menu_words).performClick();
        WordsActivity words = openStarted(drills, WordsActivity.class);
        waitFor("the words", () -> texts(words.findViewById(R.id.words_list)).contains("Buenos días"));
        // "uno" is a session 2 phrase, so its presence shows the list covers the whole level and
        // not only session 1.
        assertTrue("words of every session of the level", texts(words.findViewById(R.id.words_list)).contains("uno"));
        ((EditText) words.findViewById(R.id.words_search)).setText("gra");
        // "gra" must keep "Gracias" and drop "Buenos días", so the filter matches part of a word
        // regardless of the capital G.
        waitFor("the filtered words", () -> texts(words.findViewById(R.id.words_list)).contains("Gracias")
                && !texts(words.findViewById(R.id.words_list)).contains("Buenos días"));
    }
}
