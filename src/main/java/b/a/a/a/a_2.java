/*
 * Process-wide Bluetooth settings and handles, reached through the singleton a_3.a: the
 * application, scan rule, adapter, GATT registry, and the operation and connect timeouts that the
 * connection and scan code read. c() posts work onto the main looper.
 */
package b.a.a.a;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import b.a.a.a.d.c_2;
import b.a.a.a.g.f;

/**
 * 蓝牙管理
 */
public class a_2 {
    public Application a;
    public f b_4;
    public BluetoothAdapter c;
    public c_2 d;
    public int g;
    /** 操作超时（毫秒） */
    public long h_2;
    /** 连接超时（毫秒） */
    public long i;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class a_3 {
        /**
         * Created when a_3 is first loaded, so every caller gets the same settings.
         */
        public static final a_2 a = new a_2();
    }

    /**
     * 在主线程执行
     */
    public void c(Runnable task) {
        mainHandler.post(task);
    }
}
