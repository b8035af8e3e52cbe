/*
 * Routes a view click to the static DrillActivity.onBuyFluenzButtonClick, passing the activity
 * captured at construction together with the clicked view.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

public final class DrillClickListener implements View.OnClickListener {
    public final DrillActivity drillActivity;

    public DrillClickListener(DrillActivity drillActivity) {
        this.drillActivity = drillActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DrillActivity.onBuyFluenzButtonClick(this.drillActivity, view);
    }
}
