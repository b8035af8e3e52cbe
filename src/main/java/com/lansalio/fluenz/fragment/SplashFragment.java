/*
 * Shows the splash screen, then sends the host activity either to login or to the main menu. When
 * the view is created it marks the session as being in its initial sync and checks the stored
 * user's token. With a token, a background task loads the session data and then calls
 * goToMainMenu. Without one, goToLogin is called after a one second delay. The host is the
 * listener: it is set in onAttach, cleared in onDetach, and checked for null before each call, so
 * a detached fragment skips navigation.
 */
package com.lansalio.fluenz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashFragment extends Fragment {
    
    private static final String LOG_TAG = SplashFragment.class.getName();

    private SplashFragmentListener splashFragmentListener;
    
    private View splashScreenView;
    
    public interface SplashFragmentListener {
        void goToLogin();
        void goToMainMenu();
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The crash report records which activity class failed the cast before the exception is
        // rethrown with a clearer message.
        try {
            splashFragmentListener = (SplashFragmentListener) activity;
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().log("Activity (" + activity.getLocalClassName() + ") doesn't implement " + SplashFragmentListener.class.getName());
            FirebaseCrashlytics.getInstance().recordException(e);

            throw new ClassCastException(activity.toString() + " must implement " + SplashFragmentListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        splashFragmentListener = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        splashScreenView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return splashScreenView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Preferences prefs = Preferences.getInstance(getActivity());
        User userInfo = prefs.getUserInfo();
                
        // Set before the token check so the initial sync flag applies on both the login and main
        // menu routes.
        UserSessionData.getInstance().setInitialSync(true);
        
        if (userInfo.getToken() != null) {
            new InitialDataLoaderTask().execute(getActivity());
        } else {
            Runnable goToLoginTask = new Runnable() {
                
                @Override
                public void run() {
                    if (splashFragmentListener != null) {
                        splashFragmentListener.goToLogin();
                    }
                }
            };
            
            // The Handler is bound to the main thread's looper, so goToLoginTask runs there after
            // 1000 ms.
            new Handler().postDelayed(goToLoginTask, 1000);
        }
    }
    
    /**
     * Inner class, so onPostExecute reads the fragment's current listener field. doInBackground
     * loads the session data off the main thread, using contexts[0], the activity passed to
     * execute. onPostExecute then runs on the main thread.
     */
    public class InitialDataLoaderTask extends AsyncTask<Context, Void, Void> {

        private InitialDataLoaderTask() {
        }
        
        @Override
        public Void doInBackground(Context... contexts) {
            UserSessionData.getInstance().loadUserSessionData(contexts[0]);
            return null;
        }
        
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (splashFragmentListener != null) {
                splashFragmentListener.goToMainMenu();
            }
        }       
    }

}
