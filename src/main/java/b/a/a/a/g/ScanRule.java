/*
 * Mutable settings for a scan and the connect after it: BleScanner filters by the UUID, name and
 * MAC fields and stops after scanTimeout; ConnectionManager reads autoConnect.
 */
package b.a.a.a.g;

import java.util.UUID;

/**
 * 扫描规则
 */
public class ScanRule {
    public UUID[] serviceUuids;
    public String[] deviceNames;
    /** MAC，null 为任意 */
    public String mac;
    /** 名称模糊匹配 */
    public boolean fuzzy;
    /** connectGatt 的 autoConnect */
    public boolean autoConnect;
    /** 扫描超时（毫秒） */
    public long scanTimeout;

    public static void setFuzzy(ScanRule rule, boolean fuzzy) {
        rule.fuzzy = fuzzy;
    }

    public static void setAutoConnect(ScanRule rule, boolean autoConnect) {
        rule.autoConnect = autoConnect;
    }
}
