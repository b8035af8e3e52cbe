/*
 * Checks how each drill family handles answers in Spanish 1 session 2, through Robolectric and a
 * test server. openDrill logs in, opens the session and taps Next until the drill container holds
 * a fragment of the wanted class, so each test starts at that drill's first exercise. The drills
 * field and current serve every later step. Answers go either through the controller buttons or
 * straight through fragment methods, and results are read back from the progress content provider,
 * where an exercise id is the drill id followed by a two-digit exercise index. Permission,
 * recording and video flows are checked through Robolectric shadows of the started intents and
 * media views.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.fluenz.activity.DrillActivity;
import com.lansalio.fluenz.activity.VideoPlayerActivity;
import com.lansalio.fluenz.fragment.DrillConversationFragment;
import com.lansalio.fluenz.fragment.DrillMatchTextFragment;
import com.lansalio.fluenz.fragment.DrillPickAnswerMandarinFragment;
import com.lansalio.fluenz.fragment.DrillPickImageFragment;
import com.lansalio.fluenz.fragment.DrillRepeatFragment;
import com.lansalio.fluenz.fragment.DrillTranslateAudioFragment;
import com.lansalio.fluenz.fragment.DrillVideoFragment;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.view.MatchDrillOptionItem;
import com.lansalio.fluenz.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The answer checks of each drill family, on session 2 of Spanish 1, which holds a drill of
 * every type that session 1 has not (W, N, B, M, C, E, G, L, J, K, X, H1, Y, Z in that order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DrillsTest extends ServerTest {

    /**
     * Set by openDrill. Every lookup below goes through this activity.
     */
    private DrillActivity drills;

    /** Opens session 2 from the sessions list and moves with Next to its first drill of the type. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T openDrill(Class<T> type) throws Exception {
        com.lansalio.fluenz.activity.MenuActivity menu = logInToMainMenu();
        drills = openSpanish1Session(menu, "Session 2");
        // A fragment whose view is not yet created has nothing to read or tap, so the wait also
        // needs the view.
        waitFor("the first drill", () -> current() != null && current().getView() != null);
        while (!type.isInstance(current())) {
            // The shown fragment is kept so that the wait below can tell its replacement apart by
            // identity.
            Fragment shown = current();
            drills.findViewById(R.id.drill_controller_next).performClick();
            waitFor("the next drill", () -> current() != shown && current() != null && current().getView() != null);
            // as a user would, wait for the drill's pictures to load (or fail) before the next tap
            for (int i = 0; i < 50 && drills.findViewById(R.id.drill_controller_loader).getVisibility() == View.VISIBLE; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
        return (T) current();
    }

    private Fragment current() {
        return drills.getFragmentManager().findFragmentById(R.id.drill_container);
    }

    /** Whether an answer to an exercise ("SP102C100": drill SP102C1, exercise 0) was stored with the result; the first one stays. */
    private static boolean stored(Context context, String exercise, String result) {
        // Queries the progress provider for rows that match both the exercise id and the result
        // text. A null cursor counts as not stored.
        QueryData query = new QueryData(DatabaseContract.ProgressContract.info.URI);
        query.setSelection(DatabaseContract.ProgressContract.EXERCISE_ID + "=? AND " + DatabaseContract.ProgressContract.RESULT + "=?");
        query.setSelectionArgs(new String[]{exercise, result});
        try (Cursor cursor = query.executeQuery(context)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    private void waitForProgress(String exercise, int result) throws InterruptedException {
        // The result arrives as a string resource id and is resolved here, because stored compares
        // the row's result column with the text.
        String expected = drills.getString(result);
        waitFor(exercise + " stored as " + expected, () -> stored(drills, exercise, expected));
    }

    @Test
    public void theRepeatDrillShowsTheTappedPhrasesTranslationOneRowAtATime() throws Exception {
        openDrill(DrillRepeatFragment.class);
        ListView rows = drills.findViewById(R.id.repeat_list);
        waitFor("the phrases", () -> texts(rows).contains("uno"));
        // Tapping row 0 turns it into the translation "one". Tapping row 1 then turns row 0 back
        // to "uno" and shows "two", so only one row is translated at a time.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(texts(rows.getChildAt(0)).contains("one"));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(texts(rows.getChildAt(0)).contains("uno"));
        assertTrue(texts(rows.getChildAt(1)).contains("two"));
    }

    @Test
    public void theMatchDrillCountsPlayBeforeTheGroupIsMatchedAsIncorrectAndMovesOnOnceEachGroupIsMatched() throws Exception {
        DrillMatchTextFragment match = openDrill(DrillMatchTextFragment.class);
        ListView language = drills.findViewById(R.id.match_text_language_list);
        ListView translation = drills.findViewById(R.id.match_text_translation_list);
        // The first group shows three options on each side. The drill's last group, awaited below,
        // has one.
        waitFor("the options", () -> language.getChildCount() == 3 && translation.getChildCount() == 3);
        String[][] pairs = {{"seis", "six"}, {"siete", "seven"}, {"ocho", "eight"}};
        // The drop check is called directly with both option views instead of performing a drag;
        // "seis" against "seven" is a wrong pair and stays unmatched.
        match.validateDropAction((MatchDrillOptionItem) rowWithText(language, "seis"), (MatchDrillOptionItem) rowWithText(translation, "seven"));
        assertFalse("a wrong pair stays open", ((MatchDrillOptionItem) rowWithText(language, "seis")).isMatched());
        // Play while the group still has open pairs is stored as incorrect for exercise 0 of drill
        // SP102B1.
        drills.findViewById(R.id.drill_controller_play).performClick();
        waitForProgress("SP102B100", R.string.progress_answer_incorrect);

        // All three pairs of the first group are matched. The Play that follows loads the last
        // group, whose only pair is "nueve" and "nine".
        for (String[] pair : pairs) {
            match.validateDropAction((MatchDrillOptionItem) rowWithText(language, pair[0]), (MatchDrillOptionItem) rowWithText(translation, pair[1]));
        }
        drills.findViewById(R.id.drill_controller_play).performClick();
        waitFor("the last group, of one pair", () -> language.getChildCount() == 1 && rowWithText(language, "nueve") != null);
        match.validateDropAction((MatchDrillOptionItem) rowWithText(language, "nueve"), (MatchDrillOptionItem) rowWithText(translation, "nine"));
        drills.findViewById(R.id.drill_controller_play).performClick();
        // Play after the last group is matched replaces the fragment, so the container no longer
        // holds match.
        waitFor("the next drill once the group is matched", () -> current() != match);
    }

    @Test
    public void thePickImageDrillStoresAWrongPictureAsIncorrectAndMovesOnAtTheRightOne() throws Exception {
        openDrill(DrillPickImageFragment.class);
        waitFor("the phrase", () -> "rojo".equals(((TextView) drills.findViewById(R.id.pick_image_phrase)).getText().toString()));
        PhotoView right = null;
        PhotoView wrong = null;
        // Sorts the four pictures by image url. The one ending in sp102_red.png answers "rojo",
        // and the last other one seen becomes the wrong pick.
        for (int id : new int[]{R.id.pick_image_picture_1, R.id.pick_image_picture_2, R.id.pick_image_picture_3, R.id.pick_image_picture_4}) {
            PhotoView photo = drills.findViewById(id);
            if (photo.getImageUrl().endsWith("sp102_red.png")) {
                right = photo;
            } else {
                wrong = photo;
            }
        }
        assertNotNull("one of the pictures is the answer", right);
        // the drill sets the pictures' size at each layout: a few frames pass
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Window positions are collected as "x,y" strings, so four distinct entries mean no two
        // pictures share a spot. Two at the same place would shrink the set below 4.
        java.util.Set<String> places = new java.util.HashSet<>();
        for (int id : new int[]{R.id.pick_image_picture_1, R.id.pick_image_picture_2, R.id.pick_image_picture_3, R.id.pick_image_picture_4}) {
            int[] place = new int[2];
            drills.findViewById(id).getLocationInWindow(place);
            places.add(place[0] + "," + place[1]);
        }
        assertEquals("each picture in its own cell", 4, places.size());
        // A wrong picture stores exercise 0 of SP102C1 as incorrect and keeps the exercise. The
        // right one advances to "verde".
        wrong.performClick();
        waitForProgress("SP102C100", R.string.progress_answer_incorrect);
        right.performClick();
        waitFor("the next exercise", () -> "verde".equals(((TextView) drills.findViewById(R.id.pick_image_phrase)).getText().toString()));
    }

    @Test
    public void theTranslateAudioDrillShakesAtAWrongAnswerAndMovesOnWithTheRevealedOne() throws Exception {
        DrillTranslateAudioFragment listen = openDrill(DrillTranslateAudioFragment.class);
        EditText input = drills.findViewById(R.id.translate_audio_user_input);
        // "dos" is not the answer "uno", so Play starts the shake animation at once and the
        // exercise is stored as incorrect.
        input.setText("dos");
        drills.findViewById(R.id.drill_controller_play).performClick();
        assertNotNull("a wrong answer shakes the drill", listen.getView().getAnimation());
        waitForProgress("SP102G100", R.string.progress_answer_incorrect);

        // The input is cleared and the answer button reveals "uno". Play then moves on with the
        // revealed answer.
        input.setText("");
        drills.findViewById(R.id.drill_controller_answer).performClick();
        assertEquals("uno", ((TextView) drills.findViewById(R.id.translate_audio_answer)).getText().toString());
        drills.findViewById(R.id.drill_controller_play).performClick();
        // The first exercise is index 0 (SP102G100), so sequence 1 means the drill has reached its
        // second exercise.
        waitFor("the next exercise", () -> SessionDrillsData.getInstance().getCurrentExerciseSequence() == 1);
    }

    @Test
    public void thePickAnswerDrillShakesAtAWrongOptionAndShowsTheQuestionAtTheRightOne() throws Exception {
        DrillPickAnswerMandarinFragment pick = openDrill(DrillPickAnswerMandarinFragment.class);
        ListView options = drills.findViewById(R.id.pick_answer_mandarin_list);
        View question = drills.findViewById(R.id.pick_answer_mandarin_question);
        waitFor("the options", () -> rowWithText(options, "Son las dos") != null);
        View wrong = rowWithText(options, "Hay dos");
        // The position passed is the row's index among the visible children, which matches the
        // adapter position only while the list is not scrolled.
        options.performItemClick(wrong, options.indexOfChild(wrong), 0);
        assertNotNull("a wrong option shakes the drill", pick.getView().getAnimation());
        // The question stays hidden after a wrong option and shows only after the right one.
        assertTrue(question.getVisibility() != View.VISIBLE);
        View right = rowWithText(options, "Son las dos");
        options.performItemClick(right, options.indexOfChild(right), 0);
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals("¿Qué hora es?", ((TextView) question).getText().toString());
        // Play after the right option stores exercise 0 of SP102J1 as correct.
        drills.findViewById(R.id.drill_controller_play).performClick();
        waitForProgress("SP102J100", R.string.progress_answer_correct);
    }

    @Test
    public void theConversationDrillAsksToRecordThenRecordsAndPlaysTheVoiceBack() throws Exception {
        openDrill(DrillConversationFragment.class);
        waitFor("the first line", () -> texts(drills.findViewById(R.id.conversation_h1_phrase)).contains("¿Qué hora es?"));
        View record = drills.findViewById(R.id.conversation_h1_controller_record);
        // Without RECORD_AUDIO the tap starts the system permission request, checked here by its
        // action and first requested name. The record button stays enabled.
        record.performClick();
        Intent asked = shadowOf(drills).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertTrue("nothing is recorded before the permission", record.isEnabled());

        // Once the permission is granted, record disables itself while recording. Stop enables
        // play, and play disables itself while the voice plays back.
        shadowOf(drills.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertFalse("recording", record.isEnabled());
        drills.findViewById(R.id.conversation_h1_controller_stop).performClick();
        View play = drills.findViewById(R.id.conversation_h1_controller_play);
        assertTrue(play.isEnabled());
        play.performClick();
        assertFalse("playing the recording back", play.isEnabled());
    }

    @Test
    public void theVideoDrillPlaysItsVideoWithTheControllerAndPreviousOnTheFirstDrillEndsTheSession() throws Exception {
        openDrill(DrillVideoFragment.class);
        drills.findViewById(R.id.drill_controller_play).performClick();
        VideoPlayerActivity player = openStarted(drills, VideoPlayerActivity.class);
        android.widget.VideoView video = player.findViewById(R.id.video_player);
        // The video uri ends in the session's content path, so the video is streamed rather than
        // read from the app.
        assertTrue("streamed from the server", shadowOf(video).getVideoURIString().endsWith("content/SP102/sp102_video.mp4"));
        // Robolectric does not prepare media on its own, so the test calls the registered
        // onPrepared listener itself with a new MediaPlayer. Playback starts there.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue("it plays once ready", video.isPlaying());
        // A touch at (10, 10) is sent to the video before the pause button is used.
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.findViewById(R.id.video_controller_pause).performClick();
        assertFalse("the controller pauses it", video.isPlaying());
        // The same pause button toggles: the first tap pauses and the second plays again.
        player.findViewById(R.id.video_controller_pause).performClick();
        assertTrue("and plays it again", video.isPlaying());
        player.findViewById(R.id.video_controller_done).performClick();
        assertTrue(player.isFinishing());

        // The video drill is the session's first, so Previous has no drill to go back to and
        // finishes the activity.
        drills.findViewById(R.id.drill_controller_previous).performClick();
        waitFor("the session to end", () -> drills.isFinishing());
    }

    @Test
    public void theDialogueDrillLoadsItsSpeakersAndPlaysItsLinesInTheChosenLanguages() throws Exception {
        com.lansalio.fluenz.fragment.DrillDialogueFragment dialogue = openDrill(com.lansalio.fluenz.fragment.DrillDialogueFragment.class);
        // Waits both for the fragment to report that it is fully loaded and for the loader to
        // hide, before the mix option is tapped.
        waitFor("the speakers' pictures", () -> dialogue.isFullyLoaded()
                && drills.findViewById(R.id.drill_controller_loader).getVisibility() != View.VISIBLE);
        // After mix, the first line must show both the Spanish "¿Qué hora es?" and the English
        // "What time is it?".
        drills.findViewById(R.id.conversation_menu_mix).performClick();
        waitFor("the first line", () -> drills.findViewById(R.id.conversation_dialogue).isShown()
                && texts(drills.findViewById(R.id.conversation_dialogue)).contains("¿Qué hora es?")
                && texts(drills.findViewById(R.id.conversation_dialogue)).contains("What time is it?"));
        View first = drills.findViewById(R.id.conversation_dialogue_speaker_avatar1);
        assertTrue("its speaker shows", first.isShown() && first.getWidth() > 0);
        // Play is awaited until it is enabled before the tap that moves to the next line.
        waitFor("the line heard", () -> drills.findViewById(R.id.drill_controller_play).isEnabled());
        drills.findViewById(R.id.drill_controller_play).performClick();
        // The next line shows the second speaker's avatar and hides the first.
        assertTrue("the next line is the other speaker's", drills.findViewById(R.id.conversation_dialogue_speaker_avatar2).isShown() && !first.isShown());
    }
}
