/*
 * Told by parse for command 23: the first payload byte, read unsigned.
 */
package com.zalsania.wtsdk.ble.listener;

public interface MusicPlayerStatusListener {
    void onMusicPlayerStatus(int status);
}
