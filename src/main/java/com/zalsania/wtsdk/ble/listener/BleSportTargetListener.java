/*
 * Told by parse for command 29: a big-endian int read from the first four bytes.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleSportTargetListener {
    void receiveSportTarget(int target);
}
