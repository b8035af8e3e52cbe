/*
 * Shows a web page inside the menu screen for changing the password: the URL is built from the
 * app's domain and the stored user's id and token, the view pads itself under the system bars, and
 * on resume it marks its sidebar entry and enables the sidebar.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.interfaces.StatusBarController;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * The server's page where the signed-in user changes the password, as MyWebDataFragment shows the
 * progress page.
 */
public class EditPasswordFragment extends Fragment implements StatusBarController {

    /**
     * Pads only the top, by the system bars' height, and returns the insets unchanged so they keep
     * being passed on.
     */
    public static WindowInsetsCompat applyTopInsetPadding(View view, WindowInsetsCompat insets) {
        view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
        return insets;
    }

    public static void resetWindowInsets(View view) {
        // Asks the framework to dispatch insets again, so a listener set on the view can pad it
        // anew.
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);
        ViewCompat.setOnApplyWindowInsetsListener(view, new EditPasswordInsetsListener());
        view.post(new EditPasswordRunnable(view));
        view.findViewById(R.id.sidebar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SidebarController) getActivity()).openSidebar();
            }
        });
        WebView webView = view.findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps links opened from the page inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        User user = Preferences.getInstance(getActivity()).getUserInfo();
        // The stored user must have an id; a null id throws here. The id, token and density type
        // fill the edit_password_url string, which is appended to the domain.
        webView.loadUrl(DApplication.getInstance().getFluenzDomain() + getString(R.string.edit_password_url,
                user.getId().toString(), user.getToken(), ViewUtil.getDeviceDensityType(getActivity())));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only the first showing.
        Report.navigation(getClass().getSimpleName());
        ((MenuActivity) getActivity()).setMenuChecked(SidebarMenu.EDIT_PASSWORD);
        ((SidebarController) getActivity()).enableSidebar();
    }

    @Override
    public Integer getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public boolean useLightStatusBars() {
        return true;
    }
}
