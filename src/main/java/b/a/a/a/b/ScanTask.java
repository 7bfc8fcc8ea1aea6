/*
 * A Runnable that starts a scan with the shared scan rule and passes the device and RSSI of each
 * result that passes the rule to the connection manager's scanListener. The timeout action is
 * empty, so the scan just ends.
 */
package b.a.a.a.b;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import b.a.a.a.BleManager;
import b.a.a.a.g.BleScanner;

/**
 * 扫描设备，每个设备告诉扫描监听
 */
public class ScanTask implements Runnable {
    private final ConnectionManager connectionManager;

    public ScanTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        BleScanner.Holder.INSTANCE.scan(BleManager.Holder.INSTANCE.scanRule, new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                connectionManager.scanListener.onScanResult(result.getDevice(), result.getRssi());
            }
        }, () -> {
        });
    }
}
