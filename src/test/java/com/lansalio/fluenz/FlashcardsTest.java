/*
 * Covers flashcards end to end: the backgrounds saved at login, the menu wizard that picks
 * language, level, sessions, type and mode, the flashcard screen, and the service and parser code
 * behind it. The UI tests log in, open the wizard from the sidebar and pass each grid page through
 * choose, which taps the cells and then Next. openCards returns the flashcard activity that the
 * last Next starts, and page reads the holder of the card on screen. The other tests call
 * FluenzServiceManager, FlashcardsUtil and DroidUtil directly, to check card order in each mode,
 * the dropping of invalid cards, the ended-session error and answer matching.
 */
package com.lansalio.fluenz;

import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.persistence.Preferences;

import android.app.AlertDialog;

import com.lansalio.fluenz.activity.FlashcardActivity;
import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.adapter.FlashcardAdapter;
import com.lansalio.fluenz.domain.Flashcard;
import com.lansalio.fluenz.domain.FlashcardTemplate;
import com.lansalio.fluenz.exception.AuthenticationException;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.protocol.FlashcardsUtil;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.view.FlashcardMode;
import com.lansalio.fluenz.view.FlashcardType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Only the tests that lay out screens set the w411dp-h891dp qualifier.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest extends ServerTest {

    /**
     * Walks the folder and all of its subfolders for a file with exactly this name. A walk that
     * fails counts as not holding the file.
     */
    private static boolean holds(File folder, String name) {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            return files.anyMatch(file -> file.getFileName().toString().equals(name));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void theLoginSavesTheFlashcardBackgroundOfEachActiveLanguage() throws Exception {
        // Logs in with an account whose active languages include French but not Spanish.
        MenuActivity menu = logInToMainMenu("dora@example.com", "secret4");
        // Backgrounds are saved under a folder named by the user's id, inside the app's files
        // directory.
        File user = new File(menu.getFilesDir(), Preferences.getInstance(menu).getUserInfo().getId().toString());
        waitFor("the French background", () -> holds(user, "FR.png"));
        org.junit.Assert.assertFalse("Spanish is not active for this user", holds(user, "SP.png"));
    }

    /** The selection grid of the wizard's page that has the title. */
    private static android.view.ViewGroup grid(android.view.ViewGroup pager, String title) {
        // Only the page views the pager currently holds as children are searched. The result is
        // null when none of them holds the title or the pager is null.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains(title)) {
                return pager.getChildAt(i).findViewById(R.id.grid_view);
            }
        }
        return null;
    }

    /** Chooses the cells of the wizard's page that has the title, then goes on. */
    private static void choose(MenuActivity menu, String title, String... cells) throws Exception {
        for (String cell : cells) {
            // The page and the cell are both looked up afresh on each check, since either may not
            // exist yet.
            waitFor(title, () -> grid(menu.findViewById(R.id.flashcard_menu_pager), title) != null
                    && rowWithText(grid(menu.findViewById(R.id.flashcard_menu_pager), title), cell) != null);
            android.view.ViewGroup grid = grid(menu.findViewById(R.id.flashcard_menu_pager), title);
            rowWithText(grid, cell).performClick();
            // A chosen cell becomes activated, and waiting for that keeps each tap in order before
            // the next cell or Next.
            waitFor("the choice", () -> rowWithText(grid, cell).isActivated());
        }
        // Next is tapped once after all the cells, so a page can take several choices, as the
        // sessions page does with "1" and "2".
        menu.findViewById(R.id.flashcard_menu_next).performClick();
    }

    /** From the main menu, the wizard's choices (Spanish, level 1, the sessions, the type and mode): the flashcard screen. */
    private static FlashcardActivity openCards(MenuActivity menu, int type, int mode, String... sessions) throws Exception {
        menu.findViewById(R.id.sidebar_flashcards).performClick();
        choose(menu, "Choose a language", "Spanish");
        choose(menu, "Choose a level", "1");
        waitFor("the sessions", () -> grid(menu.findViewById(R.id.flashcard_menu_pager), "Choose sessions") != null
                && rowWithText(grid(menu.findViewById(R.id.flashcard_menu_pager), "Choose sessions"), "1") != null);
        // Session "00" must not be offered on the sessions page.
        org.junit.Assert.assertNull("the introduction is not offered", rowWithText(grid(menu.findViewById(R.id.flashcard_menu_pager), "Choose sessions"), "00"));
        choose(menu, "Choose sessions", sessions);
        // Type and mode are plain views tapped by id once the type view is shown, not grid cells.
        waitFor("the type and mode", () -> menu.findViewById(type) != null && menu.findViewById(type).isShown());
        menu.findViewById(type).performClick();
        menu.findViewById(mode).performClick();
        menu.findViewById(R.id.flashcard_menu_next).performClick();
        return openStarted(menu, FlashcardActivity.class);
    }

    /** The flashcard screen, once it shows its cards. */
    private static FlashcardActivity shown(FlashcardActivity cards) throws Exception {
        waitFor("the cards", () -> page(cards) != null);
        return cards;
    }

    /** The page of the card on screen. */
    private static FlashcardAdapter.PageHolder page(FlashcardActivity cards) {
        androidx.viewpager.widget.ViewPager pager = cards.findViewById(R.id.flashcard_pager);
        // Null while the pager has no adapter, which shown waits out; otherwise the holder of the
        // current item.
        return pager.getAdapter() == null ? null : ((FlashcardAdapter) pager.getAdapter()).getHolder(pager.getCurrentItem());
    }

    /** Taps a control of the flashcard screen and lets the screen settle. */
    private static void tap(FlashcardActivity cards, int control) throws Exception {
        cards.findViewById(control).performClick();
        waitFor("the screen to settle", () -> true);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void oldSchoolCardsOfTwoSessionsInOrderRevealTheirAnswersUpToTheAllDoneView() throws Exception {
        MenuActivity menu = logInToMainMenu();
        FlashcardActivity cards = shown(openCards(menu, R.id.type_old_school, R.id.mode_linear, "1", "2"));
        // The container's background becomes a BitmapDrawable once the Spanish image is applied.
        waitFor("the Spanish background", () -> cards.findViewById(R.id.flashcards_main_container).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals("Hello", page(cards).getQuestion().getText().toString());
        // An old-school card hides its answer until the answer button is tapped.
        assertFalse(page(cards).getAnswer().isShown());
        tap(cards, R.id.flashcard_controller_answer);
        assertTrue("the answer shows", page(cards).getAnswer().isShown());
        assertEquals("Hola", page(cards).getAnswer().getText().toString());
        waitFor("the card's sound", () -> cards.getMediaPlayer().isPlaying());
        List<String> questions = new ArrayList<>();
        // Records each card's question and taps Play until the all-done view shows. The cap of 20
        // ends the loop if that view never appears.
        while (!cards.findViewById(R.id.flashcard_all_done_container).isShown() && questions.size() < 20) {
            questions.add(page(cards).getQuestion().getText().toString());
            tap(cards, R.id.flashcard_controller_play);
        }
        // Linear mode gives session 1's five cards and then session 2's five, each in its own
        // order.
        assertEquals(Arrays.asList("Hello", "Good morning", "Thank you", "Please", "Goodbye", "one", "two", "three", "four", "five"), questions);
        tap(cards, R.id.flashcard_all_done);
        assertTrue("back to the menu", cards.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aWritingCardTakesAnAcceptedAnswerShakesAtAWrongOneAndCanShowItsAnswer() throws Exception {
        MenuActivity menu = logInToMainMenu();
        FlashcardActivity cards = shown(openCards(menu, R.id.type_writing, R.id.mode_linear, "2"));
        assertEquals("one", page(cards).getQuestion().getText().toString());
        // "tres" is wrong for "one", so the card stays on screen and the translate boxes shake.
        page(cards).getInput().setText("tres");
        tap(cards, R.id.flashcard_controller_play);
        assertEquals("a wrong answer stays", "one", page(cards).getQuestion().getText().toString());
        assertNotNull("and shakes", page(cards).getTranslateBoxes().getAnimation());
        // " UNO " is accepted despite the capitals and the surrounding spaces, and the screen
        // moves to "two".
        page(cards).getInput().setText(" UNO ");
        tap(cards, R.id.flashcard_controller_play);
        assertEquals("two", page(cards).getQuestion().getText().toString());
        tap(cards, R.id.flashcard_controller_answer);
        // On a writing card the answer button writes the answer into the input, and the next Play
        // accepts it.
        assertEquals("the shown answer fills the input", "dos", page(cards).getInput().getText().toString());
        tap(cards, R.id.flashcard_controller_play);
        assertEquals("three", page(cards).getQuestion().getText().toString());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void backAsksBeforeLeavingTheCardsAndTheWizardWhichStepsBackFirst() throws Exception {
        MenuActivity menu = logInToMainMenu();
        FlashcardActivity cards = shown(openCards(menu, R.id.type_old_school, R.id.mode_random, "1"));
        // The workout control asks for confirmation before leaving, and the cards close only on
        // the positive button.
        tap(cards, R.id.flashcard_controller_workout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertFalse(cards.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the cards to close", cards::isFinishing);
        androidx.viewpager.widget.ViewPager wizard = menu.findViewById(R.id.flashcard_menu_pager);
        // The wizard is back on its last page, index 3 of four. Each Back steps one page back, to
        // 2, then 1, then 0.
        for (int page = 2; page >= 0; page--) {
            menu.onBackPressed();
            waitFor("the wizard to step back", () -> true);
            assertEquals(page, wizard.getCurrentItem());
        }
        // Back on the first page asks before leaving the wizard. Confirming returns to the main
        // menu, where the pager is gone.
        menu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the main menu", () -> menu.findViewById(R.id.flashcard_menu_pager) == null);
        menu.onBackPressed();
        assertTrue("back at the main menu leaves as usual", menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSessionEndedOnTheServerLogsOutOfTheCards() throws Exception {
        MenuActivity menu = logInToMainMenu();
        com.lansalio.fluenz.domain.User user = Preferences.getInstance(menu).getUserInfo();
        // Ends the user's token on the server, so the card request that follows is refused as an
        // ended session.
        serverGet("logout.php?fluenzID=" + user.getId() + "&token=" + user.getToken());
        FlashcardActivity cards = openCards(menu, R.id.type_writing, R.id.mode_super_random, "1");
        // The flashcard screen answers the refused request by starting the login activity and
        // finishing itself.
        openStarted(cards, com.lansalio.fluenz.activity.LoginActivity.class);
        assertTrue(cards.isFinishing());
    }

    /** The questions of the cards over Spanish 1's sessions 1 and 2 in the mode, as the flashcard screen gets them. */
    private static List<String> questions(FlashcardMode mode) {
        // Builds the same template the wizard would: Spanish, level SP1, sessions SP101 and SP102,
        // and the old-school type.
        FlashcardTemplate template = new FlashcardTemplate();
        template.setLanguageFluenzId("SP");
        template.setLevelFluenzId("SP1");
        template.addSession("SP101");
        template.addSession("SP102");
        template.setType(FlashcardType.OLD_SCHOOL);
        template.setMode(mode);
        List<String> questions = new ArrayList<>();
        // blockingFirst blocks until the service emits its first list of cards.
        for (Flashcard card : FluenzServiceManager.getInstance().getFlashcards(template).blockingFirst()) {
            questions.add(card.getMainLanguangeText());
        }
        return questions;
    }

    @Test
    public void randomShufflesWithinEachSessionAndSuperRandomAcrossThem() throws Exception {
        logInToMainMenu();
        Set<String> first = new HashSet<>(Arrays.asList("Hello", "Good morning", "Thank you", "Please", "Goodbye"));
        Set<String> second = new HashSet<>(Arrays.asList("one", "two", "three", "four", "five"));
        List<String> inOrder = questions(FlashcardMode.LINEAR);
        boolean shuffled = false;
        boolean mixed = false;
        // Each run must keep the sessions apart in RANDOM and keep all ten cards in SUPER_RANDOM.
        // The two flags need to turn true in only one run each, so five runs make it less likely
        // that a random order matches by chance.
        for (int run = 0; run < 5; run++) {
            List<String> random = questions(FlashcardMode.RANDOM);
            assertEquals(first, new HashSet<>(random.subList(0, 5)));
            assertEquals(second, new HashSet<>(random.subList(5, 10)));
            shuffled |= !random.equals(inOrder);
            List<String> superRandom = questions(FlashcardMode.SUPER_RANDOM);
            assertEquals(10, new HashSet<>(superRandom).size());
            // Mixed means the first five super-random cards are neither exactly session 1's set
            // nor exactly session 2's.
            mixed |= !new HashSet<>(superRandom.subList(0, 5)).equals(first) && !new HashSet<>(superRandom.subList(0, 5)).equals(second);
        }
        assertTrue("random changes the order", shuffled);
        assertTrue("super random mixes the sessions", mixed);
    }

    @Test
    public void invalidCardsAreLeftOutAndAnEndedSessionIsAnAuthenticationError() throws Exception {
        Gson gson = new Gson();
        // Three exercises are given: the first is complete, the second has no text and the third
        // has a blank translation. Only the first must become a card.
        SessionFlashcardParser session = gson.fromJson("{drills: [{id: 'SP101A1', exercises: ["
                + "{audio: 'a.mp3', sequence: '1', text: ['Hola'], translation: 'Hello'},"
                + "{audio: 'b.mp3', sequence: '2', text: [], translation: 'Goodbye'},"
                + "{audio: 'c.mp3', sequence: '3', text: ['Gracias'], translation: ' '}]}]}", SessionFlashcardParser.class);
        List<Flashcard> cards = FlashcardsUtil.getSessionFlashcards(FlashcardType.WRITING, false, session);
        assertEquals(1, cards.size());
        assertEquals("Hello", cards.get(0).getMainLanguangeText());
        // The card's session id "SP101" comes from the drill id "SP101A1", the only id in the
        // input.
        assertEquals("SP101", cards.get(0).getSessionId());
        // An error array in place of drills makes the call throw AuthenticationException instead
        // of returning cards.
        assertThrows(AuthenticationException.class, () -> FlashcardsUtil.getSessionFlashcards(FlashcardType.WRITING, false,
                gson.fromJson("{error: ['-30', 'Your session has ended']}", SessionFlashcardParser.class)));
    }

    @Test
    public void anAcceptedAnswerIgnoresCaseAccentsSpacesAndPunctuationButNotOtherLetters() {
        // Case, accents and the Spanish punctuation marks are ignored, while "buenas" against
        // "buenos" differs in one letter and is refused.
        assertTrue(DroidUtil.validateFlashcardInput(null, "buenos dias", "Buenos días"));
        assertTrue(DroidUtil.validateFlashcardInput(null, "¿Cómo estás?", "como estas"));
        assertFalse(DroidUtil.validateFlashcardInput(null, "buenas dias", "Buenos días"));
    }
}
