/*
 * Displays a list of football headlines taken from a news web page. Three request paths share the
 * same Jsoup parsing. initDataListView runs on creation and on a logo tap and rebuilds the list
 * behind a progress dialog. refreshListView rebuilds it behind the swipe spinner. loadmoreListView
 * appends older items, using the datatime cursor taken from the last timestamp parsed. Time-slot
 * blocks become header rows that hold only text, and headline blocks become rows with link, source
 * and time. Rows live in arrBreaking and header labels in the static arrTime. Tapping a headline
 * stores its href in the static datasend before an ad or the detail screen opens.
 */
package com.bravira.barcelonatransfer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.barcelonatransfer.R;
import com.bravira.barcelonatransfer.activity.AdmobManager;
import com.bravira.barcelonatransfer.activity.MainActivity;
import com.bravira.barcelonatransfer.adapter.BreakingAdapter;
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BreakingNewsFragment extends Fragment implements View.OnClickListener{

    private View parentView;
    private MainActivity parentActivity;
    ImageView imgMainApp;
    TextView tvTitleBar,tvdata;
    LoadMoreListView lvbreaking;
    BreakingAdapter adap;
    /**
     * Static, so it is shared by every instance of the class. It holds the href of the last tapped
     * headline and is set just before navigation.
     */
    public static String datasend = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Rows in page order, with header rows mixed in among headline rows. Full loads and refresh
     * rebuild it, and load more extends it. Each adapter is built directly on this list.
     */
    ArrayList<BreakingNew> arrBreaking = new ArrayList<>();
    /**
     * Text of each time-slot header parsed so far. Full loads and refresh clear it, but load more
     * only appends to it. Its last entry is therefore the newest header label already listed,
     * which is what addToList compares against.
     */
    public static ArrayList<String> arrTime = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initUI runs before initData because the request callbacks use the views and the adapter
        // target that initUI looks up.
        parentView = inflater.inflate(R.layout.fragment_breakingnews, container, false);
        parentActivity = (MainActivity) getActivity();
        initUI(parentView);
        initData();

        return parentView;
    }

    private void initUI(View view)
    {
        imgMainApp = parentView.findViewById(R.id.imgMainApp);
        tvTitleBar = parentView.findViewById(R.id.tvTitleBar);
        tvdata = parentView.findViewById(R.id.tvdata);
        tvTitleBar.setText("BREAKING NEWS");

        lvbreaking = parentView.findViewById(R.id.lvbreaking);


        lvbreaking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The link field holds the item's href. Header rows have no href, so tapping one
                // does nothing.
                datasend = arrBreaking.get(position).getLink();
                if (!StringUtility.isEmptyString(datasend)) {

                    // When full-screen ads are allowed and an interstitial is already loaded, the
                    // ad is shown instead of the detail screen. Neither call receives the link, so
                    // it reaches them only through datasend.
                    if (AdmobManager.getInstance().allowShowQCFull
                            && AdmobManager.getInstance().mInterstitialAd != null) {

                        AdmobManager.getInstance().showQuangCaoFull(2);

                    } else {
                        parentActivity.changeDetailBreaking();
                    }
                }
            }
        });

        imgMainApp.setOnClickListener(this);

        mSwipeRefreshLayout = parentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Thiết lập các màu của refresh progress icon
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bg_blue);

        // Callback khi user request refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A swipe does a full reload, but it reports progress through the swipe spinner
                // rather than the progress dialog.
                refreshListView();
            }
        });

        lvbreaking.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                // here
                if (StringUtility.isEmptyString(datatime)) {
                    // An empty cursor means no response has been parsed yet, or the last page had
                    // no span.time. Either way there is no point to page back from, so the loading
                    // footer is closed and the user is told.
                    lvbreaking.onLoadMoreComplete();
                    Toast.makeText(parentActivity, "All information downloaded.", Toast.LENGTH_SHORT).show();
                } else {
                    // The cursor is passed in by value. The load-more response then overwrites
                    // datatime with its own last timestamp.
                    loadmoreListView(datatime);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Tapping the logo repeats the full initial load with the progress dialog.
            case R.id.imgMainApp:
                initData();
                break;
        }
    }



    public void initData()
    {
        initDataListView();
    }

    /**
     * Paging cursor: the data-time attribute of the last span.time in the newsfeed of the latest
     * response, or empty when there is none. Example: if the feed's timestamps read 300, 250, 200,
     * datatime becomes "200" and the next load more asks for the page with d=200.
     */
    private String datatime="";
    public void initDataListView() {

        if (SmartNetworkUtility.isConnected(parentActivity)) {

            AsyncHttpClient client = new AsyncHttpClient();

            // The base address comes from the news.site system property and falls back to the
            // built-in site. Refresh uses the same path, and load more uses it with an added d
            // parameter.
            client.get(System.getProperty("news.site", "http://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona?type=ln", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // onStart runs only when a request is actually sent, so the offline branch
                    // never shows the progress dialog. Each exit from onSuccess and onFailure
                    // below hides it again.
                    parentActivity.showProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                    // Both lists are emptied before parsing, so nothing from the previous load
                    // survives into this result.
                    arrBreaking.clear();
                    arrTime.clear();
                    // called when response HTTP status is "200 OK"

                    String html = new String(body);

                    // The body bytes were decoded with the platform default charset. Jsoup then
                    // parses the text as HTML, tolerating broken markup.
                    Document doc = Jsoup.parse(html);

                    Elements boxes = doc.select("div.newsfeed");

                    Element newsfeed =  boxes.first();
                    // If the page has no newsfeed container, the list is hidden and the
                    // empty-state text is shown in its place.
                    if (newsfeed == null) {
                        parentActivity.hideProgressDialog();
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                        return;
                    }


                    // Header blocks only. Their texts go into arrTime after the rows are built.
                    Elements ditv = newsfeed.select("div.rs-time-slot.js-time-slot--server");
                    // The last timestamp in the feed becomes the cursor for the next load more.
                    Element spvalue = newsfeed.select("span.time").last();
                    datatime = spvalue == null ? "" : spvalue.attr("data-time");
                    // One selector covers both kinds of block, so headers and headlines come out
                    // in page order and each header row lands just before the headlines it groups.
                    Elements elements = newsfeed.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                    if (elements == null) {
                        parentActivity.hideProgressDialog();
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                        return;
                    }

                    for (Element link : elements) {

                        // A block whose markup contains the time-slot class name counts as a
                        // header. Only its text is kept, and link, source and time stay unset,
                        // which is why tapping that row does nothing.
                        if (link.outerHtml().contains("rs-time-slot")) {
                            String content = link.text();
                            BreakingNew brea = new BreakingNew();
                            brea.setContent(content);
                            arrBreaking.add(brea);
                        } else {
                            // A headline block without a link is left out; a missing source span or
                            // timestamp span leaves that field empty.
                            Element alink = link.select("a.hll").first();
                            Element span = link.select("span.src.src-part").first();
                            Element timespan = link.select("span.time").first();
                            if (alink == null) {
                                continue;
                            }
                            String content = alink.text();
                            String href = alink.attr("href");
                            String source = span == null ? "" : span.text();
                            String time = timespan == null ? "" : timespan.attr("data-time");

                            BreakingNew brea = new BreakingNew();
                            brea.setContent(content);
                            brea.setLink(href);
                            brea.setSource(source);
                            brea.setTime(time);
                            arrBreaking.add(brea);
                        }
                    }

                    for (Element date : ditv) {
                        arrTime.add(date.text());
                    }

                    lvbreaking.setVisibility(View.VISIBLE);
                    tvdata.setVisibility(View.GONE);

                    // A fresh adapter over arrBreaking is created on each full load.
                    // loadmoreListView later updates this same adapter in place.
                    adap = new BreakingAdapter(getActivity(),R.layout.item_breaking,arrBreaking);
                    lvbreaking.setAdapter(adap);

                    parentActivity.hideProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body,
                                      Throwable error) {
                    // A failed full load shows the empty state and installs an adapter over the
                    // now empty list, so earlier rows are no longer displayed.
                    arrBreaking.clear();
                    arrTime.clear();

                    lvbreaking.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    adap = new BreakingAdapter(getActivity(),R.layout.item_breaking,arrBreaking);
                    lvbreaking.setAdapter(adap);

                    parentActivity.hideProgressDialog();

                }


                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

            });
        }  else {

            // Offline: the no-connection dialog is shown centred and closes on a tap outside it.
            // No request is made, and the lists keep their current contents.
            CheckInternet dia = new CheckInternet(parentActivity);
            // A feature can still be requested here because the dialog's onCreate, and with it
            // setContentView, only runs once show is called.
            dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dia.setCanceledOnTouchOutside(true);
            dia.getWindow().getAttributes().gravity = Gravity.CENTER;
            dia.show();
        }

    }

    /**
     * Same request and parsing as initDataListView but without the progress dialog. Every path,
     * including the offline one, ends by stopping the swipe spinner.
     */
    public void refreshListView() {

        if (SmartNetworkUtility.isConnected(parentActivity)) {

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(System.getProperty("news.site", "http://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona?type=ln", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    arrBreaking.clear();
                    arrTime.clear();
                    // called when response HTTP status is "200 OK"

                    String html = new String(body);

                    Document doc = Jsoup.parse(html);

                    Elements boxes = doc.select("div.newsfeed");

                    Element newsfeed =  boxes.first();
                    if (newsfeed == null) {
                        mSwipeRefreshLayout.setRefreshing(false);

                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                        return;
                    }


                    Elements ditv = newsfeed.select("div.rs-time-slot.js-time-slot--server");
                    Element spvalue = newsfeed.select("span.time").last();
                    datatime = spvalue == null ? "" : spvalue.attr("data-time");
                    Elements elements = newsfeed.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                    if (elements == null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                        return;
                    }

                    for (Element link : elements) {

                        if (link.outerHtml().contains("rs-time-slot")) {
                            String content = link.text();
                            BreakingNew brea = new BreakingNew();
                            brea.setContent(content);
                            arrBreaking.add(brea);
                        } else {
                            Element alink = link.select("a.hll").first();
                            Element span = link.select("span.src.src-part").first();
                            Element timespan = link.select("span.time").first();
                            if (alink == null) {
                                continue;
                            }
                            String content = alink.text();
                            String href = alink.attr("href");
                            String source = span == null ? "" : span.text();
                            String time = timespan == null ? "" : timespan.attr("data-time");

                            BreakingNew brea = new BreakingNew();
                            brea.setContent(content);
                            brea.setLink(href);
                            brea.setSource(source);
                            brea.setTime(time);
                            arrBreaking.add(brea);
                        }
                    }

                    for (Element date : ditv) {
                        arrTime.add(date.text());
                    }

                    lvbreaking.setVisibility(View.VISIBLE);
                    tvdata.setVisibility(View.GONE);

                    adap = new BreakingAdapter(getActivity(),R.layout.item_breaking,arrBreaking);
                    lvbreaking.setAdapter(adap);

                    mSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body,
                                      Throwable error) {
                    arrBreaking.clear();
                    arrTime.clear();

                    lvbreaking.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    adap = new BreakingAdapter(getActivity(),R.layout.item_breaking,arrBreaking);
                    lvbreaking.setAdapter(adap);

                    mSwipeRefreshLayout.setRefreshing(false);

                }


                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

            });
        }  else {

            CheckInternet dia = new CheckInternet(parentActivity);
            dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dia.setCanceledOnTouchOutside(true);
            dia.getWindow().getAttributes().gravity = Gravity.CENTER;
            dia.show();
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Fetches the page older than time and appends its rows to arrBreaking instead of rebuilding
     * the list. arrTime is not cleared, so dropping duplicate headers works across page
     * boundaries.
     */
    public void loadmoreListView(final String time) {

        if (SmartNetworkUtility.isConnected(parentActivity)) {

            AsyncHttpClient client = new AsyncHttpClient();
            // The cursor is sent as the d query parameter.
            client.get(System.getProperty("news.site", "http://www.newsnow.co.uk") + "/h/Sport/Football/La+Liga/Barcelona?type=ln&d="+time,  new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                    String html = new String(body);

                    Document doc = Jsoup.parse(html);

                    Elements boxes = doc.select("div.newsfeed");

                    Element newsfeed =  boxes.first();

                    if (newsfeed == null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The rows and cursor stay, so the next scroll to the end asks for the
                        // same page again.
                        lvbreaking.onLoadMoreComplete();
                        return;
                    }


                    Elements ditv = newsfeed.select("div.rs-time-slot.js-time-slot--server");
                    final Element spvalue = newsfeed.select("span.time").last();
                    // The cursor moves to this page's last timestamp. If there is none it becomes
                    // empty, and further scrolling then only shows the all-downloaded message.
                    datatime = spvalue == null ? "" : spvalue.attr("data-time");
                    Elements elements = newsfeed.select("div.rs-time-slot.js-time-slot--server,div.hl__inner");
                    if (elements == null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        lvbreaking.setVisibility(View.GONE);
                        tvdata.setVisibility(View.VISIBLE);
                        return;
                    }

                    for (Element link : elements) {

                        if (link.outerHtml().contains("rs-time-slot")) {
                            String content = link.text();
                            // Header rows go through addToList with an empty link, source and
                            // time, so a header that repeats the last label already listed is
                            // dropped.
                            addToList("", content, "", "");
                        } else {
                            Element alink = link.select("a.hll").first();
                            Element span = link.select("span.src.src-part").first();
                            Element timespan = link.select("span.time").first();
                            if (alink == null) {
                                continue;
                            }
                            String content = alink.text();
                            String href = alink.attr("href");
                            String source = span == null ? "" : span.text();
                            String time = timespan == null ? "" : timespan.attr("data-time");

                            // Headlines pass through the same check. Only one whose text equals
                            // the last header label would be skipped.
                            addToList(href, content, source, time);
                        }
                    }

                    // Labels are appended only after the loop, so while this page is parsed
                    // addToList compares against headers from earlier responses only.
                    for (Element date : ditv) {
                        arrTime.add(date.text());
                    }

                    lvbreaking.setVisibility(View.VISIBLE);
                    tvdata.setVisibility(View.GONE);

                    // The adapter created by the last full load is handed the grown list instead
                    // of being replaced.
                    adap.updateList(arrBreaking);

                    lvbreaking.onLoadMoreComplete();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body,
                                      Throwable error) {
                    // On failure the rows and the cursor are left untouched, so a later load more
                    // requests that same page again.
                    lvbreaking.onLoadMoreComplete();

                }


                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

            });
        }  else {

            CheckInternet dia = new CheckInternet(parentActivity);
            dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dia.setCanceledOnTouchOutside(true);
            dia.getWindow().getAttributes().gravity = Gravity.CENTER;
            dia.show();
            // The load is marked complete on the list here too, the same as on the connected
            // paths.
            lvbreaking.onLoadMoreComplete();
        }

    }

    // Skips an entry that repeats the last time slot already in the list
    private void addToList(String href, String content, String source, String time) {

        // With no label yet, every entry is added. Example: if the previous page ended under
        // header "Earlier" and this page opens with "Earlier", the second header is dropped.
        if (arrTime.isEmpty() || !content.equals(arrTime.get(arrTime.size()-1))) {
            // Row fields match the headline branch of the full loads. For a header row only
            // content is non-empty.
            BreakingNew brea = new BreakingNew();
            brea.setLink(href);
            brea.setContent(content);
            brea.setSource(source);
            brea.setTime(time);
            arrBreaking.add(brea);
        }
    }

}
