/*
 * Told by parse for command 60: the whole payload decoded as UTF-8 text.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleFirmwareVersionListener {
    void receiveFirmwareVersion(String version);
}
