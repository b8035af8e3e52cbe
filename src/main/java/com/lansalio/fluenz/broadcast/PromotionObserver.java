/*
 * A callback that PromotionMonitor runs on the main thread each time the promotion changes.
 */
package com.lansalio.fluenz.broadcast;

public interface PromotionObserver {
    void onPromotionChange();
}
