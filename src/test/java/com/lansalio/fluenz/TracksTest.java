/*
 * Robolectric tests of the audio section that walk from the sidebar to the track types of Spanish
 * level 1, download a type from the course server, and then check the stored chapters, deletion,
 * download errors, playback with its notification, and the rebuilding of the player screen.
 * openSpanish1Tracks and download hold the shared clicks and waits, and one separate test unpacks
 * a small zip with nested folders straight through the zip utility.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TracksTest extends ServerTest {

    /** The audio entry of the sidebar, then Spanish, then its level 1: the track types of that level. */
    private RecyclerView openSpanish1Tracks(MenuActivity menu) throws Exception {
        // Each step waits for the list it opened to show rows before clicking into it.
        menu.findViewById(R.id.sidebar_audio).performClick();
        waitFor("the languages", () -> menu.findViewById(R.id.tracks_languages) != null
                && rowWithText(menu.findViewById(R.id.tracks_languages), "Spanish") != null);
        RecyclerView languages = menu.findViewById(R.id.tracks_languages);
        rowWithText(languages, "Spanish").performClick();
        waitFor("the levels", () -> {
            // Levels appear inside the language list after Spanish is tapped, so they are searched
            // for within that list.
            RecyclerView levels = languages.findViewById(R.id.level_list);
            return levels != null && levels.getChildCount() > 0;
        });
        RecyclerView levels = languages.findViewById(R.id.level_list);
        levels.getChildAt(0).performClick();
        waitFor("the track types", () -> menu.findViewById(R.id.tracks_types) != null
                && ((RecyclerView) menu.findViewById(R.id.tracks_types)).getChildCount() == 2);
        return menu.findViewById(R.id.tracks_types);
    }

    private void download(RecyclerView types, String type) throws Exception {
        // The download first raises a warning; the test goes on with its negative button, which
        // here lets the download start.
        rowWithText(types, type).findViewById(R.id.track_download_button).performClick();
        waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The download is done when the row's status reads the installed text, compared against
        // the string resource.
        waitFor("the installed tracks", () -> ((TextView) rowWithText(types, type).findViewById(R.id.track_download_status))
                .getText().toString().equals(types.getContext().getString(R.string.tracks_status_installed)));
    }

    @Test
    public void theAudioEntryListsTheLanguagesLevelsAndTrackTypes() throws Exception {
        RecyclerView types = openSpanish1Tracks(logInToMainMenu());
        String shown = texts(types);
        assertTrue(shown, shown.contains("Pronunciation") && shown.contains("Comprehension"));
    }

    @Test
    public void aTrackTypeDownloadsAndItsChaptersAreStored() throws Exception {
        MenuActivity menu = logInToMainMenu();
        RecyclerView types = openSpanish1Tracks(menu);
        download(types, "Pronunciation");
        // chapters from the file names' last word, "intro" as 0
        assertEquals(java.util.Arrays.asList(0, 1, 2), com.lansalio.fluenz.persistence.queries.AudioTrackQueries.getTracks("SP1t1")
                .blockingFirst().stream().map(t -> t.getOrdinal()).sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void anArchiveUnpacksItsFoldersInsideTheTarget() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File zip = new java.io.File(context.getFilesDir(), "nested.zip");
        // The archive holds an empty directory entry a/ and a file b/c/d.mp3 whose folders have no
        // entries of their own.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("a/"));
            out.putNextEntry(new java.util.zip.ZipEntry("b/c/d.mp3"));
            // One byte of content makes the file entry non-empty.
            out.write(1);
        }
        assertTrue(com.lansalio.android.commons.ZipUtil.unpackZip(context, null, "nested.zip", true, false));
        // Both the listed folder and the folders implied by the file path must exist under the
        // files directory after unpacking.
        assertTrue(new java.io.File(context.getFilesDir(), "a").isDirectory());
        assertTrue(new java.io.File(context.getFilesDir(), "b/c/d.mp3").isFile());
    }

    @Test
    public void aFailedDownloadShowsTheErrorStateWithRetryAndClear() throws Exception {
        MenuActivity menu = logInToMainMenu();
        RecyclerView types = openSpanish1Tracks(menu);
        // Stopping the server after the types are shown makes the Comprehension download fail.
        server.stop();
        rowWithText(types, "Comprehension").findViewById(R.id.track_download_button).performClick();
        waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String error = menu.getString(R.string.tracks_status_error);
        waitFor("the error state", () -> ((TextView) rowWithText(types, "Comprehension").findViewById(R.id.track_download_status))
                .getText().toString().equals(error));
        // The warning is kept so the wait can spot the error dialog that a second tap opens.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        rowWithText(types, "Comprehension").findViewById(R.id.track_download_button).performClick();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the error dialog the positive button clears and the neutral one retries; clearing
        // returns the row to its download status.
        assertEquals(menu.getString(R.string.tracks_dialog_error_clear), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(menu.getString(R.string.tracks_dialog_error_retry), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the track cleared", () -> ((TextView) rowWithText(types, "Comprehension").findViewById(R.id.track_download_status))
                .getText().toString().equals(menu.getString(R.string.tracks_status_download)));
    }

    @Test
    public void deleteModeRemovesADownloadedTypesFilesAndRows() throws Exception {
        MenuActivity menu = logInToMainMenu();
        RecyclerView types = openSpanish1Tracks(menu);
        download(types, "Pronunciation");
        // The tracks are read before deletion so that a file path is still known to check
        // afterwards.
        java.util.List<com.lansalio.fluenz.domain.AudioTrack> tracks =
                com.lansalio.fluenz.persistence.queries.AudioTrackQueries.getTracks("SP1t1").blockingFirst();
        menu.findViewById(R.id.track_delete_mode).performClick();
        waitFor("the delete button", () -> rowWithText(types, "Pronunciation").findViewById(R.id.track_delete_button).getVisibility() == View.VISIBLE);
        rowWithText(types, "Pronunciation").findViewById(R.id.track_delete_button).performClick();
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        (question.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals(menu.getString(R.string.tracks_delete_confirm_yes))
                ? question.getButton(AlertDialog.BUTTON_NEGATIVE) : question.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        // rows first, then files
        waitFor("the tracks removed", () -> com.lansalio.fluenz.persistence.queries.AudioTrackQueries.getTracks("SP1t1").blockingFirst().isEmpty()
                && !new java.io.File(tracks.get(0).getPath()).exists());
    }

    /** The device decodes the tracks: each plays for a minute. */
    private static void decodable(java.util.List<com.lansalio.fluenz.domain.AudioTrack> tracks) {
        // ShadowMediaPlayer looks media up by data source, so each stored path is registered with
        // a length of 60000 ms and no preparation delay.
        for (com.lansalio.fluenz.domain.AudioTrack track : tracks) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(track.getPath()),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void aChapterPlaysMovesOnAtItsEndAndTheNotificationsNextActionReachesThePlayer() throws Exception {
        // the user lets the app post notifications
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MenuActivity menu = logInToMainMenu();
        RecyclerView types = openSpanish1Tracks(menu);
        download(types, "Pronunciation");
        // Registered after the download, since the paths come from the rows it stored.
        decodable(com.lansalio.fluenz.persistence.queries.AudioTrackQueries.getTracks("SP1t1").blockingFirst());
        rowWithText(types, "Pronunciation").performClick();
        // Five rows: the two types plus the three chapters of Pronunciation shown under it.
        waitFor("the chapters", () -> types.getChildCount() == 5);
        rowWithText(types, "Pronunciation intro").findViewById(R.id.track_subitem_play_button).performClick();
        waitFor("the player", () -> menu.findViewById(R.id.tracks_seeks_bar) != null);
        AudioTrackPlayer player = DApplication.getInstance().getTracksPlayer();
        waitFor("the intro playing", () -> player.getPlayer().isPlaying());
        // Playback starts at the intro, ordinal 0.
        assertEquals(Integer.valueOf(0), player.getCurrentTrack().getOrdinal());

        // Firing the completion listener ends the intro as if it had played out; the player must
        // move to ordinal 1 and keep playing.
        shadowOf(player.getPlayer()).invokeCompletionListener();
        waitFor("the next chapter at the end of the intro", () -> player.getCurrentTrack().getOrdinal() == 1 && player.getPlayer().isPlaying());

        // the user leaves the app while the chapter plays: the notification shows
        controllerOf(menu).pause().stop();
        android.app.NotificationManager notifications = (android.app.NotificationManager) DApplication.getInstance()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        android.app.Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification must carry a content intent for when it is tapped.
        assertTrue(notification.contentIntent != null);
        // The third action is sent; from chapter 1 it must bring the player to chapter 2.
        notification.actions[2].actionIntent.send();
        waitFor("chapter 2 by the notification", () -> player.getCurrentTrack().getOrdinal() == 2);
        // Back in the foreground, the screen's previous button takes chapter 2 back to chapter 1.
        controllerOf(menu).start().resume();

        menu.findViewById(R.id.tracks_previous_button).performClick();
        waitFor("chapter 1 again", () -> player.getCurrentTrack().getOrdinal() == 1);
    }

    @Test
    public void thePlayerShowsItsChapterAgainWhenTheSystemRebuildsTheScreen() throws Exception {
        MenuActivity menu = logInToMainMenu();
        RecyclerView types = openSpanish1Tracks(menu);
        download(types, "Pronunciation");
        rowWithText(types, "Pronunciation").performClick();
        waitFor("the chapters", () -> rowWithText(types, "Pronunciation intro") != null);
        rowWithText(types, "Pronunciation intro").findViewById(R.id.track_subitem_play_button).performClick();
        waitFor("the player", () -> menu.findViewById(R.id.tracks_seeks_bar) != null);
        // The texts of the main container while the player shows are the reference that the
        // rebuilt screen must match.
        String shown = texts(menu.findViewById(R.id.main_container));
        android.os.Bundle saved = new android.os.Bundle();
        // The same lifecycle steps run as when the system ends the activity, then a new one is
        // built from the same intent and saved bundle.
        controllerOf(menu).pause().saveInstanceState(saved).stop().destroy();
        MenuActivity rebuilt = org.robolectric.Robolectric.buildActivity(MenuActivity.class, menu.getIntent()).setup(saved).get();
        // The player's title view appearing marks the rebuilt screen as back at the player.
        waitFor("the player again", () -> rebuilt.findViewById(R.id.tracks_title_playing) != null);
        assertEquals(shown, texts(rebuilt.findViewById(R.id.main_container)));
    }
}
