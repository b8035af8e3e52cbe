/*
 * Lazily creates one shared settings object under a class-wide lock. The object reports whether
 * video autoplay is enabled, which starts false.
 */
package com.lansalio.fluenz;

/**
 * Application-wide settings, shared through a singleton instance.
 */
public class Settings {
    private static Settings instance = null;

    private boolean mAutoplayVideo;

    private Settings() {
        super();
        mAutoplayVideo = false;
    }

    /**
     * Locking on the class makes the null check and the creation one step, so concurrent first
     * calls get the same instance.
     */
    public static Settings get() {
        synchronized (Settings.class) {
            if (instance == null) {
                instance = new Settings();
            }
            return instance;
        }
    }

    public boolean isAutoplayVideoEnabled() {
        return mAutoplayVideo;
    }
}
