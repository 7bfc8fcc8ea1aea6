package b.a.a.a.b;

import a.a.a.a.f.BleDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ble.task.message.BleTaskMessage;

import b.a.a.a.BleManager;
import b.a.a.a.g.BleScanner;
import b.a.a.a.h.BleLog;
import b.a.a.a.h.PacketLog;

import com.zalsania.wtsdk.ble.listener.BleAutoMeasuringLinstener;
import com.zalsania.wtsdk.ble.listener.BleBloodOxygenListener;
import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.BleDeviceInfoListener;
import com.zalsania.wtsdk.ble.listener.BleElctricQuantityListener;
import com.zalsania.wtsdk.ble.listener.BleFirmwareVersionListener;
import com.zalsania.wtsdk.ble.listener.BleHeartRateListener;
import com.zalsania.wtsdk.ble.listener.BleProfileListener;
import com.zalsania.wtsdk.ble.listener.BleScanListener;
import com.zalsania.wtsdk.ble.listener.BleSportNowListener;
import com.zalsania.wtsdk.ble.listener.BleSportTargetListener;
import com.zalsania.wtsdk.ble.listener.BleSyncDataListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;
import com.zalsania.wtsdk.ble.listener.SettingOpenListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 连接管理：按 MAC 搜索并连接，写入队列，解析手表的通知
 */
public class a_2 {
    private static final String TAG = "ConnectionManager";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final a_2 INSTANCE = new a_2();

    /** 写入 */
    public static final z y = new z();

    /** 手表的 MAC */
    public String a;
    /** 0 未连接，1 连接中，2 已连接，3 断开中，6 开始搜索，7 搜索成功，8 搜索结束未找到 */
    public final AtomicInteger b_4 = new AtomicInteger(0);
    public BluetoothGatt c;
    public BleConnectionListener d;
    public BleCallListener e;
    public CameraStatusListener f_3;
    public MusicPlayerStatusListener g;
    public BleScanListener h_2;
    public BleDeviceInfoListener i;
    public BleElctricQuantityListener j;
    public BleFirmwareVersionListener k;
    public BleSportNowListener l;
    public BleHeartRateListener m;
    public BleProfileListener n;
    public BleBloodOxygenListener o;
    public SettingOpenListener p;
    public BleSyncDataListener q;
    public BleSportTargetListener r;
    public BleAutoMeasuringLinstener s;
    public BleDevice t;
    /** 等待写入的消息 */
    public final ConcurrentLinkedQueue<BleTaskMessage> u = new ConcurrentLinkedQueue<>();
    public DisturbModeListener v;
    public FindPhoneListener w;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /** 搜索 MAC a 并连接 */
    public final Runnable x = new Runnable() {
        @Override
        public void run() {
            String mac = a;
            state(6);
            BleScanner.Holder.INSTANCE.scan(BleManager.Holder.INSTANCE.scanRule, new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (!result.getDevice().getAddress().equalsIgnoreCase(mac)) {
                        return;
                    }
                    BleScanner.Holder.INSTANCE.stop();
                    t = new BleDevice(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), result.getTimestampNanos());
                    state(7);
                    b();
                }
            }, () -> state(8));
        }
    };

    private final Runnable connectTimeout = () -> {
        if (b_4.get() == 1) {
            log("connect time-out");
            closeGatt();
            state(0);
        }
    };

    private final Runnable writeTimeout = () -> y.next();

    public static a_2 e() {
        return INSTANCE;
    }

    /**
     * 连接设备 t
     */
    public void b() {
        BleManager bleManager = BleManager.Holder.INSTANCE;
        state(1);
        writeCharacteristic = null;
        c = t.device.connectGatt(bleManager.application, bleManager.scanRule.autoConnect, gattCallback);
        bleManager.gattController.add(c);
        mainHandler.postDelayed(connectTimeout, bleManager.connectTimeout);
    }

    private void state(int state) {
        b_4.set(state);
        log("state " + state);
        if (d != null) {
            d.onConnectionStateChange(state);
        }
    }

    private void closeGatt() {
        if (c != null) {
            c.close();
            c = null;
        }
        u.clear();
    }

    private void linked() {
        mainHandler.removeCallbacks(connectTimeout);
        state(2);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != c) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mainHandler.removeCallbacks(connectTimeout);
                closeGatt();
                state(0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic writable = null;
                BluetoothGattCharacteristic notifying = null;
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if (writable == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writable = characteristic;
                    }
                    if (notifying == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifying = characteristic;
                    }
                }
                if (writable != null && notifying != null) {
                    writeCharacteristic = writable;
                    notifyCharacteristic = notifying;
                    gatt.setCharacteristicNotification(notifying, true);
                    BluetoothGattDescriptor descriptor = notifying.getDescriptor(CLIENT_CONFIG);
                    if (descriptor == null) {
                        linked();
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                    return;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == c && b_4.get() == 1) {
                linked();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            y.next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            parse(characteristic.getValue());
        }
    };

    private void parse(byte[] packet) {
        if (PacketLog.enabled) {
            Log.d(TAG, "<- " + hex(packet));
        }
        int cmd = packet[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(packet, 3, 2 + (((packet[0] & 0xff) << 8) | (packet[1] & 0xff)));
        int first = payload.length > 0 ? payload[0] & 0xff : 0;
        ByteBuffer numbers = ByteBuffer.wrap(payload);
        switch (cmd) {
            case 17:
                if (l != null) {
                    l.receiveSportNow(new String[]{"" + numbers.getInt(0), "" + numbers.getInt(4), "" + numbers.getInt(8)});
                }
                break;
            case 18:
                if (j != null) {
                    j.receiveElctricQuantity("" + first);
                }
                break;
            case 19:
                if (m != null) {
                    m.receiveHeartRate("" + first);
                }
                break;
            case 58:
                if (o != null) {
                    o.receiveBloodOxygen("" + first);
                }
                break;
            case 20:
            case 21:
            case 27:
            case 28:
            case 35:
            case 47:
                if (p != null) {
                    p.onSetOpen(cmd, first == 1);
                }
                if (cmd == 28 && v != null) {
                    v.onDisturbModeChange(first == 1);
                }
                if (cmd == 21 && w != null) {
                    w.onFindPhone(first == 1);
                }
                break;
            case 22:
                if (f_3 != null) {
                    f_3.onCameraStatusListener(first);
                }
                break;
            case 23:
                if (g != null) {
                    g.onMusicPlayerStatus(first);
                }
                break;
            case 30:
                if (e != null) {
                    e.onCallStatus(first);
                }
                break;
            case 24:
                if (i != null) {
                    i.receiveDeviceInfo(new String(payload, StandardCharsets.UTF_8));
                }
                break;
            case 60:
                if (k != null) {
                    k.receiveFirmwareVersion(new String(payload, StandardCharsets.UTF_8));
                }
                break;
            case 29:
                if (r != null) {
                    r.receiveSportTarget(numbers.getInt(0));
                }
                break;
            case 34:
                if (n != null) {
                    String[] profile = new String[payload.length];
                    for (int index = 0; index < payload.length; index++) {
                        profile[index] = "" + (payload[index] & 0xff);
                    }
                    n.receiveProfile(profile);
                }
                break;
            case 37:
                if (s != null) {
                    s.receiveAutoMeasuring(new int[]{first, payload[1] & 0xff, payload[2] & 0xff});
                }
                break;
            case 40:
                if (q != null) {
                    try {
                        JSONArray records = new JSONArray();
                        for (int at = 1; at + 8 <= payload.length; at += 8) {
                            records.put(new JSONObject().put("time", numbers.getInt(at)).put("value", numbers.getInt(at + 4)));
                        }
                        q.receiveSyncData(first, new JSONObject().put("type", first).put("data", records));
                    } catch (JSONException exception) {
                        log(exception.getMessage());
                    }
                }
                break;
            default:
                log("unknown command " + cmd);
                break;
        }
    }

    private static void log(String message) {
        if (BleLog.enabled) {
            Log.d(TAG, message);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append(String.format("%02X", value));
        }
        return builder.toString();
    }

    /**
     * 写入队列：逐条写入，写完（或超时）再写下一条
     */
    public static class z {

        public synchronized void b(byte[] content, boolean segmentation) {
            a_2 manager = e();
            if (manager.c == null || manager.writeCharacteristic == null) {
                log("not connected, dropped " + hex(content));
                return;
            }
            BleTaskMessage message = new BleTaskMessage();
            message.write = true;
            message.segmentation = segmentation;
            message.content = content;
            message.writeServiceUUID = manager.writeCharacteristic.getService().getUuid().toString();
            message.writeCharacteristicUUID = manager.writeCharacteristic.getUuid().toString();
            message.notifyServiceUUID = manager.notifyCharacteristic.getService().getUuid().toString();
            message.notifyCharacteristicUUID = manager.notifyCharacteristic.getUuid().toString();
            if (manager.u.contains(message)) {
                log("skipped, already waiting " + message);
                return;
            }
            manager.u.add(message);
            if (manager.u.size() == 1) {
                write(manager);
            }
        }

        synchronized void next() {
            a_2 manager = e();
            manager.mainHandler.removeCallbacks(manager.writeTimeout);
            manager.u.poll();
            if (!manager.u.isEmpty()) {
                write(manager);
            }
        }

        private void write(a_2 manager) {
            BleTaskMessage message = manager.u.peek();
            BluetoothGatt gatt = manager.c;
            if (gatt == null) {
                manager.u.clear();
                return;
            }
            if (PacketLog.enabled) {
                Log.d(TAG, "-> " + hex(message.content));
            }
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(message.writeServiceUUID))
                    .getCharacteristic(UUID.fromString(message.writeCharacteristicUUID));
            manager.mainHandler.postDelayed(manager.writeTimeout, BleManager.Holder.INSTANCE.operateTimeout);
            characteristic.setValue(message.content);
            gatt.writeCharacteristic(characteristic);
        }
    }
}
