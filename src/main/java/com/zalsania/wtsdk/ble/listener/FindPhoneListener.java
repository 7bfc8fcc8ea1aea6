/*
 * Told by parse for command 21: true when the first payload byte is 1.
 */
package com.zalsania.wtsdk.ble.listener;

public interface FindPhoneListener {
    void onFindPhone(boolean open);
}
