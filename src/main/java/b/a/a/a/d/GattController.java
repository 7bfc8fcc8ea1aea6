/*
 * Keeps the open BluetoothGatt objects keyed by device address, so they can be torn down one
 * device at a time or all together. A later add for the same address replaces the earlier map
 * entry. Both teardown paths call disconnect() and then close(), and remove the entries.
 */
package b.a.a.a.d;

import a.a.a.a.f.BleDevice;

import android.bluetooth.BluetoothGatt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GATT 管理：每个 MAC 打开的 BluetoothGatt
 */
public class GattController {
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();

    public void add(BluetoothGatt gatt) {
        gatts.put(gatt.getDevice().getAddress(), gatt);
    }

    public void disconnect(BleDevice device) {
        BluetoothGatt gatt = gatts.remove(device.getMac());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void disconnectAll() {
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.disconnect();
            gatt.close();
        }
        gatts.clear();
    }
}
