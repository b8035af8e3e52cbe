/*
 * Pairs UserSessionDataManager init and destroy with a started flag under one class-wide lock, so
 * repeated onStart calls initialise once and onStop tears down only after a start; Java locks are
 * reentrant, so the nested locking works.
 */
package com.lansalio.fluenz;

import com.lansalio.fluenz.manager.UserSessionDataManager;

public class AppLifeCycle {

    private static boolean started = false;

    private static void initManagers() {
        synchronized (AppLifeCycle.class) {
            if (!started) {
                UserSessionDataManager.init();

                started = true;
            }
        }
    }

    public static void onStart() {
        synchronized (AppLifeCycle.class) {
            initManagers();
        }
    }

    public static void onStop() {
        synchronized (AppLifeCycle.class) {
            if (started) {
                UserSessionDataManager.destroy();

                started = false;
            }
        }
    }
}
