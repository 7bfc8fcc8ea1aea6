/*
 * Plays the watch's side of a GATT link on Robolectric's Bluetooth shadows. The constructor turns
 * the adapter on, makes this object the device's connection interceptor and adds a scan result. On
 * connection it builds a service with a write and a notify characteristic, takes the gatt callback
 * over and passes each event on to the phone's own callback. Each write is checked against its
 * length field and 16-bit sum, then handled by command number: some update the public fields,
 * others answer through send. A reply is posted on the main looper and is dropped unless the link
 * is up and notifications are on.
 */
package watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the smart watch (a device), on Robolectric's Bluetooth shadows. It advertises at its MAC,
 * accepts the GATT link, decodes each packet the phone writes ([len_hi, len_lo, cmd, payload…, sum_hi, sum_lo]),
 * keeps its own state and answers from it; {@link #send} sends any packet by itself (camera, find phone,
 * music keys, call).
 */
public class WatchStandIn extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final BluetoothDevice device;
    /** the commands received, in order */
    public final List<Integer> received = new ArrayList<>();
    public int battery = 76;
    public String info = "WT-S1 stand-in";
    public String firmware = "1.0.3";
    public int[] profile = {170, 65, 30, 1};
    public int steps;
    public int distance;
    public int calories;
    public int heartRate;
    public int oxygen;
    public int target;
    /** on (1) or off (0) of 20 heart rate test, 21 vibrating, 27 raise to wake, 28 do not disturb, 47 turn wrist, 58 oxygen test */
    public final Map<Integer, Integer> settings = new HashMap<>();
    /** auto-measuring by mode (1 heart rate, 3 blood oxygen): {on, minutes} */
    public final Map<Integer, int[]> autoMeasuring = new HashMap<>();
    /** history by type (10, 11, 12, 17): time, value, time, value… */
    public final Map<Integer, int[]> records = new TreeMap<>();
    public boolean hour12;
    public int time;
    public String zone;
    public String text;
    public String[] message;
    public int messageType;
    public int dial;
    public int dialKey;
    public int music;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    public WatchStandIn(String mac) {
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable(); // the phone's Bluetooth is on when the watch is put beside it
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("WT-S1");
        shadowOf(device).setGattConnectionInterceptor(this);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        reset();
    }

    /** factory settings */
    public void reset() {
        steps = 4321;
        distance = 3020;
        calories = 156;
        heartRate = 72;
        oxygen = 98;
        target = 8000;
        settings.clear();
        autoMeasuring.put(1, new int[]{0, 60});
        autoMeasuring.put(3, new int[]{0, 60});
        int day = 1765000000;
        records.put(10, new int[]{day, 68, day + 600, 75});
        records.put(11, new int[]{day, 97, day + 600, 99});
        records.put(12, new int[]{day, 1, day + 600, 2});
        records.put(17, new int[]{day, 1200, day + 600, 800});
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(this);
        handler.post(() -> shadow.notifyConnection(mac));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        phone.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        phone.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        phone.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        receive(characteristic.getValue());
        phone.onCharacteristicWrite(gatt, characteristic, status);
    }

    private void receive(byte[] packet) {
        ByteBuffer in = ByteBuffer.wrap(packet);
        if (in.getShort(0) + 4 != packet.length || in.getShort(packet.length - 2) != sum(packet)) {
            System.out.println("watch <- bad packet " + hex(packet));
            return;
        }
        int cmd = packet[2] & 0xff;
        System.out.println("watch <- " + cmd + ": " + hex(packet));
        received.add(cmd);
        byte[] payload = Arrays.copyOfRange(packet, 3, packet.length - 2);
        ByteBuffer data = ByteBuffer.wrap(payload);
        int first = payload.length > 0 ? payload[0] : 0;
        switch (cmd) {
            case 16:
                hour12 = first == 1;
                time = data.order(ByteOrder.LITTLE_ENDIAN).getInt(1);
                zone = new String(payload, 5, payload.length - 5, StandardCharsets.UTF_8);
                break;
            case 17:
                send(17, ints(steps, distance, calories));
                break;
            case 18:
                send(18, new byte[]{(byte) battery});
                break;
            case 20:
                settings.put(20, first);
                send(20, new byte[]{(byte) first});
                if (first == 1) {
                    send(19, new byte[]{(byte) heartRate});
                }
                break;
            case 21:
                settings.put(21, first);
                break;
            case 23:
                music = first;
                break;
            case 24:
                send(24, info.getBytes(StandardCharsets.UTF_8));
                break;
            case 27:
            case 28:
            case 47:
                settings.put(cmd, first);
                send(cmd, new byte[]{(byte) first});
                break;
            case 29:
                target = data.getInt(0);
                send(29, ints(target));
                break;
            case 30:
                messageType = data.getInt(0);
                message = new String(payload, 5, payload.length - 5, StandardCharsets.UTF_8).split("\0");
                break;
            case 31:
                text = new String(payload, StandardCharsets.UTF_8);
                break;
            case 33:
                for (int type : records.keySet()) {
                    history(type);
                }
                break;
            case 34:
                byte[] values = new byte[profile.length];
                for (int index = 0; index < values.length; index++) {
                    values[index] = (byte) profile[index];
                }
                send(34, values);
                break;
            case 37:
                int[] auto = autoMeasuring.get(first);
                auto[0] = payload[1];
                if (payload.length > 2) {
                    auto[1] = payload[2] & 0xff;
                }
                send(37, new byte[]{(byte) first, (byte) auto[0], (byte) auto[1]});
                break;
            case 40:
                history(first);
                break;
            case 43:
                dial = data.getInt(0);
                dialKey = payload.length >= 8 ? data.getInt(4) : 0;
                break;
            case 44:
                reset();
                break;
            case 58:
                settings.put(58, first);
                send(58, new byte[]{(byte) (first == 1 ? oxygen : 0)});
                break;
            case 60:
                send(60, firmware.getBytes(StandardCharsets.UTF_8));
                break;
            default:
                break;
        }
    }

    private void history(int type) {
        send(40, ByteBuffer.allocate(1 + 4 * records.get(type).length).put((byte) type).put(ints(records.get(type))).array());
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * Sends a packet to the phone, as the watch does after a moment, while the link is up and notifications on.
     */
    public void send(int cmd, byte[] payload) {
        ByteBuffer packet = ByteBuffer.allocate(payload.length + 5).putShort((short) (payload.length + 1)).put((byte) cmd).put(payload);
        byte[] bytes = packet.putShort(sum(packet.array())).array();
        handler.post(() -> {
            if (gatt != null && notifying && shadowOf(gatt).isConnected()) {
                notify.setValue(bytes);
                phone.onCharacteristicChanged(gatt, notify, bytes);
            }
        });
    }

    /** the 16-bit sum of every byte before the last two */
    private static short sum(byte[] packet) {
        int sum = 0;
        for (int index = 0; index < packet.length - 2; index++) {
            sum += packet[index] & 0xff;
        }
        return (short) sum;
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append(String.format("%02X", value));
        }
        return builder.toString();
    }
}
