/*
 * Told by parse for command 18: the first payload byte as a decimal string.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleElctricQuantityListener {
    void receiveElctricQuantity(String quantity);
}
