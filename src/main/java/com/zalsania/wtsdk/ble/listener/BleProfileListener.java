/*
 * Told by parse for command 34: each payload byte as an unsigned decimal string.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleProfileListener {
    void receiveProfile(String[] profile);
}
