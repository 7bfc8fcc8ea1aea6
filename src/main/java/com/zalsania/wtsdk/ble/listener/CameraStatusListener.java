/*
 * Told by parse for command 22: the first payload byte, read unsigned.
 */
package com.zalsania.wtsdk.ble.listener;

public interface CameraStatusListener {
    void onCameraStatusListener(int camera);
}
