/*
 * Test helpers shared by the runnable start and the test classes. startSite runs the local news
 * site on a data file and publishes its address through the process-wide news.site property. await
 * drives Robolectric's main looper in 10 ms steps until a condition holds. screen and rows read
 * what MainActivity currently shows, so tests can poll for it.
 */
package com.bravira.barcelonatransfer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravira.barcelonatransfer.activity.MainActivity;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newssite.NewsSiteServer;

/** What the start and the tests share: the news site's replacement, and waiting for the app. */
public final class AppRun {

    public static final Path SAMPLE_NEWS = Paths.get("stubs/test/java/newssite/sample-news.tsv");

    private AppRun() {
    }

    /** Starts the replacement with dataFile and points the app's news.site setting at it. */
    public static NewsSiteServer startSite(Path dataFile) throws IOException {
        NewsSiteServer site = new NewsSiteServer(dataFile, 0);
        System.setProperty("news.site", site.address());
        return site;
    }

    /** Runs the main looper until done holds; fails after about 10 s. */
    public static void await(BooleanSupplier done) {
        // Each of up to 1000 rounds advances the looper clock 10 ms and then sleeps 10 ms of real
        // time, giving other threads a chance to post results. The 1000 × 10 ms of sleep is the
        // roughly 10 s limit.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The screen that the main screen's container shows. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown list's rows, or -1 while it has no adapter. */
    public static int rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lvbreaking);
        // Returning -1 lets callers tell a list that is not bound yet from one bound to zero rows.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
