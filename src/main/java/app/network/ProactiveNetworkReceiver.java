/*
 * Broadcast receiver that, on every broadcast, logs a proactive check and then makes the service
 * register its network callback again. Any callback the service currently holds is unregistered
 * first.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dravavex.firewalltest.MyForegroundService;

import kotlin.jvm.internal.Intrinsics;

public final class ProactiveNetworkReceiver extends BroadcastReceiver {
    public final MyForegroundService service;

    public ProactiveNetworkReceiver(MyForegroundService myForegroundService) {
        this.service = myForegroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage(this.service.getApplicationContext(), "Running a proactive network check");
        // Unregistering the existing callback first keeps a second registration from sitting
        // alongside the old one.
        if (this.service.networkCallback != null) {
            ConnectivityManager connectivityManager = this.service.getConnectivityManager();
            ConnectivityManager.NetworkCallback networkCallback = this.service.networkCallback;
            Intrinsics.checkNotNull(networkCallback);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        this.service.registerNetworkCallback();
    }
}
