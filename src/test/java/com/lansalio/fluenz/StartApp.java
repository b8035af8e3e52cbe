/*
 * Launches the login activity against the course server replacement inherited from ServerTest,
 * waits until the splash fragment is gone or hidden, and runs a second of frames. It then reads
 * the text of the whole decor view and draws that view into a PNG.
 */
package com.lansalio.fluenz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lansalio.fluenz.activity.LoginActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the course server replacement, then the launcher activity; once the
 * screen settles it prints the text that the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("Course server replacement at " + server.url());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second lookup only runs when the first found a splash fragment, so a null never
        // reaches isVisible.
        waitFor("the first screen after the splash", () -> activity.getFragmentManager().findFragmentByTag(LoginActivity.SPLASH_SCREEN) == null
                || !activity.getFragmentManager().findFragmentByTag(LoginActivity.SPLASH_SCREEN).isVisible());
        // frames run for a second, so that the screens' fade-in animators reach their end
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Paused again, frames stop advancing, so the drawn screen matches the settled state.
        ShadowChoreographer.setPaused(true);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen text: " + texts(screen).trim().replaceAll("\\s+", " "));
        // NATIVE graphics mode lets draw() paint real pixels; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path needs an existing target folder under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: target/screen.png");
    }
}
