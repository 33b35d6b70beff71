/*
 * Fetches a football transfer-news page over HTTP, parses its first news feed with Jsoup into
 * BreakingNew rows and shows them in a LoadMoreListView with pull-to-refresh. The rows mix
 * time-slot headings, which carry only text, with headlines, which carry text, link, source and a
 * data-time value. initDataListView and refreshListView clear the shared lists and build a new
 * adapter, while loadmoreListView appends the next page through addToList and updateList on the
 * adapter those loads created. The data-time of the last span.time on each parsed page is kept in
 * datatime and sent as the d= query value for the next page. Tapping a row puts its link in the
 * static datasend, then either shows a full-screen ad or asks MainActivity to open the detail
 * screen.
 */
package com.bravira.barcelonatransfer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.barcelonatransfer.R;
import com.bravira.barcelonatransfer.activity.AdmobManager;
import com.bravira.barcelonatransfer.activity.MainActivity;
import com.bravira.barcelonatransfer.adapter.TransferAdapter;
import com.bravira.barcelonatransfer.dialog.CheckInternet;
import com.bravira.barcelonatransfer.model.BreakingNew;
import com.bravira.barcelonatransfer.utils.LoadMoreListView;
import com.bravira.barcelonatransfer.utils.SmartNetworkUtility;
import com.bravira.barcelonatransfer.utils.StringUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Must be hosted by MainActivity, because onCreateView casts the host to that class and calls its
 * progress-dialog and navigation methods.
 */
public class TransferNewsFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    private MainActivity parentActivity;
    TextView tvTitleBar;
    ImageView imgMainApp;
    TextView tvdata;

    LoadMoreListView lvbreaking;
    TransferAdapter adap;
    /**
     * Static, so it outlives this instance and can be read without a reference to the fragment; it
     * is set on every row tap, before the ad or detail screen is opened.
     */
    public static String datasend = "";
    /**
     * Backs the adapter. Heading rows hold only content; the initial load, a refresh and any
     * failure of these clear it, and load more appends to it.
     */
    ArrayList<BreakingNew> arrBreaking = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static text of the time-slot headings from the pages loaded so far; addToList compares new
     * entries against its last element.
     */
    public static ArrayList<String> arrTime = new ArrayList<>();
    /**
     * Paging cursor: the data-time of the last span.time on the most recently parsed page, or
     * empty when that page had none, which stops further paging.
     */
    private String datatime = "";

    public TransferNewsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_breakingnews, container, false);
        parentActivity = (MainActivity) getActivity();
        initUI(parentView);
        // Starts a network load every time the view is created, showing the progress dialog.
        initData();
        return parentView;
    }

    private void initUI(View view) {
        // Looks views up through parentView instead of the parameter; they are the same view,
        // since onCreateView passes parentView in.
        imgMainApp = parentView.findViewById(R.id.imgMainApp);
        tvTitleBar = parentView.findViewById(R.id.tvTitleBar);
        tvdata = parentView.findViewById(R.id.tvdata);
        tvTitleBar.setText("TRANSFER NEWS");

        lvbreaking = parentView.findViewById(R.id.lvbreaking);
        lvbreaking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes arrBreaking directly. Heading rows are built without
                // setLink, and any row whose link StringUtility counts as empty does nothing on
                // tap.
                datasend = arrBreaking.get(i).getLink();
                if (!StringUtility.isEmptyString(datasend)) {
                    // When full-screen ads are allowed and one is loaded, only showQuangCaoFull(1)
                    // is called here and this listener does not call changeDetailTransfer itself.
                    if (AdmobManager.getInstance().allowShowQCFull) {
                        if (AdmobManager.getInstance().mInterstitialAd != null) {
                            AdmobManager.getInstance().showQuangCaoFull(1);
                        } else {
                            parentActivity.changeDetailTransfer();
                        }
                    } else {
                        parentActivity.changeDetailTransfer();
                    }
                }
            }
        });

        imgMainApp.setOnClickListener(this);

        mSwipeRefreshLayout = parentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bg_blue);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the first page and replaces the whole list, the same way the
                // initial load does.
                refreshListView();
            }
        });

        lvbreaking.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // An empty cursor means the last parsed page had no span.time, so the spinner is
                // ended and a toast is shown instead of sending another request.
                if (StringUtility.isEmptyString(datatime)) {
                    lvbreaking.onLoadMoreComplete();
                    Toast.makeText(parentActivity, "All information downloaded.", Toast.LENGTH_SHORT).show();
                } else {
                    loadmoreListView(datatime);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMainApp:
                // Tapping the app image reloads the first page with the progress dialog, the same
                // as opening the screen.
                initData();
                break;
            default:
                break;
        }
    }

    public void initData() {
        initDataListView();
    }

    public void initDataListView() {
        if (SmartNetworkUtility.isConnected(parentActivity)) {
            AsyncHttpClient client = new AsyncHttpClient();
            // The site base comes from the system property news.site, with a fixed default; the
            // path and type=ln are fixed.
            client.get(System.getProperty("news.site", "https://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona/Transfer+News?type=ln", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // The progress dialog shown here is hidden again on every success and failure
                    // path below.
                    parentActivity.showProgressDialog();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Both lists are cleared before parsing so a reload does not duplicate rows;
                    // arrTime is static, so this clears it for every instance.
                    arrBreaking.clear();
                    arrTime.clear();
                    String html = new String(bytes);
                    // Only the first div.newsfeed block on the page is used.
                    Elements arr = Jsoup.parse(html).select("div.newsfeed");

                    Element basearr = arr.first();
                    // With no feed block, the empty-state text replaces the list; the adapter is
                    // left as is, although arrBreaking was already cleared.
                    if (basearr == null) {
                        parentActivity.hideProgressDialog();
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                    } else {

                        // Headings are gathered separately here and added to arrTime only after
                        // the row loop.
                        Elements arrTime1 = basearr.select("div.rs-time-slot.js-time-slot--server");
                        Element arr1 = basearr.select("span.time").last();
                        // For example, if the last span.time has data-time="123", the next load
                        // more requests ...?type=ln&d=123.
                        datatime = arr1 == null ? "" : arr1.attr("data-time");

                        // The comma selector returns headings and headline blocks together in
                        // document order, so each heading is followed by the headlines under it.
                        Elements arr2 = basearr.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                        if (arr2 == null) {
                            parentActivity.hideProgressDialog();
                            lvbreaking.setVisibility(View.GONE);
                            tvdata.setVisibility(View.VISIBLE);
                        } else {

                            for (Element e : arr2) {
                                // A block whose HTML mentions rs-time-slot is taken as a heading
                                // and becomes a row with only its text.
                                if (e.outerHtml().contains("rs-time-slot")) {
                                    String name = e.text();
                                    BreakingNew breaking = new BreakingNew();
                                    breaking.setContent(name);
                                    arrBreaking.add(breaking);
                                } else {
                                    Element alink = e.select("a.hll").first();
                                    Element span = e.select("span.src.src-part").first();
                                    Element timespan = e.select("span.time").first();
                                    // A headline block without an a.hll link is skipped; a missing
                                    // source or time becomes an empty string.
                                    if (alink == null) {
                                        continue;
                                    }

                                    String content = alink.text();
                                    // The raw attribute value, not resolved against the page URL.
                                    String href = alink.attr("href");
                                    String source = span == null ? "" : span.text();
                                    String time = timespan == null ? "" : timespan.attr("data-time");

                                    BreakingNew breaking = new BreakingNew();
                                    breaking.setContent(content);
                                    breaking.setLink(href);
                                    breaking.setSource(source);
                                    breaking.setTime(time);
                                    arrBreaking.add(breaking);
                                }
                            }


                            for (Element e : arrTime1) {
                                arrTime.add(e.text());
                            }

                            lvbreaking.setVisibility(View.VISIBLE);
                            tvdata.setVisibility(View.GONE);
                            // A new adapter over the rebuilt list replaces the old one; load more
                            // later updates this instance.
                            adap = new TransferAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
                            lvbreaking.setAdapter(adap);
                            parentActivity.hideProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed request leaves an empty list behind the empty-state text.
                    arrBreaking.clear();
                    arrTime.clear();
                    lvbreaking.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    adap = new TransferAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
                    lvbreaking.setAdapter(adap);
                    parentActivity.hideProgressDialog();
                }

                @Override
                public void onRetry(int retryNo) {

                }
            });

        } else {
            // Offline, only the CheckInternet dialog appears and no request is sent.
            final Dialog dialog = new CheckInternet(parentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            // The window attributes are changed in place so the dialog shows centred.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dialog.show();
        }
    }

    /**
     * Same parsing as initDataListView, but progress is shown by the swipe indicator rather than a
     * dialog.
     */
    public void refreshListView() {
        if (SmartNetworkUtility.isConnected(parentActivity)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(System.getProperty("news.site", "https://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona/Transfer+News?type=ln", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    arrBreaking.clear();
                    arrTime.clear();
                    String html = new String(bytes);
                    Elements arr = Jsoup.parse(html).select("div.newsfeed");

                    Element basearr = arr.first();
                    if (basearr == null) {
                        // The swipe indicator is stopped on every outcome, including this
                        // empty-page case.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                    } else {

                        Elements arrTime1 = basearr.select("div.rs-time-slot.js-time-slot--server");
                        Element arr1 = basearr.select("span.time").last();
                        datatime = arr1 == null ? "" : arr1.attr("data-time");

                        Elements arr2 = basearr.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                        if (arr2 == null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            lvbreaking.setVisibility(View.GONE);
                            tvdata.setVisibility(View.VISIBLE);
                        } else {

                            for (Element e : arr2) {
                                if (e.outerHtml().contains("rs-time-slot")) {
                                    String name = e.text();
                                    BreakingNew breaking = new BreakingNew();
                                    breaking.setContent(name);
                                    arrBreaking.add(breaking);
                                } else {
                                    Element alink = e.select("a.hll").first();
                                    Element span = e.select("span.src.src-part").first();
                                    Element timespan = e.select("span.time").first();
                                    if (alink == null) {
                                        continue;
                                    }

                                    String content = alink.text();
                                    String href = alink.attr("href");
                                    String source = span == null ? "" : span.text();
                                    String time = timespan == null ? "" : timespan.attr("data-time");

                                    BreakingNew breaking = new BreakingNew();
                                    breaking.setContent(content);
                                    breaking.setLink(href);
                                    breaking.setSource(source);
                                    breaking.setTime(time);
                                    arrBreaking.add(breaking);
                                }
                            }


                            for (Element e : arrTime1) {
                                arrTime.add(e.text());
                            }

                            lvbreaking.setVisibility(View.VISIBLE);
                            tvdata.setVisibility(View.GONE);
                            adap = new TransferAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
                            lvbreaking.setAdapter(adap);
                            mSwipeRefreshLayout.setRefreshing(false);


                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    arrBreaking.clear();
                    arrTime.clear();
                    lvbreaking.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    adap = new TransferAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
                    lvbreaking.setAdapter(adap);
                    mSwipeRefreshLayout.setRefreshing(false);


                }

                @Override
                public void onRetry(int retryNo) {

                }
            });

        } else {
            final Dialog dialog = new CheckInternet(parentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dialog.show();
            // Stops the spinner the swipe started, since no request will end it.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Appends the page that follows dataTime to the current list without clearing anything.
     */
    public void loadmoreListView(String dataTime) {
        if (SmartNetworkUtility.isConnected(parentActivity)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(System.getProperty("news.site", "https://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona/Transfer+News?type=ln&d=" + dataTime, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Unlike the other two loaders, neither list is cleared, so new rows follow
                    // the existing ones.
                    String html = new String(bytes);
                    Elements arr = Jsoup.parse(html).select("div.newsfeed");

                    Element basearr = arr.first();
                    if (basearr == null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The rows already loaded stay and datatime is unchanged, so the next
                        // scroll asks for the same page again.
                        lvbreaking.onLoadMoreComplete();
                    } else {
                        Elements arrTime1 = basearr.select("div.rs-time-slot.js-time-slot--server");
                        Element arr1 = basearr.select("span.time").last();
                        // The cursor moves to this page's last span.time; if the page has none it
                        // becomes empty and the next scroll only shows the toast.
                        datatime = arr1 == null ? "" : arr1.attr("data-time");

                        Elements arr2 = basearr.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                        if (arr2 == null) {
                            // An empty match after a successful load hides the list even though
                            // earlier rows are still in arrBreaking.
                            mSwipeRefreshLayout.setRefreshing(false);
                            lvbreaking.setVisibility(View.GONE);
                            tvdata.setVisibility(View.VISIBLE);
                        } else {

                            for (Element e : arr2) {
                                if (e.outerHtml().contains("rs-time-slot")) {
                                    String name = e.text();
                                    // Headings go through addToList, which drops one equal to the
                                    // last heading from earlier pages. arrTime only changes after
                                    // this loop, so every entry of this page is compared with that
                                    // same heading: if earlier pages ended under "Today" and this
                                    // page starts with "Today", that heading is skipped.
                                    addToList("", name, "", "");
                                } else {
                                    Element alink = e.select("a.hll").first();
                                    Element span = e.select("span.src.src-part").first();
                                    Element timespan = e.select("span.time").first();
                                    if (alink == null) {
                                        continue;
                                    }

                                    String content = alink.text();
                                    String href = alink.attr("href");
                                    String source = span == null ? "" : span.text();
                                    String time = timespan == null ? "" : timespan.attr("data-time");
                                    // Headlines also pass through addToList, so a headline whose
                                    // text equals the last earlier heading is dropped as well.
                                    addToList(href, content, source, time);
                                }
                            }

                            // Adding this page's headings after the loop makes the next page
                            // compare against this page's last heading.
                            for (Element e : arrTime1) {
                                arrTime.add(e.text());
                            }

                            lvbreaking.setVisibility(View.VISIBLE);
                            tvdata.setVisibility(View.GONE);
                            // Pushes the grown list into the adapter created by an earlier initial
                            // load or refresh, which keeps the scroll position instead of
                            // replacing the adapter.
                            adap.updateList(arrBreaking);
                            lvbreaking.onLoadMoreComplete();
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed page only ends the loading state; the list and cursor stay, so the
                    // next scroll asks for the same page.
                    lvbreaking.onLoadMoreComplete();
                }

                @Override
                public void onRetry(int retryNo) {

                }
            });

        } else {
            final Dialog dialog = new CheckInternet(parentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dialog.show();
            // Ends the loading state, since no request will complete it.
            lvbreaking.onLoadMoreComplete();
        }
    }

    // Skips an entry whose text repeats the last time-slot heading already listed
    private void addToList(String href, String content, String source, String time) {
        // With no heading listed yet, every entry is added. Only the last heading is checked, so a
        // heading that repeats an earlier one is still added.
        if (arrTime.isEmpty() || !content.equals(arrTime.get(arrTime.size() - 1))) {
            // Rows added here always get link, source and time set, as empty strings for headings,
            // whereas headings from a full load never have them set.
            BreakingNew breakingNew = new BreakingNew();
            breakingNew.setLink(href);
            breakingNew.setContent(content);
            breakingNew.setSource(source);
            breakingNew.setTime(time);
            arrBreaking.add(breakingNew);
        }
    }
}
