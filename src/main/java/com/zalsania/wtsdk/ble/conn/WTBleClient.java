/*
 * Exposes the SDK's Bluetooth LE client API. The static init/BleConfig pair sets up BleManager,
 * and the connection methods drive the ConnectionManager held in a field. The remaining methods
 * either store a listener on that manager or encode a command frame. Most commands go through
 * Packet.build with a command number and payload, while messageAlert, findDevice and the two dial
 * methods assemble the frame by hand and finish it with Packet.putChecksum. Every frame is handed
 * to the static ConnectionManager.writer, and the method returns nothing about the reply. init
 * must run before close, because close reads the adapter and gatt controller that init stores.
 */
package com.zalsania.wtsdk.ble.conn;

import a.a.a.a.f.BleDevice;
import a.a.a.a.f.MusicControl;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import b.a.a.a.BleManager;
import b.a.a.a.b.ByteUtil;
import b.a.a.a.b.ConnectionManager;
import b.a.a.a.b.ScanTask;
import b.a.a.a.d.GattController;
import b.a.a.a.g.BleScanner;
import b.a.a.a.g.ScanRule;
import b.a.a.a.h.BleLog;
import b.a.a.a.h.Packet;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WTBleClient implements BleConnection {

    /**
     * Listeners, the target MAC, the current device and the task queue are kept on this manager.
     * Outgoing packets go through the static ConnectionManager.writer rather than through this
     * field.
     */
    public ConnectionManager connectionManager;

    public WTBleClient() {
        connectionManager = ConnectionManager.getInstance();
    }

    /**
     * 初始化蓝牙
     */
    public static void init(Application application) {
        BleConfig(application);
    }

    /**
     * 配置蓝牙参数
     */
    public static void BleConfig(Application application) {
        // Setup happens only while BleManager has no application and a non-null one is passed.
        // Later calls skip it and only reapply the settings below, so a call with a null
        // application leaves the adapter and gatt controller unset.
        BleManager bleManager = BleManager.Holder.INSTANCE;
        if (bleManager.application == null && application != null) {
            bleManager.application = application;
            bleManager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bleManager.gattController = new GattController();
            bleManager.scanRule = new ScanRule();
        }
        // These settings are reapplied on every call: 3 s per operation, 30 s to connect and a 15
        // s scan timeout.
        BleLog.enabled = true;
        bleManager.g = 10;
        bleManager.operateTimeout = 3000L;
        bleManager.connectTimeout = 30000L;
        // This fresh rule has no service, name or MAC filter, with fuzzy matching and auto-connect
        // off. It replaces the scanRule assigned in the setup branch, so that earlier ScanRule
        // never survives past this call.
        ScanRule scanOptions = new ScanRule();
        scanOptions.serviceUuids = null;
        scanOptions.deviceNames = null;
        scanOptions.mac = null;
        ScanRule.setFuzzy(scanOptions, false);
        ScanRule.setAutoConnect(scanOptions, false);
        scanOptions.scanTimeout = 15000L;
        bleManager.scanRule = scanOptions;
        PacketLog.enabled = true;
    }


    @Override
    public void setDisturbModeChange(DisturbModeListener disturbModeChange) {
        connectionManager.disturbModeListener = disturbModeChange;
    }

    @Override
    public void setOpenListener(SettingOpenListener listener) {
        connectionManager.openListener = listener;
    }

    @Override
    public void setCameraStatusListener(CameraStatusListener cameraStatusListener) {
        connectionManager.cameraStatusListener = cameraStatusListener;
    }

    @Override
    public void firmwareVersion() {
        byte[] values = Packet.build(60, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    @Override
    public void startBleScan() {
        // Without a scan listener the call returns silently, so setBleScanListener must come
        // first. The scan task is posted to the main thread rather than run on the caller's
        // thread.
        if (connectionManager.scanListener != null) {
            BleManager.Holder.INSTANCE.runOnMainThread(new ScanTask(connectionManager));
        }
    }

    @Override
    public void stopBleScan() {
        BleScanner.Holder.INSTANCE.stop();
    }

    @Override
    public void connect(String mac) {
        // The MAC is stored even when it is null. Only a non-null MAC clears pending tasks and
        // posts searchAndConnect to the main thread.
        connectionManager.mac = mac;
        if (mac != null) {
            connectionManager.taskQueue.clear();
            BleManager.Holder.INSTANCE.runOnMainThread(connectionManager.searchAndConnect);
        }
    }

    @Override
    public void connect(BluetoothDevice device) {
        if (device != null && device.getAddress() != null) {
            // The address is upper-cased before it is stored, so "aa:bb:cc:dd:ee:ff" becomes
            // "AA:BB:CC:DD:EE:FF". The device is wrapped with zero and null extras and connected
            // directly, without clearing taskQueue.
            connectionManager.mac = device.getAddress().toUpperCase();
            connectionManager.device = new BleDevice(device, 0, null, 0L);
            connectionManager.connectDevice();
        }
    }

    @Override
    public void close() {
        // The connection listener is notified twice, DISCONNECTING and then DISCONNECTED, with no
        // null check, so setConnectionStateListener must have been called before close.
        connectionManager.connectState.set(BluetoothProfile.STATE_DISCONNECTING);
        connectionManager.connectionListener.onConnectionStateChange(connectionManager.connectState.get());
        if (connectionManager.bluetoothGatt != null) {
            connectionManager.bluetoothGatt = null;
        }
        BleManager bleManager = BleManager.Holder.INSTANCE;
        BluetoothAdapter adapter = bleManager.bluetoothAdapter;
        // The recorded device is disconnected only if one exists and the adapter is on. Either way
        // the queue is cleared and disconnectAll is still called.
        if (connectionManager.device != null && adapter.isEnabled()) {
            BleDevice device = connectionManager.device;
            GattController gattManager = bleManager.gattController;
            if (gattManager != null) {
                gattManager.disconnect(device);
            }
        } else {
            Log.d("ConnectionManager", "mBluetoothGatt is null");
        }
        connectionManager.taskQueue.clear();
        GattController gattManager = bleManager.gattController;
        if (gattManager != null) {
            gattManager.disconnectAll();
        }
        connectionManager.connectState.set(BluetoothProfile.STATE_DISCONNECTED);
        connectionManager.connectionListener.onConnectionStateChange(connectionManager.connectState.get());
    }

    @Override
    public void syncSystem() {
        byte[] values = Packet.build(32, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    @Override
    public void messageAlert(int type, int appId, String title, String sender, String content) {
        // title, sender and content must be non-null, and each is encoded with the platform
        // default charset.
        byte[] senderBytes = sender.getBytes();
        int contentLimit;
        // The content budget shrinks as the sender grows: a 10-byte sender leaves 190 bytes, and
        // any sender over 30 bytes counts as 30, leaving 170.
        if (senderBytes.length > 30) {
            contentLimit = 170;
        } else {
            contentLimit = 200 - senderBytes.length;
        }
        String shortContent;
        if (content.getBytes().length > contentLimit) {
            shortContent = content;
            // The search starts at contentLimit / 3 characters and keeps the longest prefix within
            // the budget, then appends an ellipsis. With a 3-byte sender (limit 197) and 250 ASCII
            // characters, the last fitting prefix is 197 characters, which gives 200 bytes once
            // "..." is added.
            for (int end = contentLimit / 3; end < content.length(); end++) {
                String part = content.substring(0, end);
                if (part.getBytes().length > contentLimit) {
                    break;
                }
                shortContent = part + "...";
            }
        } else {
            shortContent = content;
        }
        String shortSender;
        if (sender.getBytes().length > 30) {
            shortSender = sender;
            // The sender gets the same treatment with a 30-byte budget, starting from 9
            // characters. A 40-character ASCII sender becomes its first 30 characters plus "...",
            // which is 33 bytes.
            for (int end = 9; end < sender.length(); end++) {
                String part = sender.substring(0, end);
                if (part.getBytes().length > 30) {
                    break;
                }
                shortSender = part + "...";
            }
        } else {
            shortSender = sender;
        }
        byte[] typeBytes = ByteUtil.intToBytes(type, true);
        byte[] titleBytes = title.getBytes();
        byte[] shortSenderBytes = shortSender.getBytes();
        byte[] contentBytes = shortContent.getBytes();
        byte[] ellipsisBytes = "...".getBytes();
        byte[] clippedSenderBytes;
        boolean senderClipped;
        // Characters are kept one at a time while the running byte total stays within 36. No
        // ellipsis is added on this path.
        if (shortSenderBytes.length > 36) {
            StringBuilder builder = new StringBuilder();
            String[] chars = shortSender.split("");
            int byteCount = 0;
            for (int index = 0; index < chars.length; index++) {
                byteCount += chars[index].getBytes().length;
                if (byteCount > 36) {
                    break;
                }
                builder.append(chars[index]);
            }
            clippedSenderBytes = builder.toString().getBytes();
            senderClipped = true;
        } else {
            senderClipped = false;
            clippedSenderBytes = null;
        }
        // Title, sender and content together must fit in 204 bytes. Continuing the example, title
        // "Hi" (2) + sender (3) + content (200) = 205, which is over, so contentRoom = 199.
        // Characters are then kept up to 196 bytes, and "..." brings the content to 199.
        int contentRoom = 204 - titleBytes.length - (senderClipped ? clippedSenderBytes.length : shortSenderBytes.length);
        boolean contentClipped = contentBytes.length + titleBytes.length
                + (senderClipped ? clippedSenderBytes.length : shortSenderBytes.length) > 204;
        byte[] clippedContentBytes;
        if (contentClipped) {
            String[] chars = shortContent.split("");
            StringBuilder builder = new StringBuilder();
            int byteCount = 0;
            for (int index = 0; index < chars.length; index++) {
                byteCount += chars[index].getBytes().length;
                if (byteCount > contentRoom - 3) {
                    break;
                }
                builder.append(chars[index]);
            }
            byte[] keptBytes = builder.toString().getBytes();
            // The array holds the kept bytes plus the three ellipsis bytes, and the two copies
            // below fill it exactly.
            int clippedLength = keptBytes.length + 3;
            clippedContentBytes = new byte[clippedLength];
            System.arraycopy(keptBytes, 0, clippedContentBytes, 0, clippedLength - ellipsisBytes.length);
            System.arraycopy(ellipsisBytes, 0, clippedContentBytes, clippedLength - ellipsisBytes.length, ellipsisBytes.length);
        } else {
            clippedContentBytes = null;
        }
        // 23 fixed bytes are added to the three text fields. In the example 2 + 3 + 199 + 23 =
        // 227, so the buffer is 232 bytes and the leading length field holds 228, because that
        // field also counts the command byte.
        int payloadLength = titleBytes.length
                + (senderClipped ? clippedSenderBytes.length : shortSenderBytes.length)
                + (contentClipped ? clippedContentBytes.length : contentBytes.length) + 23;
        byte[] packet = new byte[payloadLength + 5];
        System.arraycopy(ByteUtil.shortToBytes(payloadLength + 1), 0, packet, 0, 2);
        // Byte 2 is the command (30), bytes 3 to 6 hold the type from intToBytes, and byte 7 holds
        // the app id truncated to its low 8 bits.
        packet[2] = 30;
        System.arraycopy(typeBytes, 0, packet, 3, typeBytes.length);
        packet[7] = (byte) appId;
        Date date = new Date();
        byte[] timeBytes = new SimpleDateFormat("", Locale.UK).format(date).getBytes();
        // The formatted time is written from offset 8. Each text field is then followed by one
        // skipped zero byte that separates it from the next.
        System.arraycopy(timeBytes, 0, packet, 8, timeBytes.length);
        int offset = timeBytes.length + 8;
        System.arraycopy(titleBytes, 0, packet, offset, titleBytes.length);
        offset = offset + (titleBytes.length + 1);
        int senderLength;
        if (senderClipped) {
            System.arraycopy(clippedSenderBytes, 0, packet, offset, clippedSenderBytes.length);
            senderLength = clippedSenderBytes.length;
        } else {
            System.arraycopy(shortSenderBytes, 0, packet, offset, shortSenderBytes.length);
            senderLength = shortSenderBytes.length;
        }
        offset = offset + (senderLength + 1);
        if (contentClipped) {
            System.arraycopy(clippedContentBytes, 0, packet, offset, clippedContentBytes.length);
        } else {
            System.arraycopy(contentBytes, 0, packet, offset, contentBytes.length);
        }
        // The checksum is computed over the finished buffer before it is queued to the writer.
        Packet.putChecksum(packet);
        ConnectionManager.writer.write(packet, false);
    }

    public void syncAll() {
        byte[] values = Packet.build(33, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    @Override
    public void findDevice(boolean isOpen) {
        // The frame is built by hand: two length bytes (2 = the command byte plus one flag byte),
        // command 0x15, the on/off flag, and two trailing bytes left for Packet.putChecksum.
        byte[] values = new byte[6];
        values[0] = 0x00;
        values[1] = 0x02;
        values[2] = 0x15;
        values[3] = (byte) (isOpen ? 0x01 : 0x00);
        Packet.putChecksum(values);
        ConnectionManager.writer.write(values, false);
    }

    public void setSyncDataListener(BleSyncDataListener listener) {
        connectionManager.syncDataListener = listener;
    }

    public void setProfileListener(BleProfileListener listener) {
        connectionManager.profileListener = listener;
    }

    public void setHeartRateListener(BleHeartRateListener listener) {
        connectionManager.heartRateListener = listener;
    }

    public void getProfile() {
        byte[] values = Packet.build(34, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }


    /**
     * Returns null while no device is recorded on the manager.
     */
    public String getDeviceMac() {
        BleDevice device = connectionManager.device;
        if (device != null) {
            return device.getMac();
        }
        return null;
    }


    public void reset() {
        byte[] values = Packet.build(44, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    @Override
    public void setBleCallListener(BleCallListener bleCallListener) {
        connectionManager.callListener = bleCallListener;
    }

    @Override
    public void setBleScanListener(BleScanListener bleScanListener) {
        connectionManager.scanListener = bleScanListener;
    }

    public void getSportNow() {
        byte[] values = Packet.build(17, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    public void setSportNowListener(BleSportNowListener listener) {
        connectionManager.sportNowListener = listener;
    }

    public void syncHistory(byte[] bytes) {
        // The caller's bytes are sent unchanged as the payload of command 40.
        byte[] values = Packet.build(40, bytes);
        ConnectionManager.writer.write(values, false);
    }

    public void getBloodOxygen(boolean isOpen) {
        // The payload is a single flag byte, 1 for on and 0 for off. The same pattern is used by
        // setDisturbMode, openTurnTheWrist, openBrightScreen and openHeartRate.
        byte[] values = Packet.build(58, isOpen ? new byte[]{1} : new byte[]{0});
        ConnectionManager.writer.write(values, false);
    }

    public void setBloodOxygenListener(BleBloodOxygenListener listener) {
        connectionManager.bloodOxygenListener = listener;
    }


    public void getElctricQuantity() {
        byte[] values = Packet.build(18, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }

    public void setElctricQuantityListener(BleElctricQuantityListener listener) {
        connectionManager.elctricQuantityListener = listener;
    }

    @Override
    public void syncTime(Context context) {
        // The payload is a 12/24-hour flag (0 for 24-hour, 1 for 12-hour), four bytes of whole
        // seconds since the epoch, then the default time-zone ID. For "Europe/London" (13 bytes)
        // the payload is 18 bytes.
        String timeZone = TimeZone.getDefault().getID();
        byte[] timeZoneBytes = timeZone.getBytes();

        long time = System.currentTimeMillis();
        // Milliseconds are divided down to seconds before narrowing to int, so sub-second
        // precision is dropped.
        int currentSecond = (int) (time / 1000);
        byte[] currentSecondBytes = ByteUtil.intToBytes(currentSecond, false);

        byte[] hourStatus = DateFormat.is24HourFormat(context) ? new byte[]{0} : new byte[]{1};
        byte[] bytes = new byte[5 + timeZoneBytes.length];

        System.arraycopy(hourStatus, 0, bytes, 0, 1);
        System.arraycopy(currentSecondBytes, 0, bytes, 1, 4);
        System.arraycopy(timeZoneBytes, 0, bytes, 5, timeZoneBytes.length);
        byte[] values = Packet.build(16, bytes);
        ConnectionManager.writer.write(values, false);

    }


    @Override
    public void getDeviceInfo() {
        byte[] values = Packet.build(24, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }


    @Override
    public void setBleDeviceInfoListener(BleDeviceInfoListener deviceInfoListener) {
        connectionManager.deviceInfoListener = deviceInfoListener;
    }

    @Override
    public void setBleFirmwareVersionListener(BleFirmwareVersionListener bleFirmwareVersionListener) {
        connectionManager.firmwareVersionListener = bleFirmwareVersionListener;
    }


    @Override
    public void setMusicControl(MusicPlayerStatusListener musicPlayerStatusListener) {
        connectionManager.musicPlayerStatusListener = musicPlayerStatusListener;
    }

    @Override
    public void setFindPhoneListener(FindPhoneListener findPhoneListener) {
        connectionManager.findPhoneListener = findPhoneListener;
    }


    @Override
    public void setDisturbMode(boolean open) {
        byte[] values = Packet.build(28, open ? new byte[]{1} : new byte[]{0});
        ConnectionManager.writer.write(values, false);
    }

    public void setSportTarget(String target) {
        // The target must be a decimal integer string, otherwise parseInt throws
        // NumberFormatException. The value becomes eight zero-padded hex digits and then four
        // bytes, most significant first: "10000" gives "00002710" and the bytes 00 00 27 10.
        int targetValue = Integer.parseInt(target);
        String hex;
        if (targetValue >= 0) {
            String hexDigits = Integer.toHexString(targetValue);
            hex = String.format("%8s", hexDigits).replace(' ', '0');
        } else {
            hex = null;
        }
        int length = hex.length();
        byte[] targetBytes = new byte[length / 2];
        int next;
        for (int index = 0; index < length; index = next) {
            next = index + 2;
            targetBytes[index / 2] = (byte) (Integer.parseInt(hex.substring(index, next), 16) & 0xff);
        }
        byte[] values = Packet.build(29, targetBytes);
        ConnectionManager.writer.write(values, false);
    }


    @Override
    public void setConnectionStateListener(BleConnectionListener bleConnectionListener) {
        connectionManager.connectionListener = bleConnectionListener;
    }

    public void setSportTargetListener(BleSportTargetListener listener) {
        connectionManager.sportTargetListener = listener;
    }


    public void inputText(String text) {
        // The text is sent whole as the payload of command 31, with no length limit applied here.
        byte[] values = Packet.build(31, text.getBytes());
        ConnectionManager.writer.write(values, false);
    }

    public void setAutoMeasuringLinstener(BleAutoMeasuringLinstener listener) {
        connectionManager.autoMeasuringListener = listener;
    }

    public void setAutoMeasuringHeartRate(boolean open) {
        // This overload passes true with a time of 0, and the two-argument overload passes false
        // with the caller's time. Both build their frames with ByteUtil.autoHeartRatePacket.
        ConnectionManager.writer.write(ByteUtil.autoHeartRatePacket(true, open, 0), false);
    }

    public void setAutoMeasuringHeartRate(boolean open, int time) {
        ConnectionManager.writer.write(ByteUtil.autoHeartRatePacket(false, open, time), false);
    }

    public void setAutoMeasuringOxyRate(boolean open, int time) {
        // The payload is 3, the on/off flag, then the time cast to one byte, so only its low 8
        // bits are sent: 300 becomes 44.
        byte[] values = Packet.build(37, new byte[]{3, (byte) (open ? 1 : 0), (byte) time});
        ConnectionManager.writer.write(values, false);
    }

    public void openTurnTheWrist(boolean open) {
        byte[] values = Packet.build(47, open ? new byte[]{1} : new byte[]{0});
        ConnectionManager.writer.write(values, false);
    }


    public void openBrightScreen(boolean open) {
        byte[] values = Packet.build(27, open ? new byte[]{1} : new byte[]{0});
        ConnectionManager.writer.write(values, false);
    }

    @Override
    public void syncDialFile(int dialIndex) {
        byte[] dialDetailAdd = "".getBytes();
        byte[] dialIndexBuff = ByteUtil.intToBytes(dialIndex, true);
        // The frame is built by hand: two length bytes counting the command byte plus the index
        // and detail bytes, command 43, the four-byte index from offset 3, the detail bytes from
        // offset 7, and a two-byte tail for Packet.putChecksum.
        byte[] data = new byte[5 + dialDetailAdd.length + dialIndexBuff.length];
        data[0] = 0;
        data[1] = (byte) (1 + dialDetailAdd.length + dialIndexBuff.length);
        data[2] = 43;
        System.arraycopy(dialIndexBuff, 0, data, 3, dialIndexBuff.length);
        System.arraycopy(dialDetailAdd, 0, data, 7, dialDetailAdd.length);
        Packet.putChecksum(data);
        ConnectionManager.writer.write(data, false);
    }

    @Override
    public void syncCustomDialFile(int dialIndex, int dialKey) {
        byte[] dialDetailAdd = "".getBytes();
        byte[] dialIndexBuff = ByteUtil.intToBytes(dialIndex, true);
        byte[] dialKeyBuff = ByteUtil.intToBytes(dialKey, true);
        // This is the same frame as syncDialFile with the four-byte key inserted at offset 7,
        // which moves the detail bytes to offset 11. Both methods use command 43.
        byte[] data = new byte[5 + dialDetailAdd.length + dialIndexBuff.length + dialKeyBuff.length];
        data[0] = 0;
        data[1] = (byte) (1 + dialDetailAdd.length + dialIndexBuff.length + dialKeyBuff.length);
        data[2] = 43;
        System.arraycopy(dialIndexBuff, 0, data, 3, dialIndexBuff.length);
        System.arraycopy(dialKeyBuff, 0, data, 7, 4);
        System.arraycopy(dialDetailAdd, 0, data, 11, dialDetailAdd.length);
        Packet.putChecksum(data);
        ConnectionManager.writer.write(data, false);
    }


    public void openHeartRate(boolean open) {
        byte[] values = Packet.build(20, open ? new byte[]{1} : new byte[]{0});
        ConnectionManager.writer.write(values, false);
    }

    /**
     * 关闭广播
     */
    @Override
    public void closeBroadcast() {
        byte[] values = Packet.build(59, new byte[]{});
        ConnectionManager.writer.write(values, false);
    }


    /**
     * 音乐控制
     */
    public void controlMusic(int value) {
        // Any value other than 1, 2, 4, 5 or 6, including 3, falls back to MusicControl.c. The
        // chosen array is sent as the payload of command 23.
        byte[] cmd = MusicControl.c;
        switch (value) {
            case 1:
                cmd = MusicControl.a;
                break;
            case 2:
                cmd = MusicControl.b;
                break;
            case 4:
                cmd = MusicControl.d;
                break;
            case 5:
                cmd = MusicControl.e;
                break;
            case 6:
                cmd = MusicControl.f;
                break;
        }
        byte[] values = Packet.build(23, cmd);
        ConnectionManager.writer.write(values, false);
    }
}
