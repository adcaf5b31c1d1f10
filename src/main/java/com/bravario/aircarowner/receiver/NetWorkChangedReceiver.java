/*
 * Reacts to a broadcast by checking connectivity. When a network is connected it starts the
 * service that checks the user and configuration; when none is connected it only logs.
 */
package com.bravario.aircarowner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravario.aircarowner.service.CheckUserAndConfigService;
import com.bravario.aircarowner.util.LogUtil;
import com.bravario.aircarowner.util.NetworkUtil;

/**
 * Listens for network changes and, if the network is connected, starts a
 * {@link CheckUserAndConfigService}.
 */
public class NetWorkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.checkNetWork(context)) {
            LogUtil.d("NetWorkChangedReceiver", "onReceive network connected");
            Intent serviceIntent = new Intent(context, CheckUserAndConfigService.class);
            // This runs on every broadcast that finds a connection, so repeated network changes
            // send repeated start requests to the same service.
            context.startService(serviceIntent);
        } else {
            LogUtil.d("NetWorkChangedReceiver", "onReceive network disconnected");
        }

    }
}
