/*
 * Told by parse for command 40: the record type and a JSON object of time/value records.
 */
package com.zalsania.wtsdk.ble.listener;

import org.json.JSONObject;

public interface BleSyncDataListener {
    void receiveSyncData(int type, JSONObject data);
}
