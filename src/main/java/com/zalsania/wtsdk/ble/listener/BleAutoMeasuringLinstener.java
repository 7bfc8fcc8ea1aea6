/*
 * Told by the connection manager's parse for command 37: three unsigned payload bytes.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleAutoMeasuringLinstener {
    void receiveAutoMeasuring(int[] values);
}
