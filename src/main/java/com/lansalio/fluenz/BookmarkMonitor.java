/*
 * Process-wide singleton holding a sync status, IDLE or SYNCING, and telling registered observers
 * each time a setter runs. Observers are held through weak references under random UUID keys;
 * broadcastStatus calls every live observer with the status and removes entries whose observer is
 * gone. The callbacks run on the thread that called setIdle or setSyncing, while it holds this
 * object's lock.
 */
package com.lansalio.fluenz;

import com.lansalio.fluenz.interfaces.BookmarkObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class BookmarkMonitor {

	public static final int IDLE = 0;
	public static final int SYNCING = 1;

	private static BookmarkMonitor instance;

	private int status = IDLE;
	/**
	 * Weak references keep registration from holding observers alive; the returned key is the only
	 * way to remove an entry early.
	 */
	private Map<String, WeakReference<BookmarkObserver>> observers = new HashMap<>();

	// PRIVATE CONSTRUCTOR ---------------------------------------------------------------------

	private BookmarkMonitor() {
	}

	// PRIVATE METHODS -------------------------------------------------------------------------

	private void broadcastStatus() {
		synchronized (this) {
			// Iterator removal avoids modifying the map while iterating over it
			Iterator<String> iterator = observers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				BookmarkObserver observer = this.observers.get(key).get();
				if (observer != null) {
					observer.onStatusChange(this.status);
				} else {
					// Removing through the iterator drops a cleared reference without a
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
	}

	// PUBLIC METHODS --------------------------------------------------------------------------

	public static BookmarkMonitor getInstance() {
		synchronized (BookmarkMonitor.class) {
			// Created lazily on first use under the class lock, so concurrent first calls get one
			// instance.
			if (instance == null) {
				instance = new BookmarkMonitor();
			}

			return instance;
		}
	}

	public String addObserver(BookmarkObserver observer) {
		synchronized (this) {
			String id = UUID.randomUUID().toString();
			this.observers.put(id, new WeakReference<>(observer));

			return id;
		}
	}

	public boolean isSyncing() {
		return (this.status == SYNCING);
	}

	public void removeObserver(String key) {
		synchronized (this) {
			if (key != null) {
				// A null or unknown key changes nothing.
				this.observers.remove(key);
			}
		}
	}

	public void setIdle() {
		synchronized (this) {
			this.status = IDLE;
			// Observers are notified even when the status was already IDLE, so two setIdle calls
			// give two notifications.
			broadcastStatus();
		}
	}

	public void setSyncing() {
		synchronized (this) {
			status = SYNCING;
			broadcastStatus();
		}
	}
}
