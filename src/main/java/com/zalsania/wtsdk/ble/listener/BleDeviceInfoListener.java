/*
 * Told by parse for command 24: the whole payload decoded as UTF-8 text.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleDeviceInfoListener {
    void receiveDeviceInfo(String info);
}
