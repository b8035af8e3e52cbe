/*
 * Stand-in for ThinDownloadManager (not served by any registry here): a timeout that grows by the
 * backoff multiplier with each of at most maxRetries further tries.
 */
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeoutMs;
    private int retries;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public synchronized boolean retry() {
        if (retries >= maxRetries) {
            return false;
        }
        retries++;
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
        return true;
    }
}
