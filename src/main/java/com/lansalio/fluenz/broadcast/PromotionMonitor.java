/*
 * Keeps one process-wide registry of promotion observers, keyed by random ids. register returns
 * the id that remove needs. notifyPromoChanges posts a single pass over the registry to the main
 * thread, which calls live observers and drops those already garbage-collected.
 */
package com.lansalio.fluenz.broadcast;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Tells weakly held observers, on the main thread, that the promotion has changed.
 */
public class PromotionMonitor {

    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static PromotionMonitor instance;

    /**
     * Weak references do not keep an observer alive, so its owner must hold a strong reference to
     * it. The same lock guards register, remove and the notifying pass.
     */
    private final Map<String, WeakReference<PromotionObserver>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PromotionMonitor() {
    }

    public static synchronized PromotionMonitor getInstance() {
        if (instance == null) {
            instance = new PromotionMonitor();
        }
        return instance;
    }

    public synchronized String register(PromotionObserver observer) {
        // A random UUID makes each registration distinct, even when the same observer is
        // registered twice.
        String id = UUID.randomUUID().toString();
        observers.put(id, new WeakReference<>(observer));
        return id;
    }

    public synchronized void remove(String id) {
        observers.remove(id);
    }

    /** The change may come from a worker thread; observers touch views, so they hear of it on the main thread. */
    public void notifyPromoChanges() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PromotionMonitor.this) {
                    Iterator<WeakReference<PromotionObserver>> iterator = observers.values().iterator();
                    while (iterator.hasNext()) {
                        PromotionObserver observer = iterator.next().get();
                        if (observer != null) {
                            observer.onPromotionChange();
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }
}
