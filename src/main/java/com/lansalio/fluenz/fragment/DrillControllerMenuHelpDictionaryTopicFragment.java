/*
 * Shows a help topic as rows of label and value pairs from a dictionary topic parser, and turns a
 * tapped row into an action. analyzeIntentType sorts the value into email, URL or phone, and
 * launchIntent opens a chooser for email or web, or places a call. A call first needs telephony
 * and the CALL_PHONE permission. While that permission is being requested, the pair waits in mInfo
 * until onRequestPermissionsResult places the call. setHelpTopicParser must run before
 * onCreateView for the list to be filled. The top bar grows by the status-bar inset.
 */
package com.lansalio.fluenz.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.legacy.app.FragmentCompat;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.HelpDictionaryTopicArrayAdapter;
import com.lansalio.fluenz.parser.HelpDictionaryTopicParser;
import com.lansalio.fluenz.util.Report;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DrillControllerMenuHelpDictionaryTopicFragment extends DrillControllerMenuFragment {

	/**
	 * Action chosen for a tapped row's value by analyzeIntentType.
	 */
	public enum INTENT_TYPE {
		URL,
		EMAIL,
		PHONE_NUMBER		
	}
	
	private HelpDictionaryTopicParser mHelpTopicParser;
	/**
	 * Label and value pairs in parser order. first is used as the chooser title; second is the
	 * email, URL or phone number.
	 */
	private ArrayList<Pair<String, String>> mHelpTopicItems;
	private HelpDictionaryTopicArrayAdapter mHelpTopicAdapter;
	private View mHelpTopicView;
	private TextView mHelpTopicTitle;
	private View mHelpBackButton;
	private ListView mHelpTopicList;
	/**
	 * Pair whose call waits on the CALL_PHONE permission result. Each new request overwrites it.
	 */
	private Pair<String, String> mInfo;
	
	public ArrayList<Pair<String, String>> getHelpTopicItems() {
		return mHelpTopicItems;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHelpTopicView = inflater.inflate(R.layout.fragment_drill_controller_menu_help_dictionary, container, false);
		// For a finishing activity the bare layout is returned without listeners or adapter.
		if(getActivity().isFinishing()) {
			return mHelpTopicView;
		}
		
		mHelpBackButton = mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_back);
		mHelpTopicTitle		= (TextView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_title);
		mHelpTopicList		= (ListView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_list);
		
		// An empty click handler makes the root consume taps, so they do not pass to views behind
		// it.
		mHelpTopicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Nothing
			}
		});
		
		mHelpBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		});
		
		// Rows appear only if setHelpTopicParser ran before this view was created.
		if(mHelpTopicParser != null) {
			mHelpTopicTitle.setText(mHelpTopicParser.getName());
			mHelpTopicAdapter = new HelpDictionaryTopicArrayAdapter(getActivity(), R.layout.fragment_drill_controller_menu_help_dictionary_item, mHelpTopicItems);
			mHelpTopicList.setAdapter(mHelpTopicAdapter);
			mHelpTopicAdapter.notifyDataSetChanged();
			mHelpTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mHelpTopicItems directly, because the adapter was built on
					// that same list.
					Pair<String, String> info = mHelpTopicItems.get(position);
					INTENT_TYPE type = analyzeIntentType(info.second);
					launchIntent(type, info);
				}
			});
		}
		
		final View mTopBar = (View) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu);
		ViewCompat.setOnApplyWindowInsetsListener(mHelpTopicView, new OnApplyWindowInsetsListener() {

			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
				return setTopInsetHeight(DrillControllerMenuHelpDictionaryTopicFragment.this, mTopBar, v, windowInsets);
			}
		});
		// Deferred until the view is attached, so the insets listener above is invoked.
		mHelpTopicView.post(new Runnable() {
		    @Override
		    public void run() {
		    	requestApplyInsets(DrillControllerMenuHelpDictionaryTopicFragment.this);
		    }
		});

		
		return mHelpTopicView;
	}	

	@Override
	public void cleanUI() {
		//Nothing		
	}	
	
	/**
	 * Request code that ties the permission result back to the pending call.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 &&
	                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                call(mInfo);
	            }
	        }
    	}
    }
	
	private void launchIntent(INTENT_TYPE type, Pair<String, String> info) {
		Context context = getActivity();
		switch (type) {
		case EMAIL:
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to apps that send email messages.
			intentEmail.setType("message/rfc822");
			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { info.second });
			context.startActivity(Intent.createChooser(intentEmail, info.first));
			break;
		case PHONE_NUMBER:
			// On a device without telephony, tapping a phone row does nothing.
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					// The pair is held until the permission result arrives, since the request is
					// asynchronous.
					mInfo = info;
					FragmentCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
				} else {
					call(info);
				}
			}
			
			break;
		case URL:
			Intent intentWeb = new Intent(Intent.ACTION_VIEW);
			// The value becomes the URI as written, with nothing added or checked.
			intentWeb.setData(Uri.parse(info.second));
			context.startActivity(Intent.createChooser(intentWeb, info.first));
			break;
		default:
			break;
		}
	}
	
	private void call(Pair<String, String> info) {
		// ACTION_CALL dials without further confirmation, which is why CALL_PHONE must be granted
		// first. The value is prefixed with "tel:" to form the URI.
		Intent intentCall = new Intent(Intent.ACTION_CALL);
		intentCall.setData(Uri.parse("tel:" + info.second));
		Intent chooser = Intent.createChooser(intentCall, info.first);
		Context context = getActivity();
		context.startActivity(chooser);
	}
	
	/**
	 * Email is tested first; anything URI.create accepts counts as a URL unless it is a phone number,
	 * and the rest falls through to phone.
	 */
	private INTENT_TYPE analyzeIntentType(String info) {
		INTENT_TYPE type;
		if(isEmail(info)) {
			type = INTENT_TYPE.EMAIL;
		} else if(isUrl(info)) {
			type = INTENT_TYPE.URL;
		} else {
			type = INTENT_TYPE.PHONE_NUMBER;
		}
		return type;
	}
	
	private boolean isEmail(String email) {
	    // Empty or null input is never an email, and Patterns.EMAIL_ADDRESS must match the whole
	    // string.
	    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * URI.create throws on syntax errors and never returns null, so any parseable string, plain
	 * words included, counts as a URL unless it matches a phone number.
	 */
	private boolean isUrl(String url) {
		try {
			// A number written with spaces makes URI.create throw and so ends as PHONE_NUMBER. A
			// parseable value that matches Patterns.PHONE is also excluded here, so it ends the
			// same way.
			if(URI.create(url) != null && !Patterns.PHONE.matcher(url).matches()) {
				return true;
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
			// URI.create reports a syntax error as IllegalArgumentException, which counts as not a
			// URL.
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Report.navigation(this.getClass().getSimpleName());
	}
	
	/**
	 * Top bar height is 40dp scaled by density plus the status-bar inset. At density 3.0 with a
	 * 72px inset, for example, 120 + 72 = 192px. Missing layout params leave the bar unchanged,
	 * and the insets pass on unchanged.
	 */
	public static WindowInsetsCompat setTopInsetHeight(DrillControllerMenuHelpDictionaryTopicFragment fragment, View topBar, View view, WindowInsetsCompat windowInsets) {
		Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
		ViewGroup.LayoutParams topBarParams = topBar.getLayoutParams();
		
		if(topBarParams != null) {
			float height = 40 * (fragment.getResources().getDisplayMetrics().density); 
			
			topBarParams.height = (int) height + statusBars.top;
			topBar.setLayoutParams(topBarParams);
		}
				
		return windowInsets;
	}

	public static void requestApplyInsets(DrillControllerMenuHelpDictionaryTopicFragment fragment) {
		ViewCompat.requestApplyInsets(fragment.mHelpTopicView);
	}	
	
	/**
	 * Copies the parser's map into a list of pairs in insertion order, so rows can be looked up by
	 * position. It must run before onCreateView.
	 */
	public void setHelpTopicParser(HelpDictionaryTopicParser helpTopicParser) {
		this.mHelpTopicParser = helpTopicParser;
		
		LinkedHashMap<String, String> items = mHelpTopicParser.getPairs();
		Iterator<String> iterator = items.keySet().iterator();
		mHelpTopicItems = new ArrayList<Pair<String, String>>();
		while(iterator.hasNext()) {
			String key = iterator.next();
			Pair<String, String> item = new Pair<String, String>(key, items.get(key));
			mHelpTopicItems.add(item);
		}
	}
}
