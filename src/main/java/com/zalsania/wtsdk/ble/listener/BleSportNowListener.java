/*
 * Told by parse for command 17: three big-endian ints as decimal strings.
 */
package com.zalsania.wtsdk.ble.listener;

public interface BleSportNowListener {
    void receiveSportNow(String[] sport);
}
