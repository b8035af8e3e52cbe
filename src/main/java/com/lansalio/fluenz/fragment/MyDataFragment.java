/*
 * Loads the user's progress summary from the service and renders it in one of three panels: the
 * data screen, an error panel or a no-data panel, each shown by a method that hides the other two.
 * onCreateView binds the views, then either redraws the parser kept in mData or calls loadMyData.
 * loadMyData puts a loading view on the activity's root container and subscribes to the request on
 * the io scheduler, observing on the main thread. Results go to MyDataParsedConsumer and failures
 * to MyDataErrorConsumer, both built with this fragment. The static onMyDataLoaded and
 * onMyDataError route these into loadDataParser, a dialog, the activity, or the error panel.
 */
package com.lansalio.fluenz.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.adapter.MyDataStatsContent;
import com.lansalio.fluenz.adapter.MyDataStatsHeader;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.parser.MyDataParser;
import com.lansalio.fluenz.parser.MyDataStatsParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.NetworkUtil;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.UserDataStatsView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MyDataFragment extends Fragment {
    @BindView(R.id.session_by_session_list)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.user_greetings)
    protected TextView greetings;
    @BindView(R.id.years_count)
    protected TextView yearsAgoValue;
    @BindView(R.id.years_ago)
    protected TextView yearsAgoLabel;
    @BindView(R.id.months_count)
    protected TextView monthsAgoValue;
    @BindView(R.id.months_ago)
    protected TextView monthsAgoLabel;
    @BindView(R.id.days_count)
    protected TextView daysAgoValue;
    @BindView(R.id.days_ago)
    protected TextView daysAgoLabel;
    @BindView(R.id.started_date)
    protected TextView startedDate;
    @BindView(R.id.best_language_level)
    protected TextView bestLanguangeLevel;
    @BindView(R.id.best_session)
    protected TextView bestSession;
    @BindView(R.id.best_date)
    protected TextView bestDate;
    @BindView(R.id.best_score)
    protected TextView bestScore;
    @BindView(R.id.best_time)
    protected TextView bestTime;
    @BindView(R.id.last_session)
    protected UserDataStatsView lastSessionStats;
    @BindView(R.id.my_data_container)
    protected View mDataScroller;
    @BindView(R.id.last_3)
    protected UserDataStatsView last3Stats;
    @BindView(R.id.lifetime)
    protected UserDataStatsView lifetimeStats;
    @BindView(R.id.my_data_error)
    protected View errorContainer;
    @BindView(R.id.error_message)
    protected TextView errorMessage;
    @BindView(R.id.my_data_no_data)
    protected View noDataContainer;
    /**
     * Inflated on the first fadeIn call and then reused for every target, so one Animator object
     * is retargeted for each fade.
     */
    Animator fadeIn;
    protected FragmentManager fm;
    protected ViewGroup mContainer;
    /**
     * Loading overlay, created once by showLoadingDialog and attached to or removed from the
     * activity's root_container; isLoading treats "has a parent" as a load in progress.
     */
    protected View mLoadingDialog;
    /**
     * Last parser rendered in full; it outlives the view, so onCreateView can redraw it without a
     * new request.
     */
    protected MyDataParser mData;
    /**
     * Subscription for the running request, disposed and cleared in onDestroyView.
     */
    private Disposable mMyDataDisposable;

    /**
     * Normal data goes to loadDataParser with the fade-in. A maintenance response shows a dialog
     * with the server message, and its action leaves the screen through onBackPressed. An auth
     * error is handed to MenuActivity.onInvalidData, so the host must be a MenuActivity. If both
     * flags are set, maintenance wins. Neither of these two branches removes the loading view
     * here.
     */
    public static void onMyDataLoaded(final MyDataFragment _this, MyDataParser myDataParser) {
        if (!myDataParser.isAuthError() && !myDataParser.isMaintenance()) {
            _this.loadDataParser(myDataParser, true);
        } else {
            if (myDataParser.isMaintenance()) {
                ViewUtil.createMaintenanceAlertDialog(_this.getActivity(), null, myDataParser.getMessage(),  new Runnable() {
                    @Override
                    public void run() {
                        _this.onBackPressed();
                    }
                }).show();
            } else {
                ((MenuActivity) _this.getActivity()).onInvalidData();
            }
        }
    }

    /**
     * Logs and records the failure, then shows the server error panel and removes the loading
     * view.
     */
    public static void onMyDataError(MyDataFragment _this, Throwable throwable) {
        DLog.d("TRACK", "Error My Data", throwable);
        FirebaseCrashlytics.getInstance().log("Error getting My Data json");
        FirebaseCrashlytics.getInstance().recordException(throwable);
        _this.showError(R.string.data_error_server);
        _this.hideLoadingDialog();
    }

    private void fadeIn(View view) {
        if (fadeIn == null) {
            fadeIn = AnimatorInflater.loadAnimator(getActivity(), R.animator.fast_fade_in);
        }
        fadeIn.setTarget(view);
        fadeIn.start();
    }

    private void hideError() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the overlay was never created or is already detached, so any path may call
     * it more than once.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.getParent() != null) {
            ((ViewGroup) mLoadingDialog.getParent()).removeView(mLoadingDialog);
        }
    }

    private void hideMyData() {
        // INVISIBLE rather than GONE keeps the data container's layout space while another panel
        // is shown.
        mDataScroller.setVisibility(View.INVISIBLE);
    }

    private void hideNoData() {
        noDataContainer.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return mLoadingDialog != null && mLoadingDialog.getParent() != null;
    }

    /**
     * A no-data parser shows the no-data panel. An invalid parser is recorded and shows the server
     * error. Otherwise every section is filled and the data panel shown. An exception thrown while
     * filling is caught at the end, recorded, and turned into the error panel. mData is assigned
     * only after the list is set up, so a failed render leaves the previous value in place. The
     * loading view is removed on every path.
     */
    private void loadDataParser(MyDataParser jsonObject, boolean doAnimation) {
        try {
            if (jsonObject.isNoData()) {
                showNoData();
            } else {
                if (!jsonObject.isValid()) {
                    DLog.d("TRACK", "Error My Data, invalid data");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("My Data format is not valid"));

                    showError(R.string.data_error_server);
                } else {
                    // The greeting name comes from stored preferences, not from the parser.
                    final User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();

                    greetings.setText(getResources().getString(R.string.data_greetings, user.getName()));

                    // Integer.parseInt throws on a non-numeric or null count. The outer catch
                    // records it, takes down the loading view and shows the error.
                    final int years = Integer.parseInt(jsonObject.getUser().getCreatedTime().getYears());
                    final int months = Integer.parseInt(jsonObject.getUser().getCreatedTime().getMonths());
                    final int days = Integer.parseInt(jsonObject.getUser().getCreatedTime().getDays());
                    // values counts how many of the three units are non-zero and picks the joining
                    // words. Example: 2 years, 0 months, 5 days gives values 2. The year label
                    // then ends in the "and" string, the month fields are blanked, and the day
                    // value gets a leading space and ends with started_ago.
                    final int values = (years > 0 ? 1 : 0) + (months > 0 ? 1 : 0) + (days > 0 ? 1 : 0);

                    // years
                    if (years > 0) {
                        String append = ",";

                        // With all three units present, the year label ends in a comma and months
                        // take the "and". With two units, years take the "and". With years alone,
                        // the year label closes the phrase with started_ago.
                        if (values < 3) {
                            append = " " + (values == 2 ? getString(R.string.and) : getString(R.string.started_ago));
                        }
                        yearsAgoValue.setText("" + years);
                        yearsAgoLabel.setText(" " + (years == 1 ? getString(R.string.year_ago) : getString(R.string.years_ago)) + append);
                    } else {
                        yearsAgoLabel.setText("");
                        yearsAgoValue.setText("");
                    }

                    // months
                    if (months > 0) {
                        // Months get a leading space only after a year value. They end in "and"
                        // when days follow, otherwise in started_ago.
                        final String preSpace = (years > 0 ? " " : "");
                        final String append2 = " " + ((days > 0 ? getString(R.string.and) : getString(R.string.started_ago)));
                        monthsAgoValue.setText(preSpace + months);
                        monthsAgoLabel.setText(" " + (months == 1 ? getString(R.string.month_ago) : getString(R.string.months_ago)) + append2);
                    } else {
                        monthsAgoLabel.setText("");
                        monthsAgoValue.setText("");
                    }

                    // days
                    if (days > 0) {
                        // Days are always last, so they always close with started_ago. The leading
                        // space appears whenever another unit comes before them.
                        final String preSpace = (values >= 2 ? " " : "");
                        final String append2 = " " + (getString(R.string.started_ago));
                        daysAgoValue.setText(preSpace + days);
                        daysAgoLabel.setText(" " + (days == 1 ? getString(R.string.day_ago) : getString(R.string.days_ago)) + append2);
                    } else {
                        daysAgoValue.setText("");
                        daysAgoLabel.setText("");
                    }

                    // set to not visible if there are no values
                    if (values == 0) {
                        // With all three counts zero every field already holds empty text; only
                        // the day label is also collapsed.
                        daysAgoLabel.setVisibility(View.GONE);
                    } else {
                        DLog.d("TRACK", "Day visible");
                        // Needed because the views persist across renders, and an earlier all-zero
                        // render may have hidden the label.
                        daysAgoLabel.setVisibility(View.VISIBLE);
                    }

                    startedDate.setText(getString(R.string.started_on) + " " + jsonObject.getUser().getStartedDate());

                    setPersonalBest(jsonObject);

                    // Each Card fills one stats view; a null card throws in setDataStats and ends
                    // in the outer catch as a render error.
                    setDataStats(last3Stats, jsonObject.getLast3Visits());
                    setDataStats(lifetimeStats, jsonObject.getLifeTimeVisits());
                    setDataStats(lastSessionStats, jsonObject.getLastVisit());

                    lastSessionStats.setLanguangeLevel(jsonObject.getLastBookmark().getLevelName());


                    List<MyDataStatsContent> list = new ArrayList<>();

                    // One header object is passed to every row built below.
                    MyDataStatsHeader header = new MyDataStatsHeader();
                    for (final MyDataStatsParser stat : jsonObject.getStats()) {
                        try {
                            // Called only to see whether it throws. A stat whose
                            // getShortFormattedDate fails is logged and left out of the list,
                            // while the remaining stats still render.
                            stat.getShortFormattedDate();
                            list.add(new MyDataStatsContent(header, stat));
                        } catch (Exception e) {
                            DLog.d("TRACK", "Error with stats", e);
                            FirebaseCrashlytics.getInstance().log("Error with some Session by Session Stats");
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    final FlexibleAdapter adapter = new FlexibleAdapter<>(list);

                    // A click opens the details screen for that row, then toggles its selection. A
                    // ClassCastException from an item that is not a MyDataStatsContent is ignored,
                    // and the click is reported as handled either way.
                    adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position) {
                            try {
                                loadDetails((MyDataStatsContent) adapter.getItem(position));

                                adapter.toggleSelection(position);
                            } catch (ClassCastException e) {
                            }

                            return true;
                        }
                    });
                    adapter.setDisplayHeadersAtStartUp(true);
                    adapter.setMode(1);

                    DLog.d("TRACK", "adapter size: " + adapter.getCurrentItems().size() + "");
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.setAdapter(adapter);

                    mData = jsonObject;

                    showMyData(doAnimation);
                }
            }

            hideLoadingDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            hideLoadingDialog();
            showError(R.string.data_error_server);
        }
    }

    /**
     * Replaces main_container with a details fragment for the row's parser and adds the change to
     * the back stack, so Back returns here. The four animators are enter, exit, pop-enter and
     * pop-exit, in that order. The FragmentManager is taken from the activity once and kept.
     */
    private void loadDetails(MyDataStatsContent item) {
        if (fm == null) {
            fm = getActivity().getFragmentManager();
        }

        MyDataDetailsFragment fragment = MyDataDetailsFragment.newInstance(item.getParser());
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);

        ft.replace(R.id.main_container, fragment, "MY_DATA_DETAILS_SCREEN");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Average help is shown with a percent sign appended, e.g. 35 becomes "35%"; the other values
     * pass to the view unchanged.
     */
    private void setDataStats(UserDataStatsView view, MyDataParser.Card data) {
        view.setAvgHelpPercent(data.getAveragePercentageHelpedAnswers() + "%");
        view.setTotalCorrectExercises(data.getTotalCorrectExercises());
        view.setScore(data.getGrade());
        view.setTimeSpent(data.getTimeSpent());
    }

    private void setPersonalBest(MyDataParser jsonObject) {
        bestDate.setText(jsonObject.getPersonalBest().getDate());
        bestTime.setText(jsonObject.getPersonalBest().getTimeSpent());
        bestScore.setText(jsonObject.getPersonalBest().getGrade());
    }

    /**
     * Hides the other two panels first, so only one of data, no data and error is visible; the
     * argument is a string resource id.
     */
    private void showError(int message) {
        hideMyData();
        hideNoData();

        errorMessage.setText(message);
        errorContainer.setVisibility(View.VISIBLE);
        fadeIn(errorContainer);
    }

    /**
     * The overlay is built once against root_container and added there only if not already
     * attached. Adding a view that already has a parent throws, so repeated retries cannot stack
     * the overlay.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            ViewGroup parent = (ViewGroup) getActivity().findViewById(R.id.root_container);
            mLoadingDialog = ViewUtil.createConnectionProgressView(getActivity(), parent, false);
        }

        if (!isLoading()) {
            DLog.d("TRACK", "loadgi");
            ViewGroup root = (ViewGroup) getActivity().findViewById(R.id.root_container);
            root.addView(mLoadingDialog);
        }
    }

    /**
     * Both the list and its container are made visible. Without animation, the container's alpha
     * is set straight to 1 so it is fully opaque at once.
     */
    private void showMyData(boolean doAnimate) {
        hideError();
        hideNoData();
        DLog.d("TRACK", "showing my data");
        mRecyclerView.setVisibility(View.VISIBLE);
        mDataScroller.setVisibility(View.VISIBLE);

        if (doAnimate) {
            fadeIn(mDataScroller);
        } else {
            mDataScroller.setAlpha(1);
        }
    }

    private void showNoData() {
        hideMyData();
        hideError();
        noDataContainer.setVisibility(View.VISIBLE);
        fadeIn(noDataContainer);
    }

    /**
     * Bound to the retry button and also called from onCreateView when nothing is cached. The
     * loading view goes up first. With no network it is taken down again and the no-network error
     * is shown, with no request made. Otherwise the request runs on the io scheduler and both
     * consumers run on the main thread. The Disposable is kept so onDestroyView can cancel it.
     */
    @OnClick(R.id.my_data_retry_button)
    public void loadMyData() {
        showLoadingDialog();

        if (!NetworkUtil.checkAvailableNetwork(getActivity())) {
            showError(R.string.data_error_no_network);
            hideLoadingDialog();
        } else {
            mMyDataDisposable = FluenzServiceManager.getInstance()
                    .getMyData()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new MyDataParsedConsumer(this), new MyDataErrorConsumer(this));
        }
    }

    /**
     * Used as the maintenance dialog's action; it delegates to the activity.
     */
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * A request still running is dropped with the view, and so is its loading view, which sits
     * on the activity; a new view loads the data again.
     */
    @Override
    public void onDestroyView() {
        if (mMyDataDisposable != null) {
            mMyDataDisposable.dispose();
            mMyDataDisposable = null;
        }
        hideLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reuses an existing view instead of inflating again. On first inflation the views are bound
     * and titled, then a cached parser is redrawn without the fade, or the data is requested. If
     * the activity is finishing, the inflated view is returned unbound and nothing loads.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view;

        if (getView() != null) {
            view = getView();
        } else {
            view = inflater.inflate(R.layout.fragment_my_data, container, false);

            if (!getActivity().isFinishing()) {
                mContainer = (ViewGroup) view;

                ButterKnife.bind(this, view);

                lastSessionStats.setTitle(R.string.my_last_session);
                last3Stats.setTitle(R.string.last_3_visits);
                lifetimeStats.setTitle(R.string.lifetime);


                //if i'm coming back to the screen and the parser is already loaded
                if (mData != null) {
                    loadDataParser(mData, false);
                } else {
                    loadMyData();
                }
            }
        }

        return view;
    }

    /**
     * Reports the screen, marks My Data in the menu and enables the sidebar; the casts require the
     * host to be a MenuActivity that also implements SidebarController.
     */
    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(getClass().getSimpleName());
        ((MenuActivity) getActivity()).setMenuChecked(SidebarMenu.MY_DATA);
        ((SidebarController) getActivity()).enableSidebar();
    }

    /**
     * Reached through the sidebar_button click listener set in the binding class.
     */
    @OnClick(R.id.sidebar_button)
    public void openSidebar() {
        ((SidebarController) getActivity()).openSidebar();
    }
}
