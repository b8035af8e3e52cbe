/*
 * Base class for menu fragments whose hosting activity must act as their listener. onAttach casts
 * the activity to the listener interface. A failed cast is logged and recorded to Crashlytics,
 * then rethrown, so attaching fails. Subclasses report fragment changes and the done press through
 * the stored listener, and each one implements cleanUI.
 */
package com.lansalio.fluenz.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class DrillControllerMenuFragment extends Fragment {
	protected final static String LOG_TAG = DrillControllerMenuFragment.class.getName();

	
	public abstract void cleanUI();

	/**
	 * Interface to implement to communicate with Fragments.
	 */
	public interface DrillControllerMenuFragmentListener {
		void onFragmentChange(Fragment fragment, boolean add);
		void onDonePressed();
	}
	
	/**
	 * Set in onAttach and null before it, so subclasses may only call it once the fragment is
	 * attached.
	 */
	protected DrillControllerMenuFragmentListener drillControllerMenuFragmentListener;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.drillControllerMenuFragmentListener = (DrillControllerMenuFragmentListener) activity;
		} catch (ClassCastException e) {
			FirebaseCrashlytics.getInstance().log("Activity (" + activity.getLocalClassName() + ") doesn't implement DrillControllerMenuFragmentListener");
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(activity.toString() + " must implement " + DrillControllerMenuFragmentListener.class.getName());
		}
	}	
}
