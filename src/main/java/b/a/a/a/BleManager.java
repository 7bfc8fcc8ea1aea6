/*
 * Process-wide holder of the Bluetooth setup that the scanner and connection code read:
 * application, scan rule, adapter, GATT registry and the operate and connect timeouts. It is
 * reached through Holder.INSTANCE and can post work to the main thread.
 */
package b.a.a.a;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import b.a.a.a.d.GattController;
import b.a.a.a.g.ScanRule;

/**
 * 蓝牙管理
 */
public class BleManager {
    public Application application;
    public ScanRule scanRule;
    public BluetoothAdapter bluetoothAdapter;
    public GattController gattController;
    public int g;
    /** 操作超时（毫秒） */
    public long operateTimeout;
    /** 连接超时（毫秒） */
    public long connectTimeout;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The JVM builds INSTANCE once, when Holder is first used, under its class-initialization
     * lock.
     */
    public static class Holder {
        public static final BleManager INSTANCE = new BleManager();
    }

    /**
     * 在主线程执行
     */
    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
