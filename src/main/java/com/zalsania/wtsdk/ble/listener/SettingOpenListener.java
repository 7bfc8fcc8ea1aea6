/*
 * Told by parse with the command and on/off state for replies to 20, 21, 27, 28, 35 and 47.
 */
package com.zalsania.wtsdk.ble.listener;

public interface SettingOpenListener {
    void onSetOpen(int type, boolean open);
}
