/*
 * Runs one BLE scan at a time through the singleton b_2.a. b() stops any scan in progress, starts
 * a new one, filters its results through the rule and arms the rule's timeout. a() stops the scan
 * and cancels that timeout. The current field marks the live callback, so results reaching a
 * stopped callback are dropped.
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

import java.util.List;
import java.util.UUID;

/**
 * BLE 扫描
 */
public class h {

    public static class b_2 {
        public static final h a = new h();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanCallback current;
    private Runnable timeout;

    /**
     * 按规则扫描，规则超时后停止并执行 onTimeout
     */
    public synchronized void b(f rule, ScanCallback callback, Runnable onTimeout) {
        // Stopping first means a new scan replaces the old one, and the old timeout never fires.
        a();
        ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // current == this drops results still arriving for a callback that was stopped or
                // replaced.
                if (current == this && matches(rule, result)) {
                    callback.onScanResult(callbackType, result);
                }
            }
        };
        current = scan;
        // On timeout the scan is stopped before onTimeout runs, so onTimeout sees no scan active.
        timeout = () -> {
            a();
            onTimeout.run();
        };
        // Armed even when no scanner is available, so onTimeout still runs after f milliseconds.
        mainHandler.postDelayed(timeout, rule.f);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // No filters are given to the system scan; all filtering happens in matches.
            scanner.startScan(null, new ScanSettings.Builder().build(), scan);
        }
    }

    /**
     * 停止扫描
     */
    public synchronized void a() {
        // With no scan running there is nothing to stop, so repeated calls do nothing.
        if (current == null) {
            return;
        }
        mainHandler.removeCallbacks(timeout);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(current);
        }
        current = null;
    }

    private static BluetoothLeScanner scanner() {
        // The adapter comes from the shared Bluetooth manager; a null adapter means no scanner.
        BluetoothAdapter adapter = b.a.a.a.a_2.a_3.a.c;
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * Every filter that is set must pass: MAC, then name, then service UUID. A null filter accepts
     * anything.
     */
    private static boolean matches(f rule, ScanResult result) {
        if (rule.c != null && !rule.c.equalsIgnoreCase(result.getDevice().getAddress())) {
            return false;
        }
        if (rule.b != null) {
            String name = result.getDevice().getName();
            boolean named = false;
            for (String wanted : rule.b) {
                // Any listed name can match, by contains when d is set and by equals otherwise; a
                // device without a name never matches.
                named |= name != null && (rule.d ? name.contains(wanted) : name.equals(wanted));
            }
            if (!named) {
                return false;
            }
        }
        if (rule.a != null) {
            // Passes when any wanted UUID appears in the advertised list; a result without a scan
            // record never passes.
            List<ParcelUuid> uuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
            for (UUID wanted : rule.a) {
                if (uuids != null && uuids.contains(new ParcelUuid(wanted))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
