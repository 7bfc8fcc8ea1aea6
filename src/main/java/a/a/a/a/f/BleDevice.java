package a.a.a.a.f;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备
 */
public class BleDevice {
    public final BluetoothDevice device;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
