/*
 * Builds a NotificationChannel by passing the given id, name and importance to its constructor
 * unchanged.
 */
package com.lansalio.fluenz;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
