/*
 * A runnable demonstration rather than a check. It starts the news site on the sample, or on the
 * file named by news.data, then launches MainActivity. It waits for either rows or the no-data
 * text, then prints the title, any no-data message and each row. Nothing is asserted beyond
 * await's time limit, and the finally block stops the site even when the wait fails.
 */
package com.bravira.barcelonatransfer;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravira.barcelonatransfer.activity.MainActivity;

import java.nio.file.Paths;

import newssite.NewsSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, against the news site's replacement on this
 * machine serving the sample (or the file that -Dnews.data names), and prints what the first
 * screen shows. Run: mvn -q test -Dtest=NewsAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAppStart {

    @Test
    public void start() throws Exception {
        NewsSiteServer site = AppRun.startSite(Paths.get(System.getProperty("news.data", AppRun.SAMPLE_NEWS.toString())));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView noData = activity.findViewById(R.id.tvdata);
            // Either outcome ends the wait, so a data file that yields no rows still prints
            // instead of timing out.
            AppRun.await(() -> AppRun.rows(activity) > 0 || noData.getVisibility() == View.VISIBLE);
            System.out.println(((TextView) activity.findViewById(R.id.tvTitleBar)).getText());
            if (noData.getVisibility() == View.VISIBLE) {
                System.out.println(noData.getText());
            }
            ListView list = activity.findViewById(R.id.lvbreaking);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Builds each row's view fresh through the adapter, so rows scrolled off screen
                // print as well.
                View row = list.getAdapter().getView(i, null, list);
                String content = ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
                // The info area is visible only on headline rows; headings print between dashes.
                if (row.findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
                    System.out.println("  " + ((TextView) row.findViewById(R.id.tvTime)).getText() + "  " + content
                            + " (" + ((TextView) row.findViewById(R.id.tvSource)).getText() + ")");
                } else {
                    System.out.println("-- " + content + " --");
                }
            }
        } finally {
            site.stop();
        }
    }
}
