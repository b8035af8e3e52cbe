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

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The audio entry of the sidebar, then Spanish, then its level 1: the track types of that level. */
    private RecyclerView openSpanish1Tracks(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.sidebar_audio).performClick();
        waitFor("the languages", () -> menu.findViewById(R.id.tracks_languages) != null
                && rowWithText(menu.findViewById(R.id.tracks_languages), "Spanish") != null);
        RecyclerView languages = menu.findViewById(R.id.tracks_languages);
        rowWithText(languages, "Spanish").performClick();
        waitFor("the levels", () -> {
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
        rowWithText(types, type).findViewById(R.id.track_download_button).performClick();
        waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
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
        assertEquals(3, com.lansalio.fluenz.persistence.queries.AudioTrackQueries.getTracks("SP1t1").blockingFirst().size());
    }
}
