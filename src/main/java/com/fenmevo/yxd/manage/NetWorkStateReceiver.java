/*
 * Broadcast receiver that warns the user with a centred toast when the device has no connected
 * network. It returns at once when ethernet is connected and available. Otherwise it walks every
 * network the ConnectivityManager reports and shows the toast only if none of them is connected.
 */
package com.fenmevo.yxd.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.util.AppUtils;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Context.CONNECTIVITY_SERVICE是指我们需要得到的是网络连接的状态，此处的ConnectivityManager是连接管理者的意思，
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 得到以太网网络状态，定义一个 NetworkInfo 对象
        NetworkInfo mEthernet = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // A live wired link is treated as enough, so the per-network scan is skipped.
        if ((mEthernet != null && mEthernet.isConnected() && mEthernet.isAvailable())) {
            return;
        }


        // The loop stops at the first connected network. An empty array leaves isConnected false,
        // so the toast is shown.
        Network[] networks = connectivityManager.getAllNetworks();
        boolean isConnected = false;
        for (int i = 0; i < networks.length; i++){
            NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(networks[i]);
            if (netWorkInfo != null && netWorkInfo.isConnected()) {
                isConnected = true;
                break;
            }
        }

        if (!isConnected) {
            AppUtils.showCenterToast(context, "似乎已断开与互联网的连接");
        }
    }



}
