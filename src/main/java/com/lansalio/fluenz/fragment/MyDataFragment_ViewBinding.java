/*
 * Connects MyDataFragment's annotated fields and click handlers to the views of an inflated
 * layout, and undoes this on unbind. ButterKnife.bind(this, view) in the fragment creates it with
 * the inflated root. The constructor looks up each view by id and writes it into the matching
 * fragment field, then sets click listeners that call loadMyData and openSidebar. unbind clears
 * those fields and both listeners, and may run only once per instance.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.view.UserDataStatsView;

public class MyDataFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null, which is how a second unbind is detected.
     */
    private MyDataFragment target;

    /**
     * Kept so unbind can remove the listeners set on these views.
     */
    private View retryButtonView;
    private View sidebarButtonView;

    @UiThread
    public MyDataFragment_ViewBinding(final MyDataFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is absent from source, and the quoted
        // description appears in the message. The AsType form also fails when the view has a
        // different type.
        target.greetings = Utils.findRequiredViewAsType(source, R.id.user_greetings, "field 'greetings'", TextView.class);
        target.yearsAgoValue = Utils.findRequiredViewAsType(source, R.id.years_count, "field 'yearsAgoValue'", TextView.class);
        target.yearsAgoLabel = Utils.findRequiredViewAsType(source, R.id.years_ago, "field 'yearsAgoLabel'", TextView.class);
        target.monthsAgoValue = Utils.findRequiredViewAsType(source, R.id.months_count, "field 'monthsAgoValue'", TextView.class);
        target.monthsAgoLabel = Utils.findRequiredViewAsType(source, R.id.months_ago, "field 'monthsAgoLabel'", TextView.class);
        target.daysAgoValue = Utils.findRequiredViewAsType(source, R.id.days_count, "field 'daysAgoValue'", TextView.class);
        target.daysAgoLabel = Utils.findRequiredViewAsType(source, R.id.days_ago, "field 'daysAgoLabel'", TextView.class);
        target.startedDate = Utils.findRequiredViewAsType(source, R.id.started_date, "field 'startedDate'", TextView.class);
        target.bestLanguangeLevel = Utils.findRequiredViewAsType(source, R.id.best_language_level, "field 'bestLanguangeLevel'", TextView.class);
        target.bestSession = Utils.findRequiredViewAsType(source, R.id.best_session, "field 'bestSession'", TextView.class);
        target.bestDate = Utils.findRequiredViewAsType(source, R.id.best_date, "field 'bestDate'", TextView.class);
        target.bestScore = Utils.findRequiredViewAsType(source, R.id.best_score, "field 'bestScore'", TextView.class);
        target.bestTime = Utils.findRequiredViewAsType(source, R.id.best_time, "field 'bestTime'", TextView.class);
        target.lastSessionStats = Utils.findRequiredViewAsType(source, R.id.last_session, "field 'lastSessionStats'", UserDataStatsView.class);
        // mDataScroller, errorContainer and noDataContainer need only be Views, so these use the
        // plain lookup without a type cast.
        target.mDataScroller = Utils.findRequiredView(source, R.id.my_data_container, "field 'mDataScroller'");
        target.last3Stats = Utils.findRequiredViewAsType(source, R.id.last_3, "field 'last3Stats'", UserDataStatsView.class);
        target.lifetimeStats = Utils.findRequiredViewAsType(source, R.id.lifetime, "field 'lifetimeStats'", UserDataStatsView.class);
        target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
        target.errorContainer = Utils.findRequiredView(source, R.id.my_data_error, "field 'errorContainer'");
        target.noDataContainer = Utils.findRequiredView(source, R.id.my_data_no_data, "field 'noDataContainer'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.session_by_session_list, "field 'mRecyclerView'", RecyclerView.class);

        View v;
        v = Utils.findRequiredView(source, R.id.my_data_retry_button, "method 'loadMyData'");
        retryButtonView = v;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a quick series of taps on
        // retry is not each passed to loadMyData.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.loadMyData();
            }
        });

        v = Utils.findRequiredView(source, R.id.sidebar_button, "method 'openSidebar'");
        sidebarButtonView = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openSidebar();
            }
        });
    }

    /**
     * Throws IllegalStateException if the bindings were already cleared. It clears target first,
     * then nulls the fragment's view fields, then detaches both click listeners so the views no
     * longer call into the fragment.
     */
    @Override
    @CallSuper
    public void unbind() {
        MyDataFragment target = this.target;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        
        this.target = null;

        target.greetings = null;
        target.yearsAgoValue = null;
        target.yearsAgoLabel = null;
        target.monthsAgoValue = null;
        target.monthsAgoLabel = null;
        target.daysAgoValue = null;
        target.daysAgoLabel = null;
        target.startedDate = null;
        target.bestLanguangeLevel = null;
        target.bestSession = null;
        target.bestDate = null;
        target.bestScore = null;
        target.bestTime = null;
        target.lastSessionStats = null;
        target.mDataScroller = null;
        target.last3Stats = null;
        target.lifetimeStats = null;
        target.errorMessage = null;
        target.errorContainer = null;
        target.noDataContainer = null;
        target.mRecyclerView = null;
        
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
        sidebarButtonView.setOnClickListener(null);
        sidebarButtonView = null;
    }
}
