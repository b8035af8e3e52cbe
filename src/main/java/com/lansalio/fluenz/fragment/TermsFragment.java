/*
 * Shows the terms page in a WebView. onCreateView inflates the layout, binds the views and sets up
 * the WebView; onViewCreated then installs a window-insets listener that holds the close button
 * and loads the URL from DApplication. applyTopInsetMargin moves the close button down by the
 * system-bar top inset. Closing is handed to the activity's back handling.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

public class TermsFragment extends Fragment {
    private static final String LOG_TAG = TermsFragment.class.getName();
    /**
     * Assigned by ButterKnife.bind in onCreateView, so it is null before that call.
     */
    @BindView(R.id.web_view)
    WebView myWebView;

    public static TermsFragment newInstance() {
        TermsFragment f = new TermsFragment();
        // Retaining the instance keeps this object and its fields across configuration changes
        // instead of recreating it.
        f.setRetainInstance(true);

        return f;
    }

    @OnClick(R.id.close_button)
    public void close() {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        // Must run before the WebView settings below, because this call is what assigns myWebView.
        ButterKnife.bind(this, view);


        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Pinch gestures can still zoom, while the on-screen zoom buttons stay hidden.
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView closeButton = view.findViewById(R.id.close_button);

        ViewCompat.setOnApplyWindowInsetsListener(view, new TermsInsetsListener(closeButton));

        DLog.d("TRACK", "terms url: " + DApplication.getInstance().getTermsUrl());
        // onViewCreated runs after onCreateView, so myWebView is already bound when the URL loads.
        myWebView.loadUrl(DApplication.getInstance().getTermsUrl());
    }

    // Keeps the close button below the system bars
    public static WindowInsetsCompat applyTopInsetMargin(
            ImageView closeBtn,
            View rootView,
            WindowInsetsCompat windowInsets) {

        var insets =
                windowInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars());

        if (null != closeBtn){
            // The cast requires the button's parent to be a ConstraintLayout, or it throws
            // ClassCastException. For example, a top inset of 60 px plus 42 px from the conversion
            // gives a margin of 102 px.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeBtn.getLayoutParams();
            params.topMargin = insets.top + ViewUtil.convertDpToPixelPrecise(16);

            closeBtn.setLayoutParams(params);
        }

        // The insets are returned unchanged, so this method does not consume them.
        return windowInsets;
    }

    public class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DLog.d("TRACK", "loading url:" + url);
            // Returning false lets the WebView load every link itself; the override only logs the
            // URL.
            return false;
        }
    }
}
