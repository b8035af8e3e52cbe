/*
 * Tests the path from app start through the first menus against the course server replacement
 * inherited from ServerTest. It covers the splash leading to the login form, a refused login, and
 * the main menu's language rows with locked and unlocked level tiles. It also covers a level's
 * session menu, the language index, and a restart that skips the login because a token is stored.
 * The helpers find a language row in the main list by its title text and a level tile by the
 * MenuSubItem kept in its tag, and the store tests reuse languageRow.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.adapter.IndexContentItem;
import com.lansalio.fluenz.domain.MenuSubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void splashLeadsToTheIntroVideoAndItsLoginButtonToTheForm() throws Exception {
        // showLoginForm comes from ServerTest; the test only checks that a fragment is registered
        // under the login tag.
        LoginActivity activity = showLoginForm();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LoginActivity.LOGIN_SCREEN));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        LoginActivity activity = showLoginForm();
        // A wrong password has no effect other than a toast, so the test reads the title view
        // inside the toast's own layout.
        logIn(activity, "ann@example.com", "wrong");
        waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        TextView title = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title);
        assertEquals(activity.getString(R.string.login_failed), title.getText().toString());
        // A failed login must not start any activity, so no started intent is recorded.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The main list's row of a language, as the list shows it. */
    static View languageRow(MenuActivity menu, String language) {
        // Returns null instead of failing while the list is not inflated, so callers can poll it
        // inside waitFor.
        ListView list = menu.findViewById(R.id.main_menu_list);
        if (list == null) {
            return null;
        }
        // Only the list's current child views are searched, so a row that is not laid out or is
        // scrolled away yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.menu_item_collapsable_top_title);
            // Matching is on the exact, case-sensitive title, for example "Spanish".
            if (title != null && language.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The tile of a level (by its id) in a language's row. */
    private static View levelTile(View languageRow, String levelId) {
        ViewGroup tiles = languageRow.findViewById(R.id.menu_item_collapsable_bottom_scroller_list);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Every tile's tag must be a MenuSubItem; any other tag throws ClassCastException, and
            // a null tag throws NullPointerException.
            if (levelId.equals(((MenuSubItem) tiles.getChildAt(i).getTag()).getId())) {
                return tiles.getChildAt(i);
            }
        }
        // On failure every id in the row is collected, so the message shows what was offered, for
        // example "no tile for SP3 among SP1 SP2 _index_".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            ids.append(((MenuSubItem) tiles.getChildAt(i).getTag()).getId()).append(' ');
        }
        throw new AssertionError("no tile for " + levelId + " among " + ids);
    }

    private static int levelTileCount(View languageRow) {
        // Zero tiles means the row's bottom part is not built, which the session test treats as a
        // row still to be tapped open.
        return ((ViewGroup) languageRow.findViewById(R.id.menu_item_collapsable_bottom_scroller_list)).getChildCount();
    }

    @Test
    public void loginListsTheUsersLanguagesAndLocksTheLevelsNotOwned() throws Exception {
        MenuActivity menu = logInToMainMenu();
        // endAnimation is a ServerTest helper; the list counts as shown only once the container's
        // animation reaches 1f.
        waitFor("the main list shown once its background is decoded", () -> endAnimation(menu.findViewById(R.id.main_container)) == 1f);
        // the list opens its first language by itself
        waitFor("a language open", () -> menu.getFragmentManager().findFragmentByTag(MenuActivity.MAIN_SCREEN) != null
                && ((com.lansalio.fluenz.fragment.MainMenuFragment) menu.getFragmentManager().findFragmentByTag(MenuActivity.MAIN_SCREEN)).getLastExpanded() != null);
        // Both rows are looked up once and then reused, so the later checks rely on the list
        // keeping these same row views.
        View spanish = languageRow(menu, "Spanish");
        View french = languageRow(menu, "French");
        // French's animation is ended and its height is awaited, which shows that French is the
        // language the list opened by itself.
        endAnimation(french.findViewById(R.id.menu_item_collapsible_bottom));
        waitFor("the first language open", () -> french.findViewById(R.id.menu_item_collapsible_bottom).getHeight() > 0);
        assertTrue("the language's name is laid out", spanish.findViewById(R.id.menu_item_collapsable_top_title).getHeight() > 0);
        // After the tap both rows' animations are ended, so the visibility checks see the final
        // state of both the opening row and the closing row.
        spanish.findViewById(R.id.menu_item_collapsible_top).performClick();
        endAnimation(french.findViewById(R.id.menu_item_collapsible_bottom));
        endAnimation(spanish.findViewById(R.id.menu_item_collapsible_bottom));
        assertTrue("the tapped language opens", spanish.findViewById(R.id.menu_item_collapsible_bottom).isShown());
        assertTrue("the other one closes", !french.findViewById(R.id.menu_item_collapsible_bottom).isShown());
        // The logged-in user owns level 1 but not level 2 in each language, so the lock icon is
        // INVISIBLE on SP1 and FR1 and VISIBLE on SP2 and FR2.
        assertEquals(View.INVISIBLE, levelTile(spanish, "SP1").findViewById(R.id.lockedIcon).getVisibility());
        assertEquals(View.VISIBLE, levelTile(spanish, "SP2").findViewById(R.id.lockedIcon).getVisibility());
        // French is opened again before its tiles are read; levelTile throws if a tile is missing.
        french.findViewById(R.id.menu_item_collapsible_top).performClick();
        assertEquals(View.INVISIBLE, levelTile(french, "FR1").findViewById(R.id.lockedIcon).getVisibility());
        assertEquals(View.VISIBLE, levelTile(french, "FR2").findViewById(R.id.lockedIcon).getVisibility());
    }

    @Test
    public void aLevelOpensItsSessionMenuAndTheIndexListsTheLanguagesSessions() throws Exception {
        MenuActivity menu = logInToMainMenu();
        View spanish = languageRow(menu, "Spanish");
        spanish.findViewById(R.id.menu_item_collapsible_top).performClick();
        // SP1 is owned, so its tile leads to the session menu rather than to a purchase
        // confirmation.
        levelTile(spanish, "SP1").performClick();
        waitFor("the session menu", () -> menu.getFragmentManager().findFragmentByTag(MenuActivity.LEVEL_SCREEN) != null
                && menu.findViewById(R.id.session_menu_list) != null);
        ListView sessionList = menu.findViewById(R.id.session_menu_list);
        waitFor("the sessions", () -> sessionList.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        // Rows are built from the adapter rather than read from the list's children, so sessions
        // below the visible rows are checked too; a null convert view makes getView create each
        // row afresh.
        for (int i = 0; i < sessionList.getAdapter().getCount(); i++) {
            rows.append(texts(sessionList.getAdapter().getView(i, null, sessionList)));
        }
        String sessions = rows.toString();
        assertTrue(sessions, sessions.contains("Introduction") && sessions.contains("Session 1") && sessions.contains("Session 2"));

        // Going back rebuilds the main menu, so the Spanish row is looked up again instead of
        // reusing the old view.
        menu.onBackPressed();
        waitFor("the main menu again", () -> languageRow(menu, "Spanish") != null);
        View spanishAgain = languageRow(menu, "Spanish");
        // The rebuilt row may come back without tiles; it is tapped only in that case, and the
        // wait below covers the tiles arriving.
        if (levelTileCount(spanishAgain) == 0) {
            spanishAgain.findViewById(R.id.menu_item_collapsible_top).performClick();
        }
        waitFor("the level tiles", () -> levelTileCount(spanishAgain) > 0);
        // "_index_" is the tile id that opens the language index instead of a level.
        levelTile(spanishAgain, "_index_").performClick();
        waitFor("the index", () -> menu.findViewById(R.id.index_list) != null
                && ((RecyclerView) menu.findViewById(R.id.index_list)).getChildCount() > 0);
        FlexibleAdapter<?> indexAdapter = (FlexibleAdapter<?>) ((RecyclerView) menu.findViewById(R.id.index_list)).getAdapter();
        StringBuilder contents = new StringBuilder();
        // Only IndexContentItem entries carry text; other adapter entries are skipped, and
        // "Bonjour" must be absent because only the Spanish sessions are listed.
        for (int i = 0; i < indexAdapter.getItemCount(); i++) {
            if (indexAdapter.getItem(i) instanceof IndexContentItem) {
                contents.append(((IndexContentItem) indexAdapter.getItem(i)).getContents()).append('\n');
            }
        }
        String index = contents.toString();
        assertTrue(index, index.contains("Greetings") && index.contains("Past tense") && !index.contains("Bonjour"));
    }

    @Test
    public void startedAgainWithTheTokenStoredTheSplashGoesToTheMainMenu() throws Exception {
        logInToMainMenu();
        // The first login stored a token, so a fresh LoginActivity goes on to MenuActivity by
        // itself; the one-element array lets the lambda keep the intent it saw.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the main menu", () -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());
    }

}
