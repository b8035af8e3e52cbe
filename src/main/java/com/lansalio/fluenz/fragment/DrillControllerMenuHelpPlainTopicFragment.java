package com.lansalio.fluenz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.HelpPlainTopicParser;
import com.lansalio.fluenz.util.Report;

/**
 * Class with the description of a help topic
 *
 */
public class DrillControllerMenuHelpPlainTopicFragment extends DrillControllerMenuFragment {
	
	/** The help topic parser that needs to be shown on this screen */
	private HelpPlainTopicParser mHelpTopicParser;
	
	/** The view for this help topic screen */
	private View mHelpTopicView;
	/** The view for the back button in the top area */
	private View mHelpBackButton;
	/** The text view with the title of the topic */
	private TextView mHelpTopicTitle;
	/** The text view with the content of the topic */
	private TextView mHelpTopicContent;


    /**
     * Constructor - empty
     */
    public DrillControllerMenuHelpPlainTopicFragment() {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout
		mHelpTopicView = inflater.inflate(R.layout.fragment_drill_controller_menu_help_plain, container, false);
		// When the activity is already finishing, the inflated view is returned without wiring, so
		// the other view fields stay null.
		if (getActivity().isFinishing()) {
			return mHelpTopicView;
		}

		// Get references to all the UI
		mHelpBackButton = mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_back);
		mHelpTopicTitle = (TextView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu_title);
		mHelpTopicContent = (TextView) mHelpTopicView.findViewById(R.id.drill_controller_help_topic_content_text);

		// Create empty listener
		OnClickListener emptyListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		// Create the listener for the help back button
		OnClickListener helpBackMenuListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				drillControllerMenuFragmentListener.onDonePressed();
			}
		};

		// The root view consumes taps so they do not fall through to whatever lies behind this
		// detail screen.
		mHelpTopicView.setOnClickListener(emptyListener);
		// When back is pressed we simply close the detail screen
		mHelpBackButton.setOnClickListener(helpBackMenuListener);
		
		// Load the help topic parser
		if (mHelpTopicParser != null) {
			mHelpTopicTitle.setText(mHelpTopicParser.getName());
			mHelpTopicContent.setText(mHelpTopicParser.getText());
		}

		View menuHelpTopTopView = mHelpTopicView.findViewById(R.id.drill_controller_help_topic_top_menu);
		ViewCompat.setOnApplyWindowInsetsListener(mHelpTopicView, (v, insets) -> applyTopInsets(menuHelpTopTopView, insets));
		// Reapply window insets to ensure they are correctly applied on the first opening
		mHelpTopicView.post(() -> requestInsets(mHelpTopicView));

		
		return mHelpTopicView;
	}

	/**
	 * Function to apply the insets to the view that corresponds to the top message
	 *
	 * @param topView	The view for the top menu area
	 * @param insets The actual window insets to apply
	 */
	WindowInsetsCompat applyTopInsets(View topView, WindowInsetsCompat insets) {
		// Only the top system bar inset is used, added to a 40dp base, e.g. density 3 with a 72px
		// inset gives 120 + 72 = 192px.
		Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

		ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
		// Layout params can be null before attachment, and the resize is then skipped.
		if (layoutParams != null) {
			float density = getResources().getDisplayMetrics().density;
			// Add insets to the height of the top area of the activity
			layoutParams.height = (int) (40 * density) + systemBarInsets.top;
			topView.setLayoutParams(layoutParams);
		}

		// The insets are returned unconsumed so child views can still apply them.
		return insets;
	}

	/**
	 * Function to request the insets to apply
	 */
	static void requestInsets(View mainView) {
		ViewCompat.requestApplyInsets(mainView);
	}

	@Override
	public void cleanUI() {
		// Do nothing
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Google analytics report
		Report.navigation(getClass().getSimpleName());
	}
	
	/**
	 * Function to set the help topic parser that needs to be shown on this fragment
	 * 
	 * @param helpTopicParser
	 */
	public void setHelpTopicParser(HelpPlainTopicParser helpTopicParser) {
		// This must be called before the fragment's view is created, because the parser is only
		// read in onCreateView.
		this.mHelpTopicParser  = helpTopicParser;
	}

}
