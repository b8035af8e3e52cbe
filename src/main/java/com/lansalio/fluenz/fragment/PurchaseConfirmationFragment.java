/*
 * Asks the user to confirm buying a language, level or session, and on confirmation opens the
 * purchase activity. newInstance packs an object id and type into the arguments. onCreateView
 * reads them back, takes the language code from the first two characters of the id and builds the
 * title. For the level and session types it also appends a level name looked up from the first
 * three characters. onBuyPressed reuses the saved language code and id, so it depends on
 * onCreateView having bound and filled the fields first.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.PurchaseActivity;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.persistence.queries.LanguageQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.util.Report;

public class PurchaseConfirmationFragment extends Fragment {

    private static String OBJECT_ID = "objectId";
    private static String OBJECT_TYPE = "objectType";

    @BindView(R.id.buy_button)
    protected Button mBuyFluenz;

    @BindView(R.id.purchase_confirmation_title)
    protected TextView mTitle;

    private String mObjectId;
    private String mObjectType;
    private String languageCode;

    /**
     * Null id or type is rejected here because onCreateView calls substring and equals on both.
     * The instance is retained across configuration changes.
     */
    public static PurchaseConfirmationFragment newInstance(String objectId, String objectType) throws Fragment.InstantiationException {
        if (objectId == null || objectType == null) {
            throw new Fragment.InstantiationException("An error occurred instantiating the fragment.", new Exception("The object and type shouldn't be null"));
        }
        PurchaseConfirmationFragment fragment = new PurchaseConfirmationFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putString(OBJECT_ID, objectId);
        args.putString(OBJECT_TYPE, objectType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);

        // Skip binding the views when the activity is finishing
        if (getActivity().isFinishing()) {
            // Without ButterKnife.bind the title stays unset and neither button gets a click
            // handler.
            return rootView;
        }
        ButterKnife.bind(this, rootView);

        mBuyFluenz.setText(DApplication.getHtmlSpannedFrom(R.string.fluenz_store_button_formatted));

        // Read the object id and type from the arguments, if present
        BaseBundle args = getArguments();
        if (args != null) {
            mObjectId = args.getString(OBJECT_ID);
            mObjectType = args.getString(OBJECT_TYPE);
        }

        // The id must be at least two characters long, or three for the level and session types,
        // or substring throws. Example: id "abc12" gives language code "ab" and level key "abc".
        String languageName = LanguageQueries.getLanguageName(mObjectId.substring(0, 2));
        languageCode = mObjectId.substring(0, 2);

        // Any other type keeps the title at the bare language name.
        if (mObjectType.equals("level") || mObjectType.equals("session")) {

            languageName = languageName + " " + LevelQueries.getLevelName(mObjectId.substring(0, 3));
        }
        mTitle.setText(DApplication.getStringFrom(R.string.purchase_confirmation_question, languageName));
        return rootView;
    }

    @OnClick(R.id.back)
    public void onBackButtonPressed(){
        getActivity().onBackPressed();
    }

    @OnClick(R.id.buy_button)
    public void onBuyPressed() {
        Analytics.logLanguageSelected(Analytics.LanguageSelectionSource.PRE_DETERMINED, languageCode);
        startActivity(PurchaseActivity.getIntent(getActivity(), mObjectId, mObjectType));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a host implementing SidebarController gets its sidebar disabled; other hosts are
        // left unchanged.
        if (getActivity() instanceof SidebarController) {
            ((SidebarController) getActivity()).disableSidebar();
        }
        Report.navigation(getClass().getSimpleName());
    }
}
