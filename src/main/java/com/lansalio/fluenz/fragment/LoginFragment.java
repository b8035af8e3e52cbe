/*
 * Shows the login form. The login button reads both fields and hands them to the service manager
 * with a handler that shows and hides the loading overlay, and on success tells the host through
 * LoginListener. The forgot-password link swaps this fragment for ForgotPasswordFragment on the
 * back stack. setShowLoginForm must be called before the view is built, because only onCreateView
 * reads the flag. The logo tap and window insets go through listener classes that are given this
 * fragment.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.Report;

/**
 * The login form: email and password, sent to the server by FluenzServiceManager; on success the
 * hosting activity hears it through LoginListener.
 */
public class LoginFragment extends Fragment {

    /**
     * The host activity must implement this interface; startLoginProcess casts to it on success.
     */
    public interface LoginListener {
        void loggedIn();
    }

    private boolean showLoginForm;
    private EditText emailField;
    private EditText passwordField;
    private View loadingContainer;
    private View formContainer;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Takes effect only when called before onCreateView; afterwards the form's visibility does not
     * change.
     */
    public void setShowLoginForm(boolean showLoginForm) {
        this.showLoginForm = showLoginForm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);
        loadingContainer = view.findViewById(R.id.connection_dialog_root);
        formContainer = view.findViewById(R.id.login_form);
        Button loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginProcess();
            }
        });
        view.findViewById(R.id.login_logo).setOnClickListener(new LoginClickListener(this));
        view.findViewById(R.id.forgot_password_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(view, new LoginInsetsListener(this));
        // Shown at once when asked for; otherwise the form fades in under the logo.
        if (showLoginForm) {
            formContainer.setVisibility(View.VISIBLE);
        } else {
            formContainer.setAlpha(0f);
            // The form fades from 0 to 1 over 500 ms.
            formContainer.animate().alpha(1f).setDuration(500).start();
        }
        // The overlay is hidden each time the view is built, so a rebuilt form starts without the
        // spinner.
        hideLoading();
        return view;
    }

    private void startLoginProcess() {
        // The email is trimmed but the password is not, so spaces in a password are sent as typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        FluenzServiceManager.getInstance().login(getActivity(), email, password, new FluenzServiceManager.LoginProcessHandler() {
            @Override
            public void showLoading() {
                LoginFragment.this.showLoading();
            }

            @Override
            public void hideLoading() {
                LoginFragment.this.hideLoading();
            }

            @Override
            public void onSuccess() {
                ((LoginListener) getActivity()).loggedIn();
            }
        });
    }

    private void showForgotPassword() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The reset page slides up from the bottom while the login form stays still. On back the
        // reverse happens: the form stays and the reset page slides down.
        transaction.setCustomAnimations(R.animator.slide_in_bottom, R.animator.stay_still, R.animator.stay_still, R.animator.slide_out_bottom);
        // The tag lets LoginActivity find the reset page by FORGOT_PASS_SCREEN.
        transaction.replace(R.id.login_container, new ForgotPasswordFragment(), LoginActivity.FORGOT_PASS_SCREEN);
        // Being on the back stack lets back, or the close button, bring the login form back.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /** In development builds a tap on the logo rebuilds the service client for the domain now in force. */
    public static void onLogoClickToggleDomain(LoginFragment fragment, View view) {
        // In other builds a tap on the logo does nothing.
        if (DApplication.isDevelopmentBuild()) {
            FluenzServiceManager.reset();
        }
    }

    /** Keeps the form below the status bar and above the navigation bar. */
    public static WindowInsetsCompat applyWindowInsets(LoginFragment fragment, View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The padding becomes the four bar insets and replaces the layout's own padding. Returning
        // CONSUMED leaves no insets for the child views.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
