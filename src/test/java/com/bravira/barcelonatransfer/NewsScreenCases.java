/*
 * Shared Robolectric cases for one news list screen; subclasses supply the header entry, fragment
 * class, title and feed path. Two local servers stand in for the news site: the sample site, and a
 * JDK HttpServer that returns fixed odd pages or errors and records each query so tests can count
 * requests. Each test launches MainActivity, opens the screen and waits for its 12 rows. It then
 * points news.site at one server and drives loads through the logo, the pull-down, the end of the
 * list and row taps, checking rows, dialogs and the ad holder.
 */
package com.bravira.barcelonatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.barcelonatransfer.activity.AdmobManager;
import com.bravira.barcelonatransfer.activity.MainActivity;
import com.bravira.barcelonatransfer.dialog.CheckInternet;
import com.bravira.barcelonatransfer.fragment.DetailFragment;
import com.bravira.barcelonatransfer.utils.LoadMoreListView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import newssite.NewsSiteServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of one news screen, opened from MainActivity, against the news site's replacement
 * serving the sample: a first page of 12 rows (two day headings, 10 headlines), a second of 2.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsScreenCases {

    private static NewsSiteServer site;
    /**
     * Answers 500; under /empty a page with no newsfeed, under /odd ODD and then UNTIMED, under
     * /untimed UNTIMED. Keeps each request's query.
     */
    private static HttpServer broken;
    private static String brokenSite;
    /**
     * A copy-on-write list, because the server's handler adds to it on its own thread while tests
     * read it on theirs.
     */
    private static final List<String> brokenQueries = new CopyOnWriteArrayList<>();
    /** A feed with no heading: a headline with no source, a block with no link. */
    private static final String ODD = "<div class=\"newsfeed\"><div class=\"hl__inner\"><a class=\"hll\" href=\"https://odd.example/1\">One</a>"
            + "<span class=\"time\" data-time=\"1765800000\"></span></div><div class=\"hl__inner\"><span class=\"src src-part\">Linkless</span>"
            + "<span class=\"time\" data-time=\"1765790000\"></span></div></div>";
    /** A feed with no time: a headline with neither source nor time. */
    private static final String UNTIMED = "<div class=\"newsfeed\"><div class=\"hl__inner\"><a class=\"hll\" href=\"https://odd.example/2\">Two</a></div></div>";

    private final int entry;
    private final Class<?> screenClass;
    private final String title;
    /**
     * This screen's sample rows in file order. Tests read column 1 as the cursor a load-more query
     * sends, column 2 as source, column 3 as headline and column 4 as link.
     */
    private final List<String[]> feed;
    private MainActivity activity;

    protected NewsScreenCases(int entry, Class<?> screenClass, String title, String feedPath) throws Exception {
        this.entry = entry;
        this.screenClass = screenClass;
        this.title = title;
        feed = Files.readAllLines(AppRun.SAMPLE_NEWS).stream().map(line -> line.split("\t"))
                .filter(h -> h[0].equals(feedPath)).collect(Collectors.toList());
    }

    @BeforeClass
    public static void startSites() throws Exception {
        site = AppRun.startSite(AppRun.SAMPLE_NEWS);
        // Bound to the loopback address with port 0, so the system picks a free port, which is
        // read back below for brokenSite.
        broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            brokenQueries.add(query);
            // && binds tighter than ||. /untimed always gets UNTIMED; /odd gets UNTIMED for a
            // load-more query carrying &d= and ODD otherwise; every other path gets no feed.
            String feed = path.startsWith("/untimed/") || path.startsWith("/odd/") && query.contains("&d=") ? UNTIMED
                    : path.startsWith("/odd/") ? ODD : "";
            byte[] body = ("<html><body>" + feed + "</body></html>").getBytes();
            // Answers 200 for /empty's feedless page and for any page with a feed, and 500 for
            // everything else, such as the bare brokenSite root.
            exchange.sendResponseHeaders(path.startsWith("/empty/") || !feed.isEmpty() ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        brokenSite = "http://127.0.0.1:" + broken.getAddress().getPort();
    }

    @AfterClass
    public static void stopSites() {
        site.stop();
        broken.stop(0);
    }

    @Before
    public void openScreen() {
        System.setProperty("news.site", site.address());
        // Cleared so each test counts only its own requests to the broken server.
        brokenQueries.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app always opens on Transfer News, so that list is awaited before the entry is
        // tapped, even when this screen is Transfer News itself.
        AppRun.await(() -> AppRun.rows(activity) == 12);
        activity.findViewById(entry).performClick();
        awaitList(12);
    }

    @After
    public void allowAds() {
        // Restored after each test because the ad holder is a process-wide singleton and one test
        // turns ads off.
        AdmobManager.getInstance().allowShowQCFull = true;
    }

    @Test
    public void firstLoadAndLogoTapListHeadingsAndHeadlines() {
        assertEquals(title, ((TextView) view(R.id.tvTitleBar)).getText().toString());
        assertRow(0, "Tuesday 15 December", null, null);
        assertRow(1, feed.get(0)[3], feed.get(0)[2], "20:00");
        assertRow(7, "Monday 14 December", null, null);
        assertRow(11, feed.get(9)[3], feed.get(9)[2], "14:03");

        // the logo tap reloads the first page in place of the appended one, with a new progress dialog
        scrollToEnd();
        awaitList(14);
        // Keeps the load-more's dialog so the check below can show that the reload opened a
        // different one.
        Dialog progress = ShadowDialog.getLatestDialog();
        view(R.id.imgMainApp).performClick();
        awaitList(12);
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void emptyPageAndFailedLoadShowNoData() {
        System.setProperty("news.site", brokenSite);
        view(R.id.imgMainApp).performClick();
        // The bare broken site answers 500, so the load fails.
        awaitNoData();
        assertEquals(0, list().getAdapter().getCount());

        System.setProperty("news.site", site.address());
        view(R.id.imgMainApp).performClick();
        awaitList(12);
        // /empty answers 200 with no newsfeed, which also ends in the no-data text.
        System.setProperty("news.site", brokenSite + "/empty");
        view(R.id.imgMainApp).performClick();
        awaitNoData();

        // a new screen whose load failed has no cursor: scrolling to the end asks for nothing
        System.setProperty("news.site", brokenSite);
        activity.findViewById(entry).performClick();
        // Three requests so far: the failed load, the empty page and this new screen's own first
        // load. The sample reload in between went to the other server.
        AppRun.await(() -> brokenQueries.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        loadMore();
        // The toast shown when there is nothing more to load.
        assertEquals("All information downloaded.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Still 3, so the load-more sent no request.
        assertEquals(3, brokenQueries.size());
    }

    @Test
    public void pagesMissingPartsListWhatTheyHave() {
        // the block with no link is left out; a missing source or time shows empty
        System.setProperty("news.site", brokenSite + "/odd");
        view(R.id.imgMainApp).performClick();
        awaitList(1);
        assertRow(0, "One", "", "12:00");
        // the next page has no heading to compare with and no time, so it is the last
        loadMore();
        // The second request carries &d=, so the server answers UNTIMED.
        awaitList(2);
        assertRow(1, "Two", "", "");
        loadMore();
        assertEquals("All information downloaded.", ShadowToast.getTextOfLatestToast());

        System.setProperty("news.site", brokenSite + "/untimed");
        SwipeRefreshLayout swipe = pullDown();
        AppRun.await(() -> !swipe.isRefreshing());
        awaitList(1);
        view(R.id.imgMainApp).performClick();
        // Four requests: the /odd load, its one load-more, the refresh and this logo tap; the last
        // load-more sent nothing.
        AppRun.await(() -> brokenQueries.size() == 4);
        awaitList(1);
    }

    @Test
    public void swipeRefreshReplacesRowsAndStopsSpinner() {
        scrollToEnd();
        awaitList(14);
        SwipeRefreshLayout swipe = pullDown();
        AppRun.await(() -> !swipe.isRefreshing());
        // The refresh drops the appended page and returns to the first 12 rows.
        assertEquals(12, list().getAdapter().getCount());

        System.setProperty("news.site", brokenSite);
        pullDown();
        awaitNoData();
        // A failed refresh still stops the spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void loadMoreAppendsOlderPageWithoutRepeatedHeading() {
        scrollToEnd();
        awaitList(14);
        // the second page opens with the heading "Monday 14 December" again: it is skipped
        assertRow(12, feed.get(10)[3], feed.get(10)[2], "12:10");
        assertRow(13, feed.get(11)[3], feed.get(11)[2], "10:17");

        // the cursor is now the last headline's time; a page with no newsfeed, or a failed one,
        // keeps the rows, and the end of the list asks again
        for (String path : new String[] {"/empty", ""}) {
            System.setProperty("news.site", brokenSite + path);
            // Scrolls each round until two more requests reach the broken server. Two requests
            // show that the end of the list asks again after a feedless or failed page.
            int asked = brokenQueries.size() + 2;
            AppRun.await(() -> {
                scrollToEnd();
                return brokenQueries.size() == asked;
            });
        }
        // Query 3, the second request against the failing root, still carries the last headline's
        // column 1 as its cursor.
        assertEquals("type=ln&d=" + feed.get(11)[1], brokenQueries.get(3));
        assertEquals(14, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void tapHeadlineShowsAdThenDetailAndBackReturns() {
        AdmobManager ads = AdmobManager.getInstance();
        // Kept so the test can show that tapping a headline swaps in a newly loaded ad.
        Object ad = ads.mInterstitialAd;
        // Row 0 is a heading, so tapping it leaves the list on screen.
        tapRow(0);
        assertTrue(screenClass.isInstance(AppRun.screen(activity)));

        tapRow(1);
        assertNotSame(ad, ads.mInterstitialAd);
        // The detail loads the tapped headline's link column.
        assertEquals(feed.get(0)[4], shadowOf(detail()).getLastLoadedUrl());

        activity.onBackPressed();
        // Back pops the detail, and the list screen returns with its 12 rows.
        awaitList(12);
    }

    @Test
    public void detailOpensAtOnceWithoutAd() {
        AdmobManager ads = AdmobManager.getInstance();
        Object ad = ads.mInterstitialAd;
        // With ads off, the detail opens at once and the held ad stays unused.
        ads.allowShowQCFull = false;
        tapRow(2);
        assertSame(ad, ads.mInterstitialAd);
        assertEquals(feed.get(1)[4], shadowOf(detail()).getLastLoadedUrl());

        activity.onBackPressed();
        awaitList(12);
        ads.allowShowQCFull = true;
        // With ads on but none loaded, the detail also opens directly and no ad appears
        // afterwards.
        ads.mInterstitialAd = null;
        tapRow(3);
        assertNull(ads.mInterstitialAd);
        assertEquals(feed.get(2)[4], shadowOf(detail()).getLastLoadedUrl());
    }

    @Test
    public void noConnectionShowsCheckInternetForEachLoad() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes SmartNetworkUtility report not connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The three ways a screen loads: logo tap, pull-down and reaching the end of the list.
        Runnable[] loads = {
                () -> view(R.id.imgMainApp).performClick(),
                this::pullDown,
                this::scrollToEnd,
        };
        for (Runnable load : loads) {
            Dialog before = ShadowDialog.getLatestDialog();
            load.run();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each load opens its own CheckInternet dialog, and OK closes it.
            assertNotSame(before, dialog);
            assertTrue(dialog instanceof CheckInternet && dialog.isShowing());
            dialog.findViewById(R.id.tvok).performClick();
            assertFalse(dialog.isShowing());
        }
        // No load went out, so the rows stay and the spinner is stopped.
        assertEquals(12, list().getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) view(R.id.activity_main_swipe_refresh_layout)).isRefreshing());

        // back online, the end of the list asks for the next page
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Scrolls each round until the appended page brings the count to 14.
        AppRun.await(() -> {
            scrollToEnd();
            return list().getAdapter().getCount() == 14;
        });
    }

    private View view(int id) {
        // Looks up ids inside the current screen's fragment view, so they resolve in whichever
        // list is shown.
        return AppRun.screen(activity).requireView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.lvbreaking);
    }

    /** Waits until this screen shows n rows and the progress dialog is gone. */
    private void awaitList(int n) {
        // Checking the fragment class first keeps a previous screen's list from satisfying the
        // wait.
        AppRun.await(() -> screenClass.isInstance(AppRun.screen(activity)) && AppRun.screen(activity).getView() != null
                && list().getAdapter() != null && list().getAdapter().getCount() == n
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, view(R.id.tvdata).getVisibility());
    }

    /** Waits until this screen shows the "no data" text in place of the list. */
    private void awaitNoData() {
        AppRun.await(() -> view(R.id.tvdata).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, list().getVisibility());
    }

    /** The swipe-refresh gesture: the spinner shows and the layout's listener is called. */
    private SwipeRefreshLayout pullDown() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.activity_main_swipe_refresh_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }

    /** What scrolling to the end does, for lists whose rows all fit on screen. */
    private void loadMore() {
        ((LoadMoreListView.OnLoadMoreListener) ReflectionHelpers.getField(list(), "onLoadMoreListener")).onLoadMore();
    }

    private void scrollToEnd() {
        // Selecting the last row moves the list to its end, where LoadMoreListView's scroll check
        // asks for more.
        list().setSelection(list().getCount() - 1);
    }

    private void tapRow(int position) {
        // Passes null as the row view, so the item-click handling must work from the position
        // alone.
        list().performItemClick(null, position, position);
        // Runs the posted work the tap started, such as the fragment transaction, before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView detail() {
        assertTrue(AppRun.screen(activity) instanceof DetailFragment);
        // DetailFragment's whole view is the WebView.
        return (WebView) AppRun.screen(activity).requireView();
    }

    /** A heading row (source null) shows its text in bold alone; a headline row its text, source and time. */
    private void assertRow(int position, String text, String source, String time) {
        View row = list().getAdapter().getView(position, null, list());
        TextView content = row.findViewById(R.id.tvContent);
        assertEquals(text, content.getText().toString());
        Typeface typeface = content.getTypeface();
        // Bold is checked against being a heading both ways: a headline row must not be bold, and
        // a null typeface counts as not bold.
        assertEquals(source == null, typeface != null && typeface.getStyle() == Typeface.BOLD);
        assertEquals(source == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.layoutInfo).getVisibility());
        if (source != null) {
            assertEquals(source, ((TextView) row.findViewById(R.id.tvSource)).getText().toString());
            assertEquals(time, ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        }
    }
}
