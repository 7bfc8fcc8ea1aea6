/*
 * Drives watchSDKModule under Robolectric from a script, one line at a time. Each line becomes a
 * permission answer, a Bluetooth state broadcast, a packet the watch sends by itself, an activity
 * destroy, or a reflective call to the @UniJSMethod with that name. A method that takes a
 * parameter gets the rest of the line as a String. After each line, the main looper is drained and
 * every new thread whose name starts with "Thread-" is joined, repeating until neither has work
 * left.
 */
package io.dcloud.feature.uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.hl.ylzl.uniwatch.watchSDKModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import watch.WatchStandIn;

/**
 * Stand-in for the uni-app runtime's host (DCloud; no registry serves it), under Robolectric: it builds an
 * Activity, hands a new watchSDKModule an AbsSDKInstance on it, puts the watch stand-in beside it, and runs
 * JavaScript's calls, one a line, from the file named by -Dcalls=FILE:
 * <pre>
 * method [argument]   calls that @UniJSMethod, e.g. watchSDKFun {'type':18}
 * grant | deny        the user answers the pending permission request
 * bluetooth off | on  the system's Bluetooth broadcast
 * watch CMD HEX       the watch sends that packet by itself, e.g. watch 22 00
 * destroy             the activity ends
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    public static final String WATCH_MAC = "C0:FF:EE:12:34:56";

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final AbsSDKInstance instance = new AbsSDKInstance(activity);
    public final watchSDKModule module = new watchSDKModule();
    public final WatchStandIn watch = new WatchStandIn(WATCH_MAC);

    public UniHost() {
        module.mUniSDKInstance = instance;
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line(line);
        }
    }

    /**
     * Runs one line, then lets the main looper and the module's threads finish.
     */
    public void line(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        switch (words[0]) {
            case "grant":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, words[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (words[0].equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                }
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "bluetooth":
                boolean on = argument.equals("on");
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (on) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
                activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "watch":
                String[] packet = (argument + " ").split(" ", 2);
                String hex = packet[1].replace(" ", "");
                byte[] payload = new byte[hex.length() / 2];
                for (int index = 0; index < payload.length; index++) {
                    payload[index] = (byte) Integer.parseInt(hex.substring(2 * index, 2 * index + 2), 16);
                }
                watch.send(Integer.parseInt(packet[0]), payload);
                break;
            case "destroy":
                module.onActivityDestroy();
                break;
            default:
                call(words[0], argument);
                break;
        }
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            busy = !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    thread.join();
                    busy = true;
                }
            }
        }
    }

    private void call(String name, String argument) throws Exception {
        for (Method method : watchSDKModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                if (method.getParameterCount() == 0) {
                    method.invoke(module);
                } else {
                    method.invoke(module, argument);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }
}
