/*
 * Told by parse for command 19: the first payload byte as a decimal string.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleHeartRateListener {
    void receiveHeartRate(String heartRate);
}
