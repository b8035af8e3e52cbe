/*
 * Keeps the LastActivity with the greatest timestamp among those passed to add, ignoring nulls.
 */
package com.lansalio.fluenz.util;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.interfaces.LastActivity;

public class LastBookmarkFinder {
    private LastActivity mLastBookmark = null;

    public void add(LastActivity lastActivity) {
        if (lastActivity == null) {
            return;
        }

        // Only a strictly newer timestamp replaces the kept activity; on a tie the earlier-added
        // one stays.
        if (mLastBookmark != null && lastActivity.getActivityTimestamp() <= mLastBookmark.getActivityTimestamp()) {
            return;
        }

        if (mLastBookmark != null) {
            DLog.d("TRACK", "LAH updating last bookmark: " + lastActivity.getActivityTimestamp() + " > " + mLastBookmark.getActivityTimestamp());
        }

        this.mLastBookmark = lastActivity;
    }

    public LastActivity getLastBookmark() {
        return mLastBookmark;
    }
}
