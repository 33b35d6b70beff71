/*
 * Robolectric tests of the main screen against the sample news site: which list opens first,
 * switching lists through the header entries, and the Privacy Policy dialog's page, progress
 * dialog, site link and close button. One site serves the whole class. Each test launches a fresh
 * activity and first waits for the 12 sample rows, so no later step races the first load.
 */
package com.bravira.barcelonatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravira.barcelonatransfer.activity.MainActivity;
import com.bravira.barcelonatransfer.dialog.PrivateDialog;
import com.bravira.barcelonatransfer.fragment.BreakingNewsFragment;
import com.bravira.barcelonatransfer.fragment.TransferNewsFragment;
import com.bravira.barcelonatransfer.model.BreakingNew;

import newssite.NewsSiteServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static NewsSiteServer site;
    private MainActivity activity;

    @BeforeClass
    public static void startSite() throws Exception {
        site = AppRun.startSite(AppRun.SAMPLE_NEWS);
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void launch() {
        // Set again before each launch because the property is process-wide and other test classes
        // point it elsewhere.
        System.setProperty("news.site", site.address());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensOnTransferNewsAndLoadsIt() {
        // Row 0 is a day heading, so the first headline is row 1.
        AppRun.await(() -> AppRun.rows(activity) == 12);
        // Checks the screen after the rows, since a row count alone does not tell which list is
        // shown.
        assertTrue(AppRun.screen(activity) instanceof TransferNewsFragment);
        assertEquals("Barcelona weigh January move for Brazilian winger", row(1).getContent());
    }

    @Test
    public void entriesSwitchBetweenTheLists() {
        AppRun.await(() -> AppRun.rows(activity) == 12);
        activity.findViewById(R.id.tvBreaking).performClick();
        // Both conditions are needed: the outgoing list can still report 12 rows until the
        // replacement commits.
        AppRun.await(() -> AppRun.screen(activity) instanceof BreakingNewsFragment && AppRun.rows(activity) == 12);
        assertEquals("BREAKING NEWS", ((TextView) activity.findViewById(R.id.tvTitleBar)).getText().toString());
        assertEquals("Barcelona beat Valencia 3-1 to go top of La Liga", row(1).getContent());

        activity.findViewById(R.id.tvTransfer).performClick();
        AppRun.await(() -> AppRun.screen(activity) instanceof TransferNewsFragment && AppRun.rows(activity) == 12);
        assertEquals("TRANSFER NEWS", ((TextView) activity.findViewById(R.id.tvTitleBar)).getText().toString());
    }

    @Test
    public void privacyPolicyShowsPolicyOpensSiteAndCloses() {
        AppRun.await(() -> AppRun.rows(activity) == 12);
        activity.findViewById(R.id.tvPrivacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivateDialog && dialog.isShowing());
        WebView policy = dialog.findViewById(R.id.wvPrivate);
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("<strong>Privacy Policy</strong>"));

        // the page's load shows the shared progress dialog until it has finished
        shadowOf(policy).getWebViewClient().onPageStarted(policy, "about:blank", null);
        // The latest dialog is now the progress dialog that the page-start callback opened over
        // the policy dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(policy).getWebViewClient().onPageFinished(policy, "about:blank");
        assertFalse(progress.isShowing());

        dialog.findViewById(R.id.tv_content_website).performClick();
        // The site link leaves the app through an ACTION_VIEW intent, which Robolectric records
        // instead of starting.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://privacy-policy.example/", browser.getDataString());

        dialog.findViewById(R.id.tvok).performClick();
        // Runs the pending main-looper work so the close takes effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads the item straight from the adapter, without building its row view.
     */
    private BreakingNew row(int position) {
        return (BreakingNew) ((ListView) activity.findViewById(R.id.lvbreaking)).getAdapter().getItem(position);
    }
}
