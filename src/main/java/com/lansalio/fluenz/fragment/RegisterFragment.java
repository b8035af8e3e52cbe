/*
 * Runs the new-user registration form. It checks the two password fields locally and sends the
 * email, password and the language code given to newInstance to the registration service on an IO
 * thread. The reply is handled on the main thread. A successful reply with a user id stores the
 * user and tried language, starts a login with the same credentials and tells the host once logged
 * in. Server validation errors appear on the matching input field; other failures open dialogs.
 * The host activity is cast to both LoginHandle and LoginFragment.LoginListener, so it must
 * implement both.
 */
package com.lansalio.fluenz.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.parser.UserRegisterParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.tracker.SalesTracker;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RegisterFragment extends Fragment {
    
    private static final String LOG_TAG = RegisterFragment.class.getName();

    /**
     * Static, but reassigned from resources in every onCreateView, so it holds the value from the
     * latest inflation.
     */
    private static String GA_SCREEN_NAME;

    private static final String LANGUAGE_CODE = "languageCode";
    
    @BindView(R.id.email)
    protected TextInputLayout emailContainer;
    
    @BindView(R.id.email_field)
    protected TextInputEditText email;

    @BindView(R.id.password)
    protected TextInputLayout passwordContainer;

    @BindView(R.id.password_field)
    protected TextInputEditText password;

    @BindView(R.id.confirm_password)
    protected TextInputLayout confirmPasswordContainer;

    @BindView(R.id.confirm_password_field)
    protected TextInputEditText confirmPassword;

    @BindView(R.id.connection_dialog_root)
    protected View loadingContainer;

    protected View fragmentView;

    private String mLanguageCode;
    /**
     * Set when the terms screen is opened and reported with each submit. Nothing resets it, so it
     * stays true for this retained instance once the terms were seen.
     */
    private boolean sawTos = false;

    /**
     * Subscription of the in-flight registration request. It is disposed in onDestroyView so no
     * result reaches views that are gone.
     */
    private io.reactivex.disposables.Disposable registerDisposable;

    /**
     * Retaining the instance keeps fields such as mLanguageCode and sawTos across activity
     * recreation.
     */
    public static RegisterFragment newInstance(String languageCode) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(LANGUAGE_CODE, languageCode);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_register_user, container, false);

        ButterKnife.bind(this, fragmentView);

        // Read here rather than in a static initializer because getString needs the fragment
        // attached to an activity.
        GA_SCREEN_NAME = getString(R.string.ga_screen_register_user);

        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        // A null code passed to newInstance comes back as null here and is sent with the
        // registration unchanged.
        mLanguageCode =  (String) getArguments().get(LANGUAGE_CODE);

        DLog.d("TRACK", "language Code: " + mLanguageCode);

        // The overlay starts hidden; only a submit that passes validation shows it.
        hideLoading();

        Analytics.logRegistrationStarted();

        return fragmentView;
    }

    // The email is checked by the server when registering
    private boolean isEmailValid() {
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, marking and focusing one field:
     * empty password, then empty confirmation, then mismatch. Example: "abc" with an empty
     * confirmation clears the password error and flags the confirmation field. "abc" with "abd"
     * puts the mismatch text on the password field and leaves any earlier confirmation error in
     * place.
     */
    private boolean isPasswordValid() {
        int passwordEmptyError = R.string.password_empty_error;
        String passwordTxt = password.getText().toString();
        String confirmPasswordTxt = confirmPassword.getText().toString();
        if (passwordTxt.isEmpty()) {
            ViewUtil.setInputError(passwordContainer, passwordEmptyError);
            password.requestFocus();
            return false;
        } else if (confirmPasswordTxt.isEmpty()) {
            ViewUtil.clearInputError(passwordContainer);
            ViewUtil.setInputError(confirmPasswordContainer, passwordEmptyError);
            confirmPassword.requestFocus();
            return false;
        } else if (!passwordTxt.equals(confirmPasswordTxt)) {
            ViewUtil.setInputError(passwordContainer, R.string.password_no_match_error);
            password.requestFocus();
            return false;
        } else {
            ViewUtil.clearInputError(passwordContainer);
            ViewUtil.clearInputError(confirmPasswordContainer);
            return true;
        }
    }

    /**
     * Validate form data
     * @return true if no errors, false otherwise
     */
    private boolean validateForm() {
        // isEmailValid returns true unconditionally, so the result rests on the password checks
        // alone.
        return isEmailValid() && isPasswordValid();
    }

    @OnClick(R.id.tos_acceptance)
    public void onTosPressed() {
        // Replaces the form in login_container with the terms screen and adds it to the back
        // stack, so Back returns to the form. The animators slide the terms in from the bottom on
        // entry and out to the bottom on pop, while the form stays still.
        TermsFragment termsFragment = new TermsFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_bottom, R.animator.stay_still, R.animator.stay_still, R.animator.slide_out_bottom);
        transaction.replace(R.id.login_container, termsFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // Set after the commit on every visit, not only the first.
        sawTos = true;
    }

    @OnClick(R.id.back_button)
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.already_registered_label)
    public void onAlreadyRegisteredPressed() {
        ((LoginHandle)getActivity()).navigateToLogin();
    }

    /**
     * Handles click on registration button, if form is valid do registration
     */
    @OnClick(R.id.register_button)
    public void onRegisterPressed() {
        if (!validateForm()) {
            return;
        }

        Analytics.logSubmitRegistration(sawTos);

        // The keyboard is hidden only when some view holds focus, because the window token comes
        // from that view.
        View activityFocus = getActivity().getCurrentFocus();

        if (activityFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(activityFocus.getWindowToken(), 0);
        }

        // Hidden again by the doOnError callback, by the error branches of handleRegisterResult,
        // or through the login handler after a successful registration.
        showLoading();

        // Only the email is trimmed. The password is sent exactly as typed, matching the untrimmed
        // text compared in isPasswordValid.
        final String emailValue = email.getText().toString().trim();
        final String passwordValue = password.getText().toString();

        // The request runs on the IO scheduler and is observed on the main thread because the
        // callbacks touch views. doOnError runs before the error consumer passed to subscribe, so
        // on failure the overlay is hidden and the general dialog shown before that consumer is
        // called.
        registerDisposable = FluenzServiceManager.getInstance().registerUser(emailValue, passwordValue, mLanguageCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                        ViewUtil.createAlertDialog(getActivity()
                                , R.string.register_general_error_title
                                , R.string.register_general_error
                                , R.string.register_general_error_close
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                })
                .subscribe(
                        new RegisterResultConsumer(this, emailValue, passwordValue),
                        new RegisterErrorConsumer(emailValue)
                );
    }

    /**
     * Static, so the fragment arrives as an argument. Any error type other than NONE is first
     * logged as a server validation problem, then the switch picks the handling.
     */
    public static void handleRegisterResult(RegisterFragment fragment, String emailValue, String passwordValue, UserRegisterParser parser) {

        if (!parser.getErrorType().equals(UserRegisterParser.ErrorCode.NONE)) {
            Analytics.logServerValidationProblem(parser.getErrorType().name());
        }

        switch (parser.getErrorType()) {
            case NONE:
                DLog.e("TRACK", "User Registered! Proceeding with autologin");

                // A NONE reply without a user id is only recorded as an exception; no user is
                // saved and no login starts.
                if (parser.getFluenzId() != null) {

                    Analytics.logRegistrationFinished();

                    // The new user id and the language code are stored for sales tracking and as
                    // the tried language before the login begins.
                    SalesTracker.getInstance().saveInAppUser(parser.getFluenzId().toString(), fragment.mLanguageCode);

                    Preferences.getInstance(DApplication.getInstance())
                            .saveTryLanguage(parser.getFluenzId(), fragment.mLanguageCode);

                    fragment.startLoginProcess(emailValue, passwordValue);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("No lingova user id returned when registering a new User: " + emailValue));
                }

                break;
            case EMAIL_ALREADY_REGISTERED:
                DLog.e("TRACK", "Email already Registered!");

                // The email and password errors show the server's own message on the matching
                // field. The overlay is then hidden so the user can edit and resubmit.
                ViewUtil.setInputError(fragment.emailContainer, parser.getErrorMessage());
                fragment.email.requestFocus();

                fragment.hideLoading();

                break;
            case INVALID_EMAIL:
                DLog.e("TRACK", "Invalid Email");

                ViewUtil.setInputError(fragment.emailContainer, parser.getErrorMessage());
                fragment.email.requestFocus();

                fragment.hideLoading();
                break;
            case INVALID_PASSWORD:
                DLog.e("TRACK", "Invalid Password");

                ViewUtil.setInputError(fragment.passwordContainer, parser.getErrorMessage());
                fragment.password.requestFocus();

                fragment.hideLoading();
                break;
            case MAINTENANCE:
                Dialog dialog = ViewUtil.createMaintenanceAlertDialog(fragment.getActivity(), null, parser.getMessage());

                fragment.hideLoading();

                dialog.show();
                break;
            case UNKNOWN:
                // Unrecognised codes are reported with the first raw error entry and the message.
                // The user then gets the same general error dialog as a failed request.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Unknow error code: " + parser.getError().get(0) + " msg: " + parser.getErrorMessage()));

                Dialog unknownErrorDialog = ViewUtil.createAlertDialog(fragment.getActivity()
                        , R.string.register_general_error_title
                        , R.string.register_general_error
                        , R.string.register_general_error_close
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                unknownErrorDialog.show();

                fragment.hideLoading();
                break;
        }
    }

    /**
     * Only logs and reports. The dialog and overlay handling for this failure happen in doOnError
     * in onRegisterPressed.
     */
    public static void handleRegisterError(String emailValue, Throwable error) {
        DLog.e("TRACK", "Error registering user", error);
        FirebaseCrashlytics.getInstance().log("Error registering email: " + emailValue);
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View loginBackButton = view.findViewById(R.id.back_button);
        View logoutButton = view.findViewById(R.id.already_registered_label);

        // Requesting insets right after attaching the listener triggers a dispatch, so the margins
        // are applied even if insets were delivered earlier.
        ViewCompat.setOnApplyWindowInsetsListener(view, new RegisterInsetsListener(loginBackButton, logoutButton));

        ViewCompat.requestApplyInsets(view);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Moves the back button 16 pixels below the top system bar and lifts the label clear of the
     * bottom bar. Example: a 24 px top inset gives a top margin of 40, and a 48 px bottom inset
     * gives a bottom margin of 48. Margins are raw pixels, and the 16 is not scaled by density.
     * Null views are skipped; non-null ones must have ConstraintLayout params or the cast throws.
     * Returning CONSUMED stops the insets from reaching child views.
     */
    public static WindowInsetsCompat applyInsetMargins(View loginBackButton, View logoutButton, View view, WindowInsetsCompat insets) {
        Insets sysWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        if (loginBackButton != null) {
            ConstraintLayout.LayoutParams backButtonParams = (ConstraintLayout.LayoutParams) loginBackButton.getLayoutParams();
            backButtonParams.topMargin = sysWindowInsets.top + 16;
            loginBackButton.setLayoutParams(backButtonParams);
        }

        if (logoutButton != null) {
            ConstraintLayout.LayoutParams logOutButtonParams = (ConstraintLayout.LayoutParams) logoutButton.getLayoutParams();
            logOutButtonParams.bottomMargin = sysWindowInsets.bottom;
            logoutButton.setLayoutParams(logOutButtonParams);
        }

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Logs in with the credentials that were just registered. The handler forwards overlay changes
     * to this fragment, and on success tells the host through its LoginFragment.LoginListener
     * cast.
     */
    private void startLoginProcess(String email, String passwordValue) {

        FluenzServiceManager.getInstance().login(getActivity(), email, passwordValue, new FluenzServiceManager.LoginProcessHandler() {
            @Override
            public void showLoading() {
                RegisterFragment.this.showLoading();
            }

            @Override
            public void hideLoading() {
                RegisterFragment.this.hideLoading();
            }

            @Override
            public void onSuccess() {
                ((LoginFragment.LoginListener) RegisterFragment.this.getActivity()).loggedIn();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late registration result from touching views that no longer exist.
        // Nulling lets a later call skip the dispose.
        if (registerDisposable != null) {
            registerDisposable.dispose();
            registerDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Implemented by the host activity so the already-registered link can switch to the login
     * screen.
     */
    public interface LoginHandle {
        void navigateToLogin();
    }
}
