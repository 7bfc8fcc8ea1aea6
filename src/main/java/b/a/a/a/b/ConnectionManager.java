/*
 * Connects to one watch by MAC and trades framed packets with it. searchAndConnect scans until the
 * wanted address shows up and then calls connectDevice. The GATT callback discovers services,
 * takes the first service that has both a writable and a notifying characteristic, enables
 * notifications, and only then reports state 2. Outgoing packets go through the static Writer,
 * which keeps one write in flight and moves on after onCharacteristicWrite or the operate timeout.
 * Incoming notifications are split by parse into command and payload and handed to that command's
 * listener. Every state change goes through state(), which sets connectState and tells
 * connectionListener.
 */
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
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns on notifications on the peripheral side.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Eager singleton. Writer is static and reaches the manager only through getInstance(), so all
     * queued writes act on this one instance.
     */
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    /** 写入 */
    public static final Writer writer = new Writer();

    /** 手表的 MAC */
    public String mac;
    /** 0 未连接，1 连接中，2 已连接，3 断开中，6 开始搜索，7 搜索成功，8 搜索结束未找到 */
    public final AtomicInteger connectState = new AtomicInteger(0);
    /**
     * Current connection, or null once closed. Connection-state and descriptor callbacks from any
     * other gatt are ignored by comparing against it. Writer drops messages while it is null.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * Every listener field may be null; state() and parse() check before each call, and a command
     * with no listener is dropped.
     */
    public BleConnectionListener connectionListener;
    public BleCallListener callListener;
    public CameraStatusListener cameraStatusListener;
    public MusicPlayerStatusListener musicPlayerStatusListener;
    public BleScanListener scanListener;
    public BleDeviceInfoListener deviceInfoListener;
    public BleElctricQuantityListener elctricQuantityListener;
    public BleFirmwareVersionListener firmwareVersionListener;
    public BleSportNowListener sportNowListener;
    public BleHeartRateListener heartRateListener;
    public BleProfileListener profileListener;
    public BleBloodOxygenListener bloodOxygenListener;
    public SettingOpenListener openListener;
    public BleSyncDataListener syncDataListener;
    public BleSportTargetListener sportTargetListener;
    public BleAutoMeasuringLinstener autoMeasuringListener;
    /**
     * Set by searchAndConnect from the matching scan result and read by connectDevice, so it must
     * be set before connectDevice is called on its own.
     */
    public BleDevice device;
    /** 等待写入的消息 */
    public final ConcurrentLinkedQueue<BleTaskMessage> taskQueue = new ConcurrentLinkedQueue<>();
    public DisturbModeListener disturbModeListener;
    public FindPhoneListener findPhoneListener;

    /**
     * Posts both timeouts on the main looper. The timeouts are fields, so removeCallbacks gets the
     * same Runnable objects and can cancel them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Found in onServicesDiscovered and cleared by connectDevice, so Writer refuses writes until
     * discovery on the new connection succeeds.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /** 搜索 MAC 并连接 */
    public final Runnable searchAndConnect = new Runnable() {
        @Override
        public void run() {
            // The MAC is copied when the scan starts, so a later change to mac does not redirect
            // this scan.
            String wanted = mac;
            state(6);
            // BleScanner first applies scanRule; this callback then keeps only the wanted address,
            // compared ignoring case. If the rule's scan timeout fires with no match, the third
            // argument reports 8.
            BleScanner.Holder.INSTANCE.scan(BleManager.Holder.INSTANCE.scanRule, new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (!result.getDevice().getAddress().equalsIgnoreCase(wanted)) {
                        return;
                    }
                    // stop() clears the scanner's current callback, so results that arrive
                    // afterwards are dropped and cannot start a second connect.
                    BleScanner.Holder.INSTANCE.stop();
                    // getScanRecord() can return null, hence the guard before getBytes().
                    device = new BleDevice(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), result.getTimestampNanos());
                    // connectDevice reports 1 right after this, so a successful search is seen as
                    // 6, 7, 1 and later 2.
                    state(7);
                    connectDevice();
                }
            }, () -> state(8));
        }
    };

    /**
     * Runs connectTimeout ms after connectDevice. It acts only while the state is still 1
     * (connecting); linked() and a disconnect callback both remove it, and closing the gatt makes
     * its late callbacks ignored.
     */
    private final Runnable connectTimeout = () -> {
        if (connectState.get() == BluetoothProfile.STATE_CONNECTING) {
            log("connect time-out");
            closeGatt();
            state(BluetoothProfile.STATE_DISCONNECTED);
        }
    };

    /**
     * If no write callback arrives within operateTimeout ms, the queue moves on just as it does
     * after a completed write, so one lost callback cannot stall it.
     */
    private final Runnable writeTimeout = () -> writer.next();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 连接设备 device
     */
    public void connectDevice() {
        BleManager bleManager = BleManager.Holder.INSTANCE;
        // State 1 is set before connectGatt because onDescriptorWrite and the connect timeout both
        // act only while the state is 1, and callbacks may come before this method returns.
        state(BluetoothProfile.STATE_CONNECTING);
        // Writes stay refused until the services of this new connection are discovered.
        writeCharacteristic = null;
        // autoConnect comes from the scan rule. Events go to gattCallback, which compares against
        // the gatt stored here.
        bluetoothGatt = device.bluetoothDevice.connectGatt(bleManager.application, bleManager.scanRule.autoConnect, gattCallback);
        // Also registered under the device address in the GattController map, so it can be
        // disconnected from there.
        bleManager.gattController.add(bluetoothGatt);
        // The connect timeout starts now; linked() or a disconnect callback cancels it.
        mainHandler.postDelayed(connectTimeout, bleManager.connectTimeout);
    }

    /**
     * The only place connectState changes. The listener runs on whichever thread calls this: the
     * GATT callback thread or the main looper for the connect timeout.
     */
    private void state(int state) {
        connectState.set(state);
        log("state " + state);
        if (connectionListener != null) {
            connectionListener.onConnectionStateChange(state);
        }
    }

    /**
     * Closes and forgets the gatt. Later callbacks from it then fail the identity checks, and
     * Writer drops new writes until the next connection.
     */
    private void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Pending writes belong to the closed connection and are dropped with it.
        taskQueue.clear();
    }

    /**
     * The link is usable: cancel the connect timeout first, then report 2.
     */
    private void linked() {
        mainHandler.removeCallbacks(connectTimeout);
        state(BluetoothProfile.STATE_CONNECTED);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores a gatt that was replaced or closed, so an old connection cannot change the
            // current state.
            if (gatt != bluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Linked at the radio level only. The state stays 1 until notifications are set
                // up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect: cancel any pending connect timeout, close the gatt, clear the
                // queue and report 0.
                mainHandler.removeCallbacks(connectTimeout);
                closeGatt();
                state(BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Services are scanned in order. Within each one, the first characteristic with any
            // write property and the first with notify are taken.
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
                // Only a service that offers both is used. If none does, nothing is set, the state
                // stays 1 and the connect timeout ends the attempt.
                if (writable != null && notifying != null) {
                    writeCharacteristic = writable;
                    notifyCharacteristic = notifying;
                    // Enables local delivery of onCharacteristicChanged; the peripheral still
                    // needs the descriptor write below.
                    gatt.setCharacteristicNotification(notifying, true);
                    BluetoothGattDescriptor descriptor = notifying.getDescriptor(CLIENT_CONFIG);
                    // With no config descriptor there is nothing to write, so the link is reported
                    // at once.
                    if (descriptor == null) {
                        linked();
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // linked() now waits for onDescriptorWrite.
                        gatt.writeDescriptor(descriptor);
                    }
                    return;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the first descriptor write counts: linked() moves the state to 2, so any later
            // write falls through.
            if (gatt == bluetoothGatt && connectState.get() == BluetoothProfile.STATE_CONNECTING) {
                linked();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write completion, from whatever gatt, advances the Writer queue.
            writer.next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every changed value goes to parse, whichever characteristic sent it.
            parse(characteristic.getValue());
        }
    };

    /**
     * Reads the Packet layout: bytes 0–1 are a big-endian length L (command plus payload), byte 2
     * is the command, and the payload runs from index 3 up to 2+L; the two sum bytes after it are
     * left out. Example: {0, 2, 18, 76, s, s} gives L=2, command 18 and payload {76}, so the
     * battery listener gets "76".
     */
    private void parse(byte[] packet) {
        if (PacketLog.enabled) {
            Log.d(TAG, "<- " + hex(packet));
        }
        int cmd = packet[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(packet, 3, 2 + (((packet[0] & 0xff) << 8) | (packet[1] & 0xff)));
        // The first payload byte as 0–255, or 0 when the payload is empty. Most commands report
        // only this value.
        int first = payload.length > 0 ? payload[0] & 0xff : 0;
        // ByteBuffer defaults to big-endian, so getInt(i) reads four bytes high-first at absolute
        // offset i without moving the position.
        ByteBuffer numbers = ByteBuffer.wrap(payload);
        switch (cmd) {
            case 17:
                if (sportNowListener != null) {
                    // Three big-endian ints at payload offsets 0, 4 and 8, passed on as decimal
                    // strings.
                    sportNowListener.receiveSportNow(new String[]{"" + numbers.getInt(0), "" + numbers.getInt(4), "" + numbers.getInt(8)});
                }
                break;
            case 18:
                if (elctricQuantityListener != null) {
                    elctricQuantityListener.receiveElctricQuantity("" + first);
                }
                break;
            case 19:
                if (heartRateListener != null) {
                    heartRateListener.receiveHeartRate("" + first);
                }
                break;
            case 58:
                if (bloodOxygenListener != null) {
                    bloodOxygenListener.receiveBloodOxygen("" + first);
                }
                break;
            // These replies carry an on/off byte, where first == 1 means on. Commands 28 and 21
            // also go to their own listeners after the general one.
            case 20:
            case 21:
            case 27:
            case 28:
            case 35:
            case 47:
                if (openListener != null) {
                    openListener.onSetOpen(cmd, first == 1);
                }
                if (cmd == 28 && disturbModeListener != null) {
                    disturbModeListener.onDisturbModeChange(first == 1);
                }
                if (cmd == 21 && findPhoneListener != null) {
                    findPhoneListener.onFindPhone(first == 1);
                }
                break;
            case 22:
                if (cameraStatusListener != null) {
                    cameraStatusListener.onCameraStatusListener(first);
                }
                break;
            case 23:
                if (musicPlayerStatusListener != null) {
                    musicPlayerStatusListener.onMusicPlayerStatus(first);
                }
                break;
            case 30:
                if (callListener != null) {
                    callListener.onCallStatus(first);
                }
                break;
            case 24:
                if (deviceInfoListener != null) {
                    // The whole payload is read as UTF-8 text; command 60 is handled the same way.
                    deviceInfoListener.receiveDeviceInfo(new String(payload, StandardCharsets.UTF_8));
                }
                break;
            case 60:
                if (firmwareVersionListener != null) {
                    firmwareVersionListener.receiveFirmwareVersion(new String(payload, StandardCharsets.UTF_8));
                }
                break;
            case 29:
                if (sportTargetListener != null) {
                    // One big-endian int from the start of the payload.
                    sportTargetListener.receiveSportTarget(numbers.getInt(0));
                }
                break;
            case 34:
                if (profileListener != null) {
                    // Each payload byte becomes its unsigned decimal string; for example, bytes
                    // {0xAA, 5} give {"170", "5"}.
                    String[] profile = new String[payload.length];
                    for (int index = 0; index < payload.length; index++) {
                        profile[index] = "" + (payload[index] & 0xff);
                    }
                    profileListener.receiveProfile(profile);
                }
                break;
            case 37:
                if (autoMeasuringListener != null) {
                    // The first three payload bytes, each read as unsigned.
                    autoMeasuringListener.receiveAutoMeasuring(new int[]{first, payload[1] & 0xff, payload[2] & 0xff});
                }
                break;
            case 40:
                if (syncDataListener != null) {
                    try {
                        JSONArray records = new JSONArray();
                        // Records of 8 bytes follow the type byte: an int time, then an int value.
                        // A trailing part shorter than 8 bytes is skipped. For example, an 18-byte
                        // payload gives records at 1 and 9, and its last byte is ignored.
                        for (int at = 1; at + 8 <= payload.length; at += 8) {
                            records.put(new JSONObject().put("time", numbers.getInt(at)).put("value", numbers.getInt(at + 4)));
                        }
                        // The type is passed both as the first argument and as "type" in the JSON,
                        // with the records under "data".
                        syncDataListener.receiveSyncData(first, new JSONObject().put("type", first).put("data", records));
                    } catch (JSONException exception) {
                        log(exception.getMessage());
                    }
                }
                break;
            default:
                // Unhandled commands are only logged, and only when BleLog is enabled.
                log("unknown command " + cmd);
                break;
        }
    }

    private static void log(String message) {
        if (BleLog.enabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Two upper-case hex digits per byte with no separator; {0, 5, -1} gives "0005FF", since %X
     * prints a negative byte as its unsigned value.
     */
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
    public static class Writer {

        /**
         * Builds a message from the current characteristic UUIDs and queues it. The head of the
         * queue stays in it while being written, so a size of 1 after add means nothing else is
         * waiting or in flight, and the write starts at once; otherwise it waits its turn.
         */
        public synchronized void write(byte[] content, boolean segmentation) {
            ConnectionManager manager = getInstance();
            // When not connected, or before discovery, the message is dropped, not queued.
            if (manager.bluetoothGatt == null || manager.writeCharacteristic == null) {
                log("not connected, dropped " + hex(content));
                return;
            }
            BleTaskMessage message = new BleTaskMessage();
            message.write = true;
            message.segmentation = segmentation;
            message.content = content;
            // UUIDs are stored as strings; writeFirst looks the characteristic up again on the
            // current gatt.
            message.writeServiceUUID = manager.writeCharacteristic.getService().getUuid().toString();
            message.writeCharacteristicUUID = manager.writeCharacteristic.getUuid().toString();
            message.notifyServiceUUID = manager.notifyCharacteristic.getService().getUuid().toString();
            message.notifyCharacteristicUUID = manager.notifyCharacteristic.getUuid().toString();
            // Uses BleTaskMessage.equals (UUIDs, write flag, content by value, segmentation). An
            // identical message already queued, including the one being written, is not added
            // twice.
            if (manager.taskQueue.contains(message)) {
                log("skipped, already waiting " + message);
                return;
            }
            manager.taskQueue.add(message);
            if (manager.taskQueue.size() == 1) {
                writeFirst(manager);
            }
        }

        /**
         * Runs after a write completes or times out. It cancels the pending timeout, removes the
         * head that was in flight and starts the next one. It holds the same lock as write, so
         * removing the head and checking the size cannot interleave.
         */
        synchronized void next() {
            ConnectionManager manager = getInstance();
            manager.mainHandler.removeCallbacks(manager.writeTimeout);
            // poll on an empty queue returns null, so a late callback after closeGatt has cleared
            // the queue does nothing.
            manager.taskQueue.poll();
            if (!manager.taskQueue.isEmpty()) {
                writeFirst(manager);
            }
        }

        /**
         * Writes the head without removing it; the head leaves the queue only in next().
         */
        private void writeFirst(ConnectionManager manager) {
            BleTaskMessage message = manager.taskQueue.peek();
            BluetoothGatt gatt = manager.bluetoothGatt;
            // The connection is gone, so none of the queued messages can be written and all are
            // dropped.
            if (gatt == null) {
                manager.taskQueue.clear();
                return;
            }
            if (PacketLog.enabled) {
                Log.d(TAG, "-> " + hex(message.content));
            }
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(message.writeServiceUUID))
                    .getCharacteristic(UUID.fromString(message.writeCharacteristicUUID));
            // Posted before the write, so a completion that comes back quickly still finds the
            // timeout and cancels it. Posted after the write, the timeout could fire later and
            // skip one extra message.
            manager.mainHandler.postDelayed(manager.writeTimeout, BleManager.Holder.INSTANCE.operateTimeout);
            characteristic.setValue(message.content);
            gatt.writeCharacteristic(characteristic);
        }
    }
}
