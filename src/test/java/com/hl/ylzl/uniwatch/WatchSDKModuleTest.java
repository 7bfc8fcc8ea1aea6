/*
 * Drives the watch module through a host that feeds it text commands, against host.watch, which
 * records what it receives. Each test resets the module's static state, issues host.line commands,
 * and checks the events told back as sorted "type:data" strings, along with toasts, saved
 * preferences, vibrator state and the watch's records. A loopback HTTP server records the module's
 * posts, so log and push requests can be checked by path, Authorization header and body.
 */
package com.hl.ylzl.uniwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import b.a.a.a.BleManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** JavaScript's calls through the runtime's host, against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchSDKModuleTest {
    private static final String MAC = UniHost.WATCH_MAC;
    private UniHost host;
    private HttpServer server;
    /** each post's JSON body, with its "path" and "authorization" put in */
    private final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The module's fields are static and outlive a test, so each one is reset here, the
        // private lastMac by reflection.
        watchSDKModule.mContext = null;
        watchSDKModule.mApplication = null;
        watchSDKModule.connectionManager = null;
        watchSDKModule.init = false;
        watchSDKModule.first_get_permission = false;
        watchSDKModule.token = "";
        Field lastMac = watchSDKModule.class.getDeclaredField("lastMac");
        lastMac.setAccessible(true);
        lastMac.set(null, null);
        // The shared BleManager outlives tests too; clearing application lets
        // watchInitSetsUpTheSdkAndTellsTheVersion check that watchInit sets it again.
        BleManager.Holder.INSTANCE.application = null;
        host = new UniHost();
    }

    @After
    public void tearDown() {
        // Stops the recording server only if the test started one, with no delay, so its port is
        // freed at once.
        if (server != null) {
            server.stop(0);
        }
    }

    /** the events told, as "type:data", sorted: the module tells each from a thread of its own */
    private List<String> events() {
        synchronized (host.instance.events) {
            return host.instance.events.stream().map(event -> event.get("type") + ":" + event.get("data")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Expected lists are sorted the same way as events(), so arrival order does not matter while
     * duplicates still count.
     */
    private static List<String> sorted(String... events) {
        return Arrays.stream(events).sorted().collect(Collectors.toList());
    }

    private void connected() throws Exception {
        // Connecting needs BLUETOOTH_CONNECT granted on the application.
        shadowOf(host.activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        host.line("watchInit");
        host.line("connectWatch " + MAC);
        // Events from setup are cleared, so a test sees only what follows.
        host.instance.events.clear();
    }

    /** A local server recording "path authorization body"; the module's log server is pointed at it. */
    private String serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            JSONObject post = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            post.put("path", exchange.getRequestURI().getPath());
            post.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            posts.add(post);
            // A length of -1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // serverLogUrl is private, so reflection points it at this server's /log path.
        Field log = watchSDKModule.class.getDeclaredField("serverLogUrl");
        log.setAccessible(true);
        log.set(host.module, address + "log");
        return address;
    }

    @Test
    public void watchInitSetsUpTheSdkAndTellsTheVersion() throws Exception {
        // Init alone must tell exactly one event, the version, and register one broadcast
        // receiver.
        host.line("watchInit");
        assertEquals(sorted("-2:version:0.41"), events());
        assertTrue(BleManager.Holder.INSTANCE.application != null);
        assertEquals(1, shadowOf(host.activity.getApplication()).getRegisteredReceivers().size());
        // After destroy, a fresh host can init again and request permissions.
        host.line("destroy");
        host = new UniHost();
        host.line("watchInit");
        host.line("requestPermission ALL");
        assertTrue(shadowOf(host.activity).getLastRequestedPermission() != null);
    }

    @Test
    public void permissionsAreAskedRefusedAndRemembered() throws Exception {
        host.line("watchInit");
        host.line("checkPermission BLUETOOTH");
        host.line("requestPermission ALL");
        host.line("deny");
        // Denying shows the location toast and stores 2 under permission_bl; after resetPermission
        // and grant the stored value is 1.
        assertEquals("该功能需开启位置权限，请前往「设置」开启。", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SPUtil.getInt(host.activity, "permission_bl", 0));
        host.line("checkPermission BLUETOOTH");
        host.line("resetPermission");
        host.line("grant");
        assertEquals(1, SPUtil.getInt(host.activity, "permission_bl", 0));
        host.line("checkPermission BLUETOOTH");
        // Exactly these five 101 events must be told, in any order.
        assertEquals(sorted("101:2", "101:4", "101:4", "101:3", "101:1"),
                events().stream().filter(event -> event.startsWith("101")).collect(Collectors.toList()));
    }

    @Test
    public void connectWatchSearchesLinksAndSyncsTime() throws Exception {
        host.line("watchInit");
        host.line("connectWatch " + MAC);
        // The connect is asked for before permission is granted; granting lets it go through scan,
        // found, connecting and connected.
        host.line("requestPermission ALL");
        host.line("grant");
        assertTrue(events().containsAll(List.of("5:已执行扫描设备", "6:开始搜索", "7:搜索成功", "1:连接中", "2:已连接")));
        // After connecting, the watch has received command 16 and nothing else, with a time within
        // 60 seconds of now, and the MAC is saved as LastMAC.
        assertEquals(List.of(16), host.watch.received);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - host.watch.time) < 60);
        assertEquals(MAC, SPUtil.getString(host.activity, "LastMAC", ""));
    }

    @Test
    public void connectWatchWithBluetoothOffOrAnAbsentWatch() throws Exception {
        // With Bluetooth off, connecting only shows a toast and never tells a 5 event.
        shadowOf(host.activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        host.line("watchInit");
        host.line("bluetooth off");
        host.line("connectWatch " + MAC);
        assertEquals("请您打开手机蓝牙", ShadowToast.getTextOfLatestToast());
        assertFalse(events().stream().anyMatch(event -> event.startsWith("5:")));
        host.line("bluetooth on");
        // An address that is not present scans (6) and ends with 8 when the scan times out, never
        // reaching 7.
        host.line("connectWatch AA:BB:CC:DD:EE:FF");
        assertTrue(events().containsAll(List.of("6:开始搜索", "8:搜索结束")));
        assertFalse(events().contains("7:搜索成功"));
    }

    @Test
    public void reconnectWithoutMacTakesTheSavedOne() throws Exception {
        host.line("watchInit");
        SPUtil.setString(host.activity, "LastMAC", MAC);
        // Type 1 with no mac falls back to the LastMAC preference and connects, sending only
        // command 16 again.
        host.line("watchSDKFun {'type':1}");
        assertTrue(events().contains("2:已连接"));
        assertEquals(List.of(16), host.watch.received);
    }

    @Test
    public void closeUnbindAndState() throws Exception {
        connected();
        // closeWatch tells 3, then 0.
        host.line("closeWatch");
        assertEquals(sorted("3:断开链接", "0:未连接"), events());
        // Type 1 reconnects; unbinding another address leaves LastMAC as it is, and the state
        // reads 2.
        host.line("watchSDKFun {'type':1}");
        host.line("unbind AA:BB:CC:DD:EE:FF");
        assertEquals(MAC, SPUtil.getString(host.activity, "LastMAC", ""));
        host.line("getConnectState");
        assertTrue(events().contains("2:"));
        // Unbinding the saved address clears LastMAC, and the state then reads 0.
        host.line("unbind " + MAC);
        assertEquals("", SPUtil.getString(host.activity, "LastMAC", ""));
        host.line("getConnectState");
        assertTrue(events().contains("0:"));
    }

    @Test
    public void readingTheWatch() throws Exception {
        connected();
        String server = serve();
        host.line("watchSDKFun {'type':17}");
        host.line("watchSDKFun {'type':18}");
        host.line("watchSDKFun {'type':24}");
        // Opening 20 must also bring a 19 heart-rate reading, though 19 is never asked for.
        host.line("watchSDKFun {'type':20,'open':true}");
        host.line("watchSDKFun {'type':58,'open':true}");
        // Closing 58 tells no event but sets the watch's 58 setting to 0.
        host.line("watchSDKFun {'type':58,'open':false}");
        assertEquals(sorted("17:[\"4321\",\"3020\",\"156\"]", "18:76", "24:WT-S1 stand-in", "20:true", "19:72", "58:98"), events());
        JSONObject post = posts.get(0);
        // The first post goes to /log with a Bearer header and carries the battery reading as "d",
        // type 18, the MAC and a time within 60 seconds of now.
        assertEquals(List.of("/log", "Bearer", "76", 18, MAC), List.of(post.get("path"), post.get("authorization"), post.get("d"), post.get("type"), post.get("mac")));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - post.getIntValue("time")) < 60);
        assertEquals(0, (int) host.watch.settings.get(58));
    }

    @Test
    public void settingTheWatch() throws Exception {
        connected();
        host.line("watchSDKFun {'type':21,'open':true}");
        host.line("watchSDKFun {'type':27,'open':true}");
        host.line("watchSDKFun {'type':28,'open':true}");
        host.line("watchSDKFun {'type':28,'open':false}");
        host.line("watchSDKFun {'type':29,'data':10000}");
        host.line("watchSDKFun {'type':31,'txt':'你好'}");
        host.line("watchSDKFun {'type':37,'mode':3,'open':true,'time':30}");
        // Mode 1 with time 0 is told back with time 60, while mode 3 keeps its 30.
        host.line("watchSDKFun {'type':37,'mode':1,'open':true,'time':0}");
        host.line("watchSDKFun {'type':47,'open':true}");
        // Each 28 request is told twice; 21 and 31 tell nothing but change the watch's settings
        // and text.
        assertEquals(sorted("27:true", "28:true", "28:true", "28:false", "28:false", "29:10000", "37:{\"mode\":3,\"time\":30,\"open\":1}",
                "37:{\"mode\":1,\"time\":60,\"open\":1}", "47:true"), events());
        assertEquals(1, (int) host.watch.settings.get(21));
        assertEquals("你好", host.watch.text);
        // Type 44 sets the watch's target to 8000.
        host.line("watchSDKFun {'type':44}");
        assertEquals(8000, host.watch.target);
        // Type 29 with no data, and a line that is not valid JSON, each tell a -1 event with the
        // error message. Since '-' sorts before digits, they come first, and "Cannot" sorts before
        // "unterminated".
        host.line("watchSDKFun {'type':29}");
        host.line("watchSDKFun {type:");
        assertTrue(events().get(0), events().get(0).startsWith("-1:Cannot invoke"));
        assertTrue(events().get(1), events().get(1).startsWith("-1:unterminated json"));
    }

    @Test
    public void historyIsPushedToTheApiServerAndTold() throws Exception {
        connected();
        // The system property points the module's API server at the recording server, taking
        // effect with setTestServer.
        System.setProperty("watch.testServer", serve());
        host.line("setToken t0k");
        host.line("setTestServer");
        // The 402 request must push the two records, as a JSON string, to /watch/push with type
        // 11, the MAC, a time and a Bearer header carrying the token that was set.
        host.line("watchSDKFun {'type':402}");
        JSONObject push = posts.stream().filter(post -> post.get("path").equals("/watch/push")).findFirst().get();
        assertEquals(List.of("Bearer t0k", 11, MAC, "[{\"time\":1765000000,\"value\":97},{\"time\":1765000600,\"value\":99}]"),
                List.of(push.get("authorization"), push.get("type"), push.get("mac"), push.getString("data")));
        assertTrue(push.containsKey("time"));
        host.line("watchSDKFun {'type':33}");
        // All event types told since connecting, sorted: 402 appears twice, and the others once.
        assertEquals(List.of("401", "402", "402", "403", "404"), events().stream().map(event -> event.split(":")[0]).collect(Collectors.toList()));
    }

    @Test
    public void whatTheWatchStarts() throws Exception {
        connected();
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each "watch" line has the watch send a command with one payload byte; the three camera
        // values each give their own text.
        host.line("watch 22 00");
        host.line("watch 22 01");
        host.line("watch 22 02");
        host.line("watch 21 01");
        // 21 with 01 vibrates for 10000 ms, and 00 cancels the vibration.
        assertEquals(10000, shadowOf(vibrator).getMilliseconds());
        host.line("watch 21 00");
        assertTrue(shadowOf(vibrator).isCancelled());
        // 28 with 00 must be told twice as false.
        host.line("watch 28 00");
        host.line("watch 35 01");
        assertEquals(sorted("22:打开相机", "22:拍照", "22:关闭相机", "21:true", "21:false", "28:false", "28:false", "35:true"), events());
    }

    @Test
    public void debugMirrorsCommandsAndEvents() throws Exception {
        connected();
        serve();
        // In debug mode, a type 18 command is posted to the log server both as the command itself
        // and as its reply with data "76".
        host.line("setDebug");
        host.line("watchSDKFun {'type':18}");
        assertTrue(posts.stream().anyMatch(post -> "命令".equals(post.get("debug")) && post.get("type").equals(18)));
        assertTrue(posts.stream().anyMatch(post -> "76".equals(post.get("data")) && post.get("type").equals(18)));
    }

    @Test
    public void bluetoothSwitchedOffAndOnThenDestroyed() throws Exception {
        connected();
        // Switching Bluetooth off drops the link (3, then 0); switching it on reconnects through
        // scan, found, connecting and connected.
        host.line("bluetooth off");
        host.line("bluetooth on");
        assertEquals(sorted("3:断开链接", "0:未连接", "6:开始搜索", "7:搜索成功", "1:连接中", "2:已连接"), events());
        // destroy unregisters the broadcast receiver that watchInit registered.
        host.line("destroy");
        assertEquals(0, shadowOf(host.activity.getApplication()).getRegisteredReceivers().size());
    }
}
