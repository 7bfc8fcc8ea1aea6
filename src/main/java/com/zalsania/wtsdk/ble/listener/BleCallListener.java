/*
 * Told by parse for command 30: the first payload byte, read unsigned.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleCallListener {
    void onCallStatus(int status);
}
