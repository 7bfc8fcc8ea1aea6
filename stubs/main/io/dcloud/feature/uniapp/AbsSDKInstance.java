package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the uni-app runtime's SDK instance (DCloud; no registry serves it). An event fired to
 * JavaScript is printed as one JSON line and kept in {@link #events} for the host runner.
 */
public class AbsSDKInstance {
    private final Context context;
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println(eventName + " " + JSON.toJSONString(params));
        events.add(params);
    }
}
