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
}
