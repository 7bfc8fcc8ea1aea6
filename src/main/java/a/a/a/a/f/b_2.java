/*
 * Holds a scanned BluetoothDevice; b() returns its MAC address, which the GATT registry uses as
 * its key.
 */
package a.a.a.a.f;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备
 */
public class b_2 {
    public final BluetoothDevice a;

    public b_2(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        a = device;
    }

    public String b() {
        return a.getAddress();
    }
}
