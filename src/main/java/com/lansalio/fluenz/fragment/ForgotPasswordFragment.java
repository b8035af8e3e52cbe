/*
 * Loads the reset page, made from the app's domain plus a path string, into a WebView in this
 * fragment. The close button goes back through the host activity. An insets listener keeps the
 * close button clear of the status bar through applyStatusBarInset.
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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * The server's password-reset page, over the login form, with a close button kept below the
 * status bar.
 */
public class ForgotPasswordFragment extends Fragment {

    /**
     * The top margin is the status bar inset plus 16dp in pixels. For example, an inset of 24px at
     * density 2 gives 24 + 32 = 56px. The margin is assigned rather than added, so repeated passes
     * give the same result. A null button is skipped, and the insets are returned unconsumed.
     */
    public static WindowInsetsCompat applyStatusBarInset(ImageView closeBtn, View rootView, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (closeBtn != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeBtn.getLayoutParams();
            params.topMargin = insets.top + ViewUtil.convertDpToPixelPrecise(16);
            closeBtn.setLayoutParams(params);
        }
        return windowInsets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(view, new ForgotPasswordInsetsListener(closeButton));
        WebView webView = view.findViewById(R.id.web_view);
        // With a plain WebViewClient, links open inside this WebView instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The domain and the path resource are joined as they are, with no separator added.
        webView.loadUrl(DApplication.getInstance().getFluenzDomain() + getString(R.string.forgot_password_path));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
