/*
 * Told by parse for command 28: true when the first payload byte is 1.
 */
package com.zalsania.wtsdk.ble.listener;

public interface DisturbModeListener {
    void onDisturbModeChange(boolean open);
}
