/*
 * Drives a WTBleClient under Robolectric against a WatchStandIn bound to one address, checking
 * what reaches the client's listeners and what the watch records. Each test builds a fresh watch
 * and client, and all listeners append to one shared list, so each assertion checks the order of
 * mixed events. Calls that post work are followed by idle(), which runs the main looper far enough
 * for delayed time-outs to fire before anything is checked.
 */
package com.zalsania.wtsdk.ble.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;

import b.a.a.a.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import watch.WatchStandIn;

/** WTBleClient against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WTBleClientTest {
    /**
     * The watch is created with this address, so connecting by it reaches a device and any other
     * address finds none.
     */
    private static final String MAC = "C0:FF:EE:00:00:07";
    private WatchStandIn watch;
    private WTBleClient client;
    /**
     * Shared by every listener, so events of different kinds stay in the order they arrived.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the singleton's application so init sees none left by an earlier test running in
        // the same JVM.
        BleManager.Holder.INSTANCE.application = null;
        WTBleClient.init(RuntimeEnvironment.getApplication());
        watch = new WatchStandIn(MAC);
        client = new WTBleClient();
        client.setConnectionStateListener(heard::add);
    }

    /** runs what is posted, time-outs included */
    private void idle() {
        // Advances the virtual clock by 40 seconds, so any posted delay up to that fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }

    private void connected() {
        client.connect(MAC);
        idle();
        // Drops the connect events, so a test's assertions see only what follows the link coming
        // up.
        heard.clear();
    }

    @Test
    public void connectsByMacClosesAndMissesAnAbsentWatch() {
        client.connect(MAC);
        idle();
        client.close();
        client.connect("AA:BB:CC:DD:EE:FF");
        idle();
        assertEquals(List.of(6, 7, 1, 2, 3, 0, 6, 8), heard);
    }

    @Test
    public void scanReportsTheWatchAndADeviceConnects() {
        client.setBleScanListener((device, rssi) -> heard.add(device.getAddress() + " " + rssi));
        client.startBleScan();
        idle();
        client.stopBleScan();
        client.connect(watch.device);
        idle();
        assertEquals(List.of(MAC + " -60", 1, 2), heard);
        assertEquals(MAC, client.getDeviceMac());
    }

    @Test
    public void aLinkThatNeverComesUpTimesOut() {
        // No watch answers at this address, so the 40-second idle lets the connection time-out
        // run.
        client.connect(ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"));
        idle();
        assertEquals(List.of(1, 0), heard);
    }

    @Test
    public void answersAndWhatTheWatchStartsReachTheirListeners() {
        connected();
        client.setBleFirmwareVersionListener(heard::add);
        client.setProfileListener(profile -> heard.add(List.of(profile)));
        client.setBleCallListener(heard::add);
        client.setMusicControl(heard::add);
        client.setFindPhoneListener(heard::add);
        client.firmwareVersion();
        client.getProfile();
        idle();
        // These are packets the watch sends on its own. Traced through the assertion, 30 with 1
        // reaches the call listener as 1, 23 with 4 reaches music control as 4, and 21 with 1
        // reaches the find-phone listener as true.
        watch.send(30, new byte[]{1});
        watch.send(23, new byte[]{4});
        watch.send(21, new byte[]{1});
        idle();
        assertEquals(List.of("1.0.3", List.of("170", "65", "30", "1"), 1, 4, true), heard);
    }

    @Test
    public void commandsTheWatchKeeps() {
        connected();
        client.syncSystem();
        client.closeBroadcast();
        client.syncDialFile(7);
        // Checked before any idle(), so this write reaches the watch without running the looper.
        assertEquals(7, watch.dial);
        client.syncCustomDialFile(8, 99);
        client.controlMusic(5);
        assertEquals(5, watch.music);
        client.controlMusic(9);
        idle();
        assertEquals(List.of(32, 59, 43, 43, 23, 23), watch.received);
        assertArrayEquals(new int[]{8, 99, 3}, new int[]{watch.dial, watch.dialKey, watch.music});
    }

    @Test
    public void messageAlertCutsTitleSenderAndContentToTheWatchsLimits() {
        connected();
        client.messageAlert(2, 5, "T", "S", "hi");
        idle();
        assertArrayEquals(new String[]{"T", "S", "hi"}, watch.message);
        assertEquals(2, watch.messageType);
        String sender = "一二三四五六七八九十一二三四五六七八九十";
        String content = "0123456789".repeat(30);
        client.messageAlert(1, 5, "T", sender, content);
        idle();
        // The 20-character sender is cut to 10 characters plus "..." and the 300-character content
        // to 167 plus "...", while the title is kept whole.
        assertArrayEquals(new String[]{"T", sender.substring(0, 10) + "...", content.substring(0, 167) + "..."}, watch.message);
    }

    @Test
    public void anEqualMessageStillWaitingIsSkipped() {
        connected();
        // Failing writes keep tasks waiting in the queue, so the duplicate check can be seen.
        shadowOf(client.connectionManager.bluetoothGatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        client.getElctricQuantity();
        client.getElctricQuantity();
        client.getSportNow();
        // Two, not three: the second equal battery request is skipped while the first still waits.
        assertEquals(2, client.connectionManager.taskQueue.size());
        shadowOf(client.connectionManager.bluetoothGatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        idle();
        assertEquals(List.of(17), watch.received);
        assertEquals(0, client.connectionManager.taskQueue.size());
    }
}
