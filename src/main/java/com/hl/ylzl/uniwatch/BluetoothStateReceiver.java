/*
 * Reacts to the adapter's state broadcasts. On STATE_OFF it closes the module's watch connection;
 * on STATE_ON it reconnects to the MAC saved under LastMAC, if any. Other states are ignored.
 */
package com.hl.ylzl.uniwatch;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 蓝牙开关监听：关闭时断开手表，重新打开时连接上次的手表
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothStateReceiver";

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False both when the device has no adapter and when Bluetooth is off.
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, which matches neither branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            Log.d(TAG, "蓝牙已关闭");
            watchSDKModule.connectionManager.close();
        } else if (state == BluetoothAdapter.STATE_ON) {
            String mac = SPUtil.getString(context, "LastMAC", "");
            Log.d(TAG, "蓝牙已打开 " + mac);
            // With no MAC saved the default is returned and nothing is reconnected.
            if (!mac.isEmpty()) {
                watchSDKModule.connectionManager.connect(mac);
            }
        }
    }
}
