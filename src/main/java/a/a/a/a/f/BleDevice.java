/*
 * Holds a scanned BluetoothDevice and reads its MAC from it; the RSSI, scan record and timestamp
 * given to the constructor are not kept.
 */
package a.a.a.a.f;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备
 */
public class BleDevice {
    public final BluetoothDevice bluetoothDevice;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        bluetoothDevice = device;
    }

    public String getMac() {
        return bluetoothDevice.getAddress();
    }
}
