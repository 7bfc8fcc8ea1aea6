/*
 * Runs at most one BLE scan at a time, filters its results by a ScanRule, and ends it after the
 * rule's timeout. scan() first stops any running scan, then wraps the caller's callback in one
 * that checks the rule and that it is still the current scan. It also posts a timeout that stops
 * the scan and then runs onTimeout. stop() cancels that timeout, stops the platform scan and
 * clears current, which makes late results from an old scan disappear. Both are synchronized, so a
 * scan and a stop cannot interleave.
 */
package b.a.a.a.g;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import b.a.a.a.BleManager;

import java.util.List;
import java.util.UUID;

/**
 * BLE 扫描
 */
public class BleScanner {

    public static class Holder {
        public static final BleScanner INSTANCE = new BleScanner();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The active wrapper callback, or null when idle. It also serves as the identity check against
     * stale results.
     */
    private ScanCallback current;
    /**
     * The pending timeout of the active scan; stop() removes it.
     */
    private Runnable timeout;

    /**
     * 按规则扫描，规则超时后停止并执行 onTimeout
     */
    public synchronized void scan(ScanRule rule, ScanCallback callback, Runnable onTimeout) {
        // Replacing a running scan cancels its timeout, so the earlier onTimeout never runs.
        stop();
        ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // current == this drops results that arrive after stop() or after a newer scan has
                // started.
                if (current == this && matches(rule, result)) {
                    callback.onScanResult(callbackType, result);
                }
            }
        };
        current = scan;
        timeout = () -> {
            stop();
            onTimeout.run();
        };
        // Posted even when no scanner is available, so with Bluetooth off onTimeout still runs
        // after scanTimeout ms.
        mainHandler.postDelayed(timeout, rule.scanTimeout);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // A null filter list and default settings: all filtering happens in matches().
            scanner.startScan(null, new ScanSettings.Builder().build(), scan);
        }
    }

    /**
     * 停止扫描
     */
    public synchronized void stop() {
        // With nothing running, stop() is a no-op, which lets scan() call it every time.
        if (current == null) {
            return;
        }
        mainHandler.removeCallbacks(timeout);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // stopScan must be given the same callback object that startScan received.
            scanner.stopScan(current);
        }
        current = null;
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BleManager.Holder.INSTANCE.bluetoothAdapter;
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * All the rule's criteria must hold, and a null criterion means any: the MAC must be equal
     * ignoring case; the name must equal one of deviceNames, or contain one when fuzzy; and at
     * least one of serviceUuids must be advertised. For example, names {"AB"} with fuzzy accept
     * "AB-12", while without fuzzy they reject it. A device with no name fails any name list.
     */
    private static boolean matches(ScanRule rule, ScanResult result) {
        if (rule.mac != null && !rule.mac.equalsIgnoreCase(result.getDevice().getAddress())) {
            return false;
        }
        if (rule.deviceNames != null) {
            String name = result.getDevice().getName();
            boolean named = false;
            for (String wanted : rule.deviceNames) {
                named |= name != null && (rule.fuzzy ? name.contains(wanted) : name.equals(wanted));
            }
            if (!named) {
                return false;
            }
        }
        if (rule.serviceUuids != null) {
            // With no scan record, no advertised UUIDs or an empty serviceUuids array, the result
            // fails the UUID check.
            List<ParcelUuid> uuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
            for (UUID wanted : rule.serviceUuids) {
                if (uuids != null && uuids.contains(new ParcelUuid(wanted))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
