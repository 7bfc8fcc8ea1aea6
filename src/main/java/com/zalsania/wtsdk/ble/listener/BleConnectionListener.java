/*
 * Receives every state code that the connection manager's state() sets.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleConnectionListener {
    void onConnectionStateChange(int state);
}
