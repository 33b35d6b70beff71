/*
 * Builds a detail screen from a link kept in the fragment's arguments. Once the view is made, it
 * loads that link into the WebView, which is the whole layout.
 */
package com.bravira.barcelonatransfer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.bravira.barcelonatransfer.R;

/**
 * Shows the tapped headline's link in a WebView.
 */
public class DetailFragment extends Fragment {

    private static final String ARG_LINK = "link";

    public static DetailFragment newInstance(String link) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        // Arguments survive the fragment being recreated by its manager, unlike fields set through
        // a constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView wvDetail = (WebView) inflater.inflate(R.layout.fragment_detail, container, false);
        // A plain WebViewClient keeps the links the user follows inside this view instead of
        // handing them to another app.
        wvDetail.setWebViewClient(new WebViewClient());
        wvDetail.loadUrl(requireArguments().getString(ARG_LINK));
        return wvDetail;
    }
}
