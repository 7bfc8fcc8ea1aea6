/*
 * Told by the b_2 scan for each result the shared rule accepts, with its RSSI.
 */
package com.zalsania.wtsdk.ble.listener;

import android.bluetooth.BluetoothDevice;

public interface BleScanListener {
    void onScanResult(BluetoothDevice device, int rssi);
}
