/*
 * Watches connectivity changes while the service lives and tells the user through toasts when the
 * connection is lost or falls back to a non-Wi-Fi network. The receiver is registered in onCreate
 * and removed in onDestroy. The first broadcast after registration only arms it.
 */
package com.torbero.seer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.widget.Toast;

import unnamed.LogUtil;

public class NetworkStateService extends Service {
    private static final String TAG = "NetworkStateService";
    /**
     * False until the first connectivity broadcast arrives. That first broadcast is swallowed, so
     * no toast appears just for registering.
     */
    private boolean networkReady = false;
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (networkReady) {
                    // Only connectivity broadcasts are handled; the filter registers no other
                    // action.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        LogUtil.e("mReceiver", "拦截网络变化广播");
                        // The manager and network info are fetched again for each broadcast, so
                        // the fields hold the state of the latest change.
                        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // A null active network, or one reported unavailable, counts as lost and
                        // shows the disconnection toast.
                        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                            // 网络连接正常
                            if (activeNetworkInfo.getTypeName().equals("WIFI")) {
                                WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                mWifi.getConnectionInfo();
                            } else {
                                // 非wifi网络
                                Toast.makeText(context, "队长，信号中断，是否使用2G/3G继续播放？", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_SHORT).show();

                        }
                    }

                }else {
                    networkReady=true;
                }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "监测网络变化服务开启");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "监测网络变化服务销毁");
        unregisterReceiver(networkReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
