package com.lansalio.fluenz;

import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.persistence.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest extends ServerTest {

    private static boolean holds(File folder, String name) {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            return files.anyMatch(file -> file.getFileName().toString().equals(name));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void theLoginSavesTheFlashcardBackgroundOfEachActiveLanguage() throws Exception {
        MenuActivity menu = logInToMainMenu("dora@example.com", "secret4");
        File user = new File(menu.getFilesDir(), Preferences.getInstance(menu).getUserInfo().getId().toString());
        waitFor("the French background", () -> holds(user, "FR.png"));
        org.junit.Assert.assertFalse("Spanish is not active for this user", holds(user, "SP.png"));
    }

    /** The selection grid of the wizard's page that has the title. */
    private static android.view.ViewGroup grid(android.view.ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains(title)) {
                return pager.getChildAt(i).findViewById(R.id.grid_view);
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void theWizardBuildsATemplateWhoseCardsAreTheSessionsOwnWordsUpToTheAllDoneView() throws Exception {
        MenuActivity menu = logInToMainMenu();
        menu.findViewById(R.id.sidebar_flashcards).performClick();
        waitFor("the languages", () -> menu.findViewById(R.id.flashcard_menu_pager) != null
                && grid(menu.findViewById(R.id.flashcard_menu_pager), "Choose a language") != null
                && rowWithText(grid(menu.findViewById(R.id.flashcard_menu_pager), "Choose a language"), "Spanish") != null);
        android.view.ViewGroup pager = menu.findViewById(R.id.flashcard_menu_pager);
        rowWithText(grid(pager, "Choose a language"), "Spanish").performClick();
        menu.findViewById(R.id.flashcard_menu_next).performClick();
        waitFor("the levels", () -> grid(pager, "Choose a level") != null && rowWithText(grid(pager, "Choose a level"), "1") != null);
        rowWithText(grid(pager, "Choose a level"), "1").performClick();
        menu.findViewById(R.id.flashcard_menu_next).performClick();
        waitFor("the sessions", () -> grid(pager, "Choose sessions") != null && rowWithText(grid(pager, "Choose sessions"), "1") != null);
        org.junit.Assert.assertNull("the introduction is not offered", rowWithText(grid(pager, "Choose sessions"), "Introduction"));
        rowWithText(grid(pager, "Choose sessions"), "1").performClick();
        menu.findViewById(R.id.flashcard_menu_next).performClick();
        waitFor("the type and mode", () -> menu.findViewById(R.id.type_old_school) != null && menu.findViewById(R.id.type_old_school).isShown());
        menu.findViewById(R.id.type_old_school).performClick();
        menu.findViewById(R.id.mode_linear).performClick();
        menu.findViewById(R.id.flashcard_menu_next).performClick();
        com.lansalio.fluenz.activity.FlashcardActivity cards = openStarted(menu, com.lansalio.fluenz.activity.FlashcardActivity.class);
        waitFor("the session's first card", () -> texts(cards.findViewById(R.id.flashcard_pager)).contains("Hola")
                && texts(cards.findViewById(R.id.flashcard_pager)).contains("Hello"));
        for (int i = 0; i < 12 && !cards.findViewById(R.id.flashcard_all_done_container).isShown(); i++) {
            cards.findViewById(R.id.flashcard_controller_play).performClick();
            waitFor("the card to settle", () -> true);
        }
        org.junit.Assert.assertTrue("the all-done view after the last card", cards.findViewById(R.id.flashcard_all_done_container).isShown());
        cards.findViewById(R.id.flashcard_all_done).performClick();
        waitFor("back to the menu", cards::isFinishing);
    }
}
