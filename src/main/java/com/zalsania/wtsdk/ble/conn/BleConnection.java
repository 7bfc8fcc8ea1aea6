/*
 * Contract for a watch connection: setters for the listeners that receive what the watch reports,
 * plus calls for scanning, connecting, closing and sending commands. The commands include time and
 * system sync, message alerts, finding the device, disturb mode, firmware version, device info and
 * dial files. Replies arrive through the listeners rather than as return values, so the matching
 * listener has to be set before its request is made.
 */
package com.zalsania.wtsdk.ble.conn;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.BleDeviceInfoListener;
import com.zalsania.wtsdk.ble.listener.BleFirmwareVersionListener;
import com.zalsania.wtsdk.ble.listener.BleScanListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;
import com.zalsania.wtsdk.ble.listener.SettingOpenListener;

public interface BleConnection {

    void setDisturbModeChange(DisturbModeListener disturbModeChange);

    void setOpenListener(SettingOpenListener listener);

    void setCameraStatusListener(CameraStatusListener cameraStatusListener);

    void firmwareVersion();

    void startBleScan();

    void stopBleScan();

    /**
     * Two ways to connect: by MAC text, or by a device object already found in a scan.
     */
    void connect(String mac);

    void connect(BluetoothDevice device);

    void close();

    void syncSystem();

    void messageAlert(int type, int appId, String title, String sender, String content);

    void findDevice(boolean isOpen);

    void setBleCallListener(BleCallListener bleCallListener);

    void setBleScanListener(BleScanListener bleScanListener);

    /**
     * The only call here that needs a Context.
     */
    void syncTime(Context context);

    void getDeviceInfo();

    void setBleDeviceInfoListener(BleDeviceInfoListener deviceInfoListener);

    void setBleFirmwareVersionListener(BleFirmwareVersionListener bleFirmwareVersionListener);

    void setMusicControl(MusicPlayerStatusListener musicPlayerStatusListener);

    void setFindPhoneListener(FindPhoneListener findPhoneListener);

    void setDisturbMode(boolean open);

    void setConnectionStateListener(BleConnectionListener bleConnectionListener);

    void syncDialFile(int dialIndex);

    /**
     * Like syncDialFile, with an extra dialKey.
     */
    void syncCustomDialFile(int dialIndex, int dialKey);

    void closeBroadcast();
}
