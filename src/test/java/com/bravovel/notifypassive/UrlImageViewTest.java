package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bravovel.notifypassive.utils.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UrlImageView with images decoded as a device decodes them: Robolectric's native graphics, which
 * runs in a sandbox of its own, so the content comes from a file and not from the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlImageViewTest {

    @Test
    public void contentThatIsNoImageIsAFailedLoadNotACrashOfTheLoadingThread() throws Exception {
        File content = File.createTempFile("banner", ".txt");
        content.deleteOnExit();
        Files.write(content.toPath(), "no image".getBytes("UTF-8"));
        UrlImageView image = new UrlImageView(RuntimeEnvironment.getApplication());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            image.setImageDrawable(content.toURI().toString());
            // Until the loading thread crashes or hands its result to the main thread
            for (int wait = 0; wait < 500 && crashes.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
                Thread.sleep(20);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        assertEquals(Collections.emptyList(), crashes);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, image.getChildAt(0).getVisibility());
    }
}
