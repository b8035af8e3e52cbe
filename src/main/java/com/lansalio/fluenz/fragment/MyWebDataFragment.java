/*
 * Shows the user's progress as a web page in a WebView with JavaScript enabled, keeping navigated
 * links inside the view. On first inflation it binds the WebView, installs a window-insets
 * listener and posts a runnable on the view. It then loads a URL built from the app's domain and a
 * formatted string resource. The resource is filled with the stored user's id, token and the
 * device density type. As a StatusBarController it supplies a white status bar with
 * light-status-bar styling, and onResume marks My Progress in the sidebar menu.
 */
package com.lansalio.fluenz.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.interfaces.StatusBarController;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

public class MyWebDataFragment extends Fragment implements StatusBarController {
    Animator fadeIn;
    @BindView(R.id.web_view)
    WebView myWebView;
    protected ViewGroup mContainer;

    /**
     * Asks the framework for a new window-insets pass on the view, so an insets listener set on it
     * runs again.
     */
    public static void requestInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    // pads the view below the system bars
    public static WindowInsetsCompat applyTopInset(View view, WindowInsetsCompat insets) {
        // Left, right and bottom padding are reset to 0. With a 24 px system-bar top inset, the
        // view gets 24 px of top padding. The insets are returned unconsumed, so they keep
        // propagating.
        view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
        return insets;
    }

    private void fadeIn(View view) {
        if (fadeIn == null) {
            fadeIn = AnimatorInflater.loadAnimator(getActivity(), R.animator.fast_fade_in);
        }
        fadeIn.setTarget(view);
        fadeIn.start();
    }

    /**
     * Paired with useLightStatusBars returning true for this screen.
     */
    @Override
    public Integer getStatusBarColor() {
        return Color.WHITE;
    }

    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view;

        // Reuses an existing view instead of inflating and loading the page again.
        if (getView() != null) {
            view = getView();
        } else {
            view = inflater.inflate(R.layout.fragment_my_web_data, container, false);

            // If the activity is finishing, nothing is bound or loaded and the inflated view is
            // returned as is.
            if (!getActivity().isFinishing()) {
                mContainer = (ViewGroup) view;

                ButterKnife.bind(this, view);
                final Preferences prefs = Preferences.getInstance(getActivity());

                ViewCompat.setOnApplyWindowInsetsListener(view, new MyWebDataInsetsListener());
                view.post(new MyWebDataRunnable(view));

                myWebView.setWebViewClient(new MyWebViewClient());
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // Format arguments go in this order: user id, token, density type. The stored user
                // info and its id must be non-null here. Only the domain is logged, not the full
                // URL.
                String url = DApplication.getInstance().getFluenzDomain() + String.format(getString(R.string.my_web_data_url),
                        prefs.getUserInfo().getId().toString(),
                        prefs.getUserInfo().getToken(),
                        ViewUtil.getDeviceDensityType(DApplication.getInstance()));
                DLog.d("TRACK", "url my data: " + DApplication.getInstance().getFluenzDomain());
                myWebView.loadUrl(url);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The casts below require the host to be a MenuActivity that also implements
        // SidebarController.
        Report.navigation(getClass().getSimpleName());
        ((MenuActivity) getActivity()).setMenuChecked(SidebarMenu.MY_PROGRESS);
        ((SidebarController) getActivity()).enableSidebar();
    }

    @OnClick(R.id.sidebar_button)
    public void openSidebar() {
        ((SidebarController) getActivity()).openSidebar();
    }

    @Override
    public boolean useLightStatusBars() {
        return true;
    }

    /**
     * Returning false from shouldOverrideUrlLoading makes the WebView load each navigated URL
     * itself rather than handing it to another app.
     */
    public class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
