/*
 * Single static check of internet reachability through ConnectivityManager.
 */
package com.lansalio.fluenz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtil {

    /** Whether the active network reaches the internet. */
    public static boolean checkAvailableNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no connectivity service, no network is reported.
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        // No active network, and capabilities that the system cannot report, both count as
        // offline.
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        // NET_CAPABILITY_INTERNET means the network should reach the internet, not that the
        // connection has been validated.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
