package com.lansalio.fluenz;

import android.database.Cursor;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.interfaces.LahObserver;
import com.lansalio.fluenz.interfaces.LastActivity;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This singleton receives Last Activity info and resends it locally to the registered
 * observers
 */
public class LastActivityHandoffMonitor {
    private static LastActivityHandoffMonitor instance;

    /**
     * Keyed by the UUID returned from addObserver. Weak references keep this map from holding
     * observers alive.
     */
    private Map<String, WeakReference<LahObserver>> observers = new HashMap<>();

    private LastActivityHandoffMonitor() {
    }

    /**
     * Holds the monitor lock for the whole query and loop, so observers cannot be added or removed
     * in the middle.
     */
    private void broadcastNewLastBookmark(LastActivity lastActivity) {
        synchronized (this) {
            DLog.d("TRACK", "LAH broadcast start");

            // Only the first row of the bookmark list is used as the latest bookmark.
            Cursor cursor = BookmarkQueries.getBookmarksList().executeQuery(DApplication.getInstance());

            if ((cursor != null) && cursor.moveToNext()) {
                Bookmark lastBookmark = CursorUtil.extractExtendedBookmarkInfoFromCursor(cursor);

                DLog.d("TRACK", "LAH broadcast lastBookmark: " + lastBookmark);

                if (lastBookmark != null) {
                    final LastActivityHandoff lastActivityHandoff = new LastActivityHandoff(lastBookmark, lastActivity);
                    // Iterate over a copy, as stale observers are removed along the way
                    for (String key : new ArrayList<>(observers.keySet())) {
                        // Observers are called later on the UI thread, not inside this lock. The
                        // strong local reference keeps each one alive until its callback runs.
                        final LahObserver observer = observers.get(key).get();
                        if (observer != null) {
                            DApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onNewLastActivity(lastActivityHandoff);
                                }
                            });
                        } else {
                            // The lock is reentrant, so removing from within the synchronized
                            // block is allowed. Iterating over the key copy avoids a
                            // ConcurrentModificationException.
                            removeObserver(key);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static LastActivityHandoffMonitor getInstance() {
        // Locks on the class object, unlike the instance methods that lock on this.
        synchronized (LastActivityHandoffMonitor.class) {
            if (instance == null) {
                instance = new LastActivityHandoffMonitor();
            }
        }
        return instance;
    }

    /**
     * Adds an observer for the current last activity. The observer's only method will be called in
     * UI thread as soon as any new latest activity is available (from other device). Observers are
     * linked to WeakReference so they are removed once their enclosing activity/fragment is gone.
     *
     * @param observer a proxy object which contains the code we want to run on new last activities
     * @return the observer id, to be used later for remover operation if obsolete
     */
    public String addObserver(LahObserver observer) {
        String id;
        synchronized (this) {
            id = UUID.randomUUID().toString();
            observers.put(id, new WeakReference<>(observer));
        }
        return id;
    }

    public void removeObserver(String id) {
        synchronized (this) {
            // A null id is ignored, so callers may pass an id they never received.
            if (id == null) {
                return;
            }
            observers.remove(id);
        }
    }

    /**
     * Broadcasts the given last activity to the observers if it comes from another device and
     * differs from the last known handoff.
     */
    public void setLastBookmark(LastActivity lastActivity) {
        DLog.d("TRACK", "LAH start: " + lastActivity);

        // Both checks are needed, because the timestamp string is compared with the stored id
        // below.
        if (lastActivity == null || lastActivity.getActivityTimestamp() == null) {
            return;
        }

        Preferences prefs = Preferences.getInstance(DApplication.getInstance());
        String localDeviceId = prefs.getDeviceId();

        DLog.d("TRACK", "LAH deviceId: " + lastActivity.getDeviceId() + " vs localId: " + localDeviceId);

        // Activity with no device id, or from this device, is never broadcast.
        if ((lastActivity.getDeviceId() == null) || lastActivity.getDeviceId().equals(localDeviceId)) {
            return;
        }

        // Check if it differs from our latest handoff
        DLog.d("TRACK", "LAH Monitor: " + lastActivity.getActivityTimestamp());
        String lastId = prefs.getLastHandoffId();
        DLog.d("TRACK", "LAH lastId: " + lastId);
        if (lastId != null) {
            // Only the broadcast is skipped here; the stored id is not updated. That happens only
            // through updateLastActivityId.
            if (lastId.equals(lastActivity.getActivityTimestamp().toString())) {
                // It's the latest we already know, so we skip it
                return;
            }
        }

        broadcastNewLastBookmark(lastActivity);
    }

    /**
     * Updates the last activity information into the shared preferences
     */
    public void updateLastActivityId(String newId) {
        // Stores the id that setLastBookmark compares with. It should be the LastActivityHandoff
        // id, meaning the timestamp text, for duplicate handoffs to be skipped.
        synchronized (this) {
            Preferences.getInstance(DApplication.getInstance()).setLastHandoffId(newId);
        }
    }
}
