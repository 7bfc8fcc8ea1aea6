/*
 * Scan rule: the filters h applies to each result, plus the autoConnect flag for connectGatt and
 * the scan timeout.
 */
package b.a.a.a.g;

import java.util.UUID;

/**
 * 扫描规则
 */
public class f {
    /**
     * Service UUIDs; null accepts any, otherwise one advertised UUID must match.
     */
    public UUID[] a;
    /**
     * Device names; null accepts any.
     */
    public String[] b;
    /** MAC，null 为任意 */
    public String c;
    /** 名称模糊匹配 */
    public boolean d;
    /** connectGatt 的 autoConnect */
    public boolean e;
    /** 扫描超时（毫秒） */
    public long f;

    public static void a(f rule, boolean fuzzy) {
        rule.d = fuzzy;
    }

    public static void b(f rule, boolean autoConnect) {
        rule.e = autoConnect;
    }
}
