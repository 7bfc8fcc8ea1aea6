/*
 * Connects a uni-app JavaScript page to a Bluetooth smartwatch client. JS calls arrive as
 * annotated methods and become JSON command strings, which watchSDKFun sends to one shared static
 * WTBleClient. Watch callbacks wired in initWatchListener return to the page as "myEvent" global
 * events through sendUniMsg, each tagged with a numeric type. Permission outcomes are kept in
 * shared preferences under "permission_bl" (0 not asked, 1 granted, 2 blocked), and once access is
 * granted the pending device in lastMac is reconnected. Synced health data, and in debug mode
 * every command and event, is also posted as JSON over HTTP on background threads.
 */
package com.hl.ylzl.uniwatch;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalsania.wtsdk.ble.conn.WTBleClient;
import com.zalsania.wtsdk.ble.listener.BleAutoMeasuringLinstener;
import com.zalsania.wtsdk.ble.listener.BleBloodOxygenListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.BleDeviceInfoListener;
import com.zalsania.wtsdk.ble.listener.BleElctricQuantityListener;
import com.zalsania.wtsdk.ble.listener.BleHeartRateListener;
import com.zalsania.wtsdk.ble.listener.BleProfileListener;
import com.zalsania.wtsdk.ble.listener.BleSportNowListener;
import com.zalsania.wtsdk.ble.listener.BleSportTargetListener;
import com.zalsania.wtsdk.ble.listener.BleSyncDataListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.SettingOpenListener;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Static fields hold the context, application, client and flags, so every instance of this module
 * in the process shares them; conning, debug, rinto and the receiver belong to each instance.
 */
public class watchSDKModule extends UniModule {

    /**
     * Set true by the connection listener on STATE_CONNECTING and false on every other state;
     * while it is true, connect commands (types 1 and 2) return without doing anything, so no
     * second connect starts mid-attempt.
     */
    private Boolean conning = false;
    private static final String TAG = "watchSDKModule";
    private static final String Version = "0.41";
    /**
     * Replaced with a new client on each initContext call that gets past the context check; while
     * it is null, watchSDKFun initialises instead of running the command.
     */
    protected static WTBleClient connectionManager;
    protected static Context mContext;
    protected static Application mApplication;
    /**
     * Device remembered across the permission flow: connectWatch stores it before asking, and the
     * permission callbacks reconnect to it once access is granted. After unbind it is "", which
     * passes the null checks, but the connect step then finds no stored MAC and returns.
     */
    private static String lastMac;

    /**
     * Only this request code is handled in onRequestPermissionsResult.
     */
    private int REQUEST_ENABLE_ALL = 111;
    private int REQUEST_ENABLE_LO = 112;
    private int REQUEST_ENABLE_BL = 113;

    /**
     * When 1, each command, each event and each error is also mirrored to the log endpoint.
     */
    private int debug = 0;
    public static boolean init = false;
    /**
     * Once true, connectWatch skips the permission check and goes straight to the connect command.
     */
    public static boolean first_get_permission = false;
    /**
     * Last state passed to the connection listener; it stays -1 until the first callback, and
     * getConnectState reports it.
     */
    public static int ConnectStatus = -1;
    public static int returnUniCode = -2;
    /**
     * Sent as the bearer value in the Authorization header of every HTTP post.
     */
    public static String token = "";

    @UniJSMethod
    public void setToken(String str) {
        token = str;
    }

    @UniJSMethod
    public void setDebug() {
        debug = 1;
    }
    @UniJSMethod
    public void setTestServer() {
        // Only the host used for the "watch/push" endpoint changes; a system property can override
        // the fallback, and the log URL stays the same.
        serverApiHost = System.getProperty("watch.testServer", "http://192.168.1.186:8180/");
    }

    @UniJSMethod
    public void watchInit() {
        Log.d(TAG, "watchInit() " + Version);
        initContext();
    }

    private Boolean rinto = false;
    /**
     * Vibrates the phone for up to 10 seconds when the watch reports find-device on. The off path
     * cancels only if rinto shows this module started a vibration, so an off report with no active
     * request does nothing.
     */
    private void ringtone(boolean frt) {
        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (frt) {
            rinto = true;
            vibrator.vibrate(10000);
        } else {
            if (rinto) {
                rinto = false;
                vibrator.cancel();
            }
        }
    }


    @UniJSMethod
    public void closeWatch() {
        // Goes through the same command path as type 4, so closing also needs the client to exist.
        watchSDKFun("{'type':4}");

    }

    @UniJSMethod
    public void connectWatch(String mac) {
        Log.d(TAG, "connectWatch()");
        // Until permission is confirmed, the MAC is saved and checkPermission decides. If access
        // is granted, it sets the flag and calls connectWatch again, which now takes the else
        // branch. For example, connectWatch("AA") leads to checkPermission, which grants, then
        // connectWatch("AA") again, which sends a type 2 command.
        if (!first_get_permission){
            lastMac = mac;
            checkPermission("BLUETOOTH");
        } else {
            // The MAC is spliced into single-quoted JSON text, which fastjson's parser accepts.
            watchSDKFun("{'type':2,'mac':'"+ mac +"'}");
        }
    }

    @UniJSMethod
    public void unbind(String mac) {
        Log.d(TAG, "解绑 unbind() " + mac);
        // Disconnects only when the MAC matches the in-memory or the persisted last device, so
        // unbinding a different watch leaves the current connection alone.
        if (mac.equals(lastMac) || mac.equals(SPUtil.getString(mContext, "LastMAC", ""))) {
            Log.d(TAG, "解绑断开链接 " + mac);
            closeWatch();
            Log.d(TAG, "删除缓存LastMAC");
            lastMac = "";
            SPUtil.setString(mContext, "LastMAC", "");
        }
    }

    @UniJSMethod
    public void watchSDKFun(String foo) {
        Log.d(TAG, "watchSDKFun--"+foo);
        if (connectionManager == null) {
            Log.e(TAG, "SDK对象未创建");
            // Returns after initialising, so the command that triggered this is lost and the page
            // must send it again.
            initContext();
            return;
        }
        try {
            JSONObject jobj = JSON.parseObject(foo);
            int tp = jobj.getInteger("type");
            switch (tp) {
                case  4:
                    // 断开连接
                    connectionManager.close();
                    break;
                case  1:
                case  2: {
                    // Checks run in order: Bluetooth on, no connection already in progress, then a
                    // usable MAC.
                    if (!BluetoothStateReceiver.isBluetoothEnabled(mContext)) {
                        Toast.makeText(mContext, "请您打开手机蓝牙", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (conning) {
                        return;
                    }
                    String mac = jobj.getString("mac");
                    // A missing or empty mac falls back to the persisted LastMAC, so {'type':1}
                    // reconnects the previous watch; if nothing is stored, the command ends
                    // silently.
                    if (mac == null || mac.equals("") || mac.isEmpty()) {
                        mac = SPUtil.getString(mContext, "LastMAC", "");
                        if (mac.equals("")) {
                            return;
                        }
                    }
                    Log.i(TAG, "mac--"+mac);
                    lastMac = mac;
                    connectionManager.connect(mac);
                    // The MAC is persisted right after connect is called, so a later session can
                    // reconnect without passing a MAC.
                    SPUtil.setString(mContext, "LastMAC", lastMac);
                    // Event 5 is sent at once, before any connection-state callback arrives.
                    sendUniMsg(5, "已执行扫描设备");
                    break;
                }
                case 16: {
                    //同步时间
                    connectionManager.syncTime(mContext);
                    break;
                }
                case 17: {
                    //同步运动，只同步最新的运动数据
                    connectionManager.getSportNow();
                    break;
                }
                case 18: {
                    // 获取电量
                    connectionManager.getElctricQuantity();
                    break;
                }
                case 20: {
                    //开启或关闭心率测试
                    boolean open = jobj.getBoolean("open");
                    connectionManager.openHeartRate(open);
                    break;
                }
                case 21: {
                    //开启或关闭手表震动接口
                    boolean open = jobj.getBoolean("open");
                    connectionManager.findDevice(open);
                    break;
                }
                case 24:
                    // 获取设备信息
                    connectionManager.getDeviceInfo();
                    break;
                case 27: {
                    //开启或关闭手表抬腕亮屏设置
                    boolean open = jobj.getBoolean("open");
                    connectionManager.openBrightScreen(open);
                    break;
                }
                case 28: {
                    //开启或关闭勿扰模式
                    boolean open = jobj.getBoolean("open");
                    connectionManager.setDisturbMode(open);
                    break;
                }
                case 29: {
                    //设置运动目标
                    int num = jobj.getInteger("data");
                    Log.d(TAG, "收到要设置运动目标命令："+num);
                    // The target is passed as text; for example, data 8000 becomes "8000".
                    connectionManager.setSportTarget(""+num);
                    break;
                }
                case 31: {
                    //输入文本
                    String tt = jobj.getString("txt");
                    connectionManager.inputText(tt);
                    break;
                }
                case 33:
                    //同步全部数据
                    connectionManager.syncAll();
                    break;
                case 37: {
                    // 设置自动检测项的开关
                   int mode = jobj.getInteger("mode");
                   boolean open = jobj.getBoolean("open");
                   int m = jobj.getInteger("time");
                   // Mode 3 selects oxygen and any other mode selects heart rate. A time of 0 or
                   // less does nothing for oxygen but uses the interval-less heart-rate call. For
                   // example, {'type':37,'mode':3,'open':true,'time':0} sends nothing.
                   if (mode == 3) {
                       // 自动测血氧
                       if (m > 0) {
                           connectionManager.setAutoMeasuringOxyRate(open,m);
                       }
                   } else {
                       // 自动测心率
                       if (m>0) {
                           connectionManager.setAutoMeasuringHeartRate(open,m);
                       } else {
                           connectionManager.setAutoMeasuringHeartRate(open);
                       }
                   }
                    break;
                }
                case 44:
                    // 还原出厂设置
                    connectionManager.reset();
                    break;
                case 47: {
                    //开启或关闭翻腕亮屏设置
                    boolean open = jobj.getBoolean("open");
                    connectionManager.openTurnTheWrist(open);
                    break;
                }
                case 58: {
                    //开启或关闭血氧测试
                    boolean open = jobj.getBoolean("open");
                    connectionManager.getBloodOxygen(open);
                    break;
                }
                case 401:
                {
                    // Each history request sends one selector byte. Types 401 to 404 match the
                    // event codes that sendMsgToServer raises for synced data of types 10, 11, 12
                    // and 17.
                    byte[] b = new byte[1];
                    b[0] = 0x0A;
                    connectionManager.syncHistory(b);
                    break;
                }
                case 402:
                {
                    byte[] b = new byte[1];
                    b[0] = 0x0B;
                    connectionManager.syncHistory(b);
                    break;
                }
                case 403:
                {
                    byte[] b = new byte[1];
                    b[0] = 0x0C;
                    connectionManager.syncHistory(b);
                    break;
                }
                case 404:
                {
                    byte[] b = new byte[1];
                    b[0] = 0x11;
                    connectionManager.syncHistory(b);
                    break;
                }
                default:
                    break;
            }
            // The mirrored command is tagged with a "debug" field before posting.
            if (debug == 1) {
                jobj.put("debug","命令");
                this.sendMsgToServer(jobj, false);
            }
        } catch (Exception e) {
            // e.getMessage() can be null here, and then both the event and the posted message
            // carry null.
            sendUniMsg(-1,e.getMessage());
            JSONObject jobj = new JSONObject();
            jobj.put("type", -1);
            jobj.put("message",e.getMessage());
            this.sendMsgToServer(jobj, false);
        }
    }

    /**
     * The pm argument is not read; the stored permission state decides what happens.
     */
    private void startRequestPermission(String pm) {
        int pm_v = SPUtil.getInt(mContext, "permission_bl", 0);
        // 0.初始化，1.已获得，2.已阻止
        if (pm_v == 0) {
            // In state 0, all four permissions are requested in one dialog and the result arrives
            // in onRequestPermissionsResult. The Activity cast holds because initContext only
            // stores a context that is an Activity.
            ActivityCompat.requestPermissions((Activity) mContext, permissions, REQUEST_ENABLE_ALL);
        } else {
            if (pm_v == 1) {
                // 已获得
                first_get_permission = true;
            } else if (pm_v == 2) {
                // 再次检查权限
                String p = "android.permission.BLUETOOTH_CONNECT";
                // Android 10 and below are checked for coarse location and newer versions for
                // BLUETOOTH_CONNECT, the same rule used by checkPermission and requestPermission.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    p = "android.permission.ACCESS_COARSE_LOCATION";
                }
                // In state 2, the live permission is checked again in case the user enabled it in
                // settings. Success upgrades the stored state to 1 and reconnects; connectWatch
                // then goes through checkPermission, which sets first_get_permission before
                // connecting.
                if (ContextCompat.checkSelfPermission(mContext, p)==PackageManager.PERMISSION_GRANTED) {
                    SPUtil.setInt(mContext,"permission_bl",1);
                    sendUniMsg(101, 1);

                    if (lastMac != null) {
                        connectWatch(lastMac);
                    }
                } else {
                    String pm_str = "该功能需开启蓝牙权限，请前往「设置」开启。";
                    Log.d(TAG, "权限BLUETOOTH_CONNECT未打开");
                    sendUniMsg(101, 4);
                    Toast.makeText(mContext, pm_str, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @UniJSMethod
    public void checkPermission(String pm) {
        Log.d(TAG, "checkPermission:" + pm);
        String p = "android.permission.BLUETOOTH_CONNECT";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            p = "android.permission.ACCESS_COARSE_LOCATION";
        }
        if (ContextCompat.checkSelfPermission(mContext, p)==PackageManager.PERMISSION_GRANTED) {
            // 权限已同意
            sendUniMsg(101, 1);
            first_get_permission = true;
            // With lastMac set, this continues the connect that connectWatch deferred.
            if (lastMac != null) {
                connectWatch(lastMac);
            }
        } else {
            int pm_v = SPUtil.getInt(mContext, "permission_bl", 0);
            if (pm_v == 0) {
                sendUniMsg(101, 2);
            } else {
                sendUniMsg(101, 4);
                String pm_str = "该功能需开启蓝牙权限，请前往「设置」开启。";
                Toast.makeText(mContext, pm_str, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @UniJSMethod
    public void getConnectState() {
        // The data is empty, so the page reads the state from the event type; -1 means no callback
        // has arrived yet.
        sendUniMsg(ConnectStatus, "");
    }
    @UniJSMethod
    public void resetPermission() {
        // Clearing the state to 0 makes startRequestPermission show the system dialog again.
        SPUtil.setInt(mContext, "permission_bl", 0);
        startRequestPermission("ALL");
    }
    @UniJSMethod
    public void requestPermission(String pm) {
        String p = "android.permission.BLUETOOTH_CONNECT";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            p = "android.permission.ACCESS_COARSE_LOCATION";
        }
        // Asks only when the permission is missing; otherwise no event is sent.
        if (ContextCompat.checkSelfPermission(mContext, p)!=PackageManager.PERMISSION_GRANTED) {
            startRequestPermission("ALL");
        }
    }

    /**
     * Takes the instance context only when it is an Activity, and replaces a stored context that
     * differs from the runtime's. The native client init runs at most once per process, guarded by
     * init and mApplication.
     */
    public void initContext() {
        // Because && binds tighter than ||, this reads as: no context yet, or an instance exists
        // whose context differs from the stored one.
        if (mContext == null || mUniSDKInstance != null && mContext != mUniSDKInstance.getContext()) {
            try {
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                mContext = mUniSDKInstance.getContext();
                    if (!init) {
                        init = true;
                        if (mApplication==null) {
                            mApplication = (Application) mContext.getApplicationContext();
                            Log.d(TAG, "初始化SDK WTBleClient.init(mApplication)");
                            WTBleClient.init(mApplication);
                        }
                    }
                } else {
                    Log.d(TAG, "mUniSDKInstance错误");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, String.valueOf(e.getStackTrace()));
            }
        }
        if (mContext == null) {
            return;
        }
        // Runs on every call that has a context, so each call builds a new client and rewires its
        // listeners.
        initWatchListener();
        // The receiver is registered once per module instance and unregistered in
        // onActivityDestroy.
        if (bluetoothStateReceiver==null) {
            Log.d(TAG, "注册蓝牙监听");
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(bluetoothStateReceiver, filter);
        }
    }
    /**
     * Creates a new client and routes each callback to a sendUniMsg event type. Most callbacks
     * reuse the number of the command that caused them (18, 24, 28, 29, 37, 58), while heart-rate
     * readings use 19, camera events 22 and profile data 34.
     */
    public void initWatchListener() {
        Log.d(TAG, "new WTBleClient()");
        connectionManager = new WTBleClient();
        connectionManager.setConnectionStateListener(new BleConnectionListener() {
            @Override
            public void onConnectionStateChange(int state) {
                // The raw state is stored before branching. Any state not listed, including 0, is
                // reported as STATE_DISCONNECTED; for example, state 5 reaches the page as 0 while
                // ConnectStatus keeps 5.
                ConnectStatus = state;
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(TAG, "已连接");
                    conning = false;
                    sendUniMsg(BluetoothProfile.STATE_CONNECTED, "已连接");
                    Log.d(TAG, "同步时间");
                    // The watch clock is synced on every new connection.
                    connectionManager.syncTime(mContext);
                }
                else if (state == BluetoothProfile.STATE_CONNECTING) {
                    Log.d(TAG, "连接中");
                    conning = true;
                    sendUniMsg(BluetoothProfile.STATE_CONNECTING, "连接中");
                } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    Log.d(TAG, "断开链接");
                    conning = false;
                    sendUniMsg(BluetoothProfile.STATE_DISCONNECTING, "断开链接");
                } else if (state == 6) {
                    Log.d(TAG, "开始搜索");
                    conning = false;
                    sendUniMsg(6, "开始搜索");
                } else if (state == 7) {
                    Log.d(TAG, "搜索成功");
                    conning = false;
                    sendUniMsg(7, "搜索成功");
                } else if (state == 8) {
                    Log.d(TAG, "搜索结束");
                    conning = false;
                    sendUniMsg(8, "搜索结束");
                } else {
                    Log.d(TAG, "未连接");
                    conning = false;
                    sendUniMsg(BluetoothProfile.STATE_DISCONNECTED, "未连接");
                }
            }
        });

        connectionManager.setSyncDataListener(new BleSyncDataListener() {
            @Override
            public void receiveSyncData(int type, org.json.JSONObject jsonObject) {
                // Converts the Android org.json object to fastjson by round-tripping through text.
                // Passing true also posts it to the push endpoint, and may raise events 401 to
                // 404.
                JSONObject ss = JSON.parseObject(jsonObject.toString());
                sendMsgToServer(ss,true);
            }
        });
        connectionManager.setOpenListener(new SettingOpenListener() {
            @Override
            public void onSetOpen(int type, boolean open) {
                // A setting type not listed below keeps c at 0, so the page receives event 0 with
                // the flag.
                int c = 0;
                switch (type) {
                    case 20:
                        c = 20;
                        Log.d(TAG, "心率开关：" + open);
                        break;
                    case 21:
                        c = 21;
                        Log.d(TAG, "查找设备：" + open);
                        // The find-device switch also drives the phone's own vibration.
                        ringtone(open);
                       break;
                    case 27:
                        c = 27;
                        Log.d(TAG, "抬腕亮屏：" + open);
                        break;
                    case 28:
                        c = 28;
                        Log.d(TAG, "勿扰模式：" + open);
                        break;
                    case 35:
                        c = 35;
                        Log.d(TAG, "App功能：" + open);
                        break;
                    case 47:
                        c = 47;
                        Log.d(TAG, "翻腕亮屏：" + open);
                        break;
                    default:
                        break;
                }
                sendUniMsg(c, open);
            }
        });
        connectionManager.setBleDeviceInfoListener(new BleDeviceInfoListener() {
            @Override
            public void receiveDeviceInfo(String s) {
                // 调用设备信息反馈
                Log.d(TAG, "调用设备信息反馈："+s);
                sendUniMsg(24, s);
            }
        });
        connectionManager.setDisturbModeChange(new DisturbModeListener() {
            @Override
            public void onDisturbModeChange(boolean b) {
                // 勿扰模式回调
                Log.d(TAG, "勿扰模式回调："+b);
                sendUniMsg(28, b);
            }
        });
        connectionManager.setElctricQuantityListener(new BleElctricQuantityListener() {
            @Override
            public void receiveElctricQuantity(String s) {
                // 电量
                Log.d(TAG, "电量："+s);
                sendUniMsg(18, s);
                // Battery readings are posted to the log endpoint whether or not debug is on.
                JSONObject ss = new JSONObject();
                ss.put("d", s);
                ss.put("type", 18);
                sendMsgToServer(ss,false);
            }
        });
        connectionManager.setSportNowListener(new BleSportNowListener() {
            @Override
            public void receiveSportNow(String[] strings) {
                // 运动数据
                  // 步数
                  // 距离
                  // 卡路里
                Log.d(TAG, "运动数据：步数"+strings[0]+"-距离"+strings[1]+"-卡路里"+strings[2]);
                JSONArray array = new JSONArray();
                array.add(strings[0]);
                array.add(strings[1]);
                array.add(strings[2]);
                sendUniMsg(17, array);
            }
        });
        connectionManager.setHeartRateListener(new BleHeartRateListener() {
            @Override
            public void receiveHeartRate(String s) {
                // 心率
                Log.d(TAG, "心率："+s);
                sendUniMsg(19,s);
            }
        });
        connectionManager.setBloodOxygenListener(new BleBloodOxygenListener() {
            @Override
            public void receiveBloodOxygen(String s) {
                // 血氧
                if (!s.equals("0")) {
                    Log.d(TAG, "血氧：" + s);
                    sendUniMsg(58, s);
                }
            }
        });
        connectionManager.setProfileListener(new BleProfileListener() {
            @Override
            public void receiveProfile(String[] strings) {
                // 个人信息回调
                sendUniMsg(34, strings);
            }
        });
        connectionManager.setSportTargetListener(new BleSportTargetListener() {
            @Override
            public void receiveSportTarget(int target) {
                // 运动目标
                Log.d(TAG, "运动目标："+target);
                sendUniMsg(29, target);
            }
        });
        connectionManager.setAutoMeasuringLinstener(new BleAutoMeasuringLinstener() {
            @Override
            public void receiveAutoMeasuring(int[] ints) {
                // 自动检测开关回调
                JSONObject jj = new JSONObject();
                // The int array is read as mode, open, time; open stays an integer here, unlike
                // the boolean in command 37.
                jj.put("mode", ints[0]);
                jj.put("open", ints[1]);
                jj.put("time", ints[2]);
                sendUniMsg(37,jj);
            }
        });
        connectionManager.setCameraStatusListener(new CameraStatusListener() {
            @Override
            public void onCameraStatusListener(int camera) {
                // 设备拍照
                Log.d(TAG, "相机状态回调：" + camera);
                // Camera values other than 0, 1 and 2 are not reported.
                if (camera==0) {
                    Log.d(TAG, "打开相机");
                    sendUniMsg(22, "打开相机");
                } else if (1==camera) {
                    Log.d(TAG, "拍照");
                    sendUniMsg(22, "拍照");
                } else if (2==camera) {
                    Log.d(TAG, "关闭相机");
                    sendUniMsg(22, "关闭相机");
                }
            }
        });

        // Event -2 with the version tells the page that the listeners are wired.
        sendUniMsg(-2, "version:"+Version);
    }

    // 蓝牙开关监听
    private BluetoothStateReceiver bluetoothStateReceiver = null;

    /**
     * Each event is delivered on its own new thread, so two events sent close together can reach
     * the page in either order. The payload is {type, data} under "myEvent".
     */
    public void sendUniMsg(int type, Object msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 此处为子线程要执行的内容
                Map<String, Object> data = new HashMap<>();
                data.put("type", type);
                data.put("data", msg);
                Log.d(TAG, "sendUniMsg:"+data.toString());
                mUniSDKInstance.fireGlobalEventCallback("myEvent", data);
                if (debug == 1) {
                    JSONObject jj = new JSONObject();
                    jj.put("data", msg);
                    jj.put("type", type);
                    sendMsgToServer(jj,false);
                }
            }
        }).start();
    }

    private String serverApiHost = "https://api-host.example/";
    private String serverLogUrl = "https://log-host.example/index.php/pay/cpreturn/watchDemo";

    /**
     * Always posts to the log URL. With sc true, it also posts to the push endpoint and turns sync
     * types into page events; for example, type 11 is posted twice and then sent as event 402
     * carrying the whole object.
     */
    public void sendMsgToServer(final JSONObject postData, boolean sc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = serverLogUrl;
                sendJsonToServer(postData, url);
                if (sc) {
                    String url2 = serverApiHost + "watch/push";
                    sendJsonToServer(postData, url2);
                    int tp = 0;
                    // getInteger is unboxed here, so the payload must carry a "type".
                    int k = postData.getInteger("type");
                    switch (k) {
                        case 10:
                            tp = 401;
                            break;
                        case 11:
                            tp = 402;
                            break;
                        case 12:
                            tp = 403;
                            break;
                        case 17: // 运动
                            tp = 404;
                            break;
                        default:
                            break;
                    }
                    if (tp != 0) {
                        sendUniMsg(tp, postData);
                    }
                }
            }
        }).start();
    }

    /**
     * Adds "mac" and "time" to the caller's object in place, so later posts and any event built
     * from the same object carry them. The time is Unix seconds; for example, 1700000000000 ms
     * becomes 1700000000.
     */
    private void sendJsonToServer(JSONObject postData, String url) {
        try {
            if (connectionManager != null) {
                postData.put("mac", connectionManager.getDeviceMac());
            }
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            postData.put("time", timestamp);
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer "+ token);
            builder.post(body);
            Request request = builder.build();
            try {
                // The call blocks, which is why every caller runs it on a worker thread; the
                // response body is only logged.
                String ss = client.newCall(request).execute().body().string();
                Log.d(TAG, ss);
            } catch (Exception e) {
                Log.d(TAG, "网络异常："+e.getMessage());
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Log.d(TAG, "授权回调 " + JSON.toJSONString(grantResult));
        if (requestCode == REQUEST_ENABLE_ALL) {
            if (grantResult[1] == PackageManager.PERMISSION_DENIED || (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && grantResult[3] == PackageManager.PERMISSION_DENIED)) {
                SPUtil.setInt(mContext,"permission_bl",2);
                String pm_str = "该功能需开启位置权限，请前往「设置」开启。";
                sendUniMsg(101, 4);
                Toast.makeText(mContext, pm_str, Toast.LENGTH_SHORT).show();
            } else {
                SPUtil.setInt(mContext,"permission_bl",1);
                sendUniMsg(101, 3);
                first_get_permission = true;
                // Reinitialising first makes sure the client and receiver exist before
                // connectWatch issues the connect command.
                initContext();
                if (lastMac != null) {
                    connectWatch(lastMac);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters, because onRequestPermissionsResult reads the grant results by position.
     */
    String[] permissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN"
    };

    @Override
    public void onActivityDestroy() {
        // Unregisters through the current instance context, which is the one registration used
        // unless the runtime's context has changed.
        if (bluetoothStateReceiver != null) {
            mUniSDKInstance.getContext().unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }
        super.onActivityDestroy();
    }
}
