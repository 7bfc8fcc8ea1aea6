/*
 * Told by parse for command 58: the first payload byte as a decimal string.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleBloodOxygenListener {
    void receiveBloodOxygen(String bloodOxygen);
}
