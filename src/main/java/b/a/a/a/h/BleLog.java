package b.a.a.a.h;

/**
 * SDK 日志开关
 */
public class BleLog {
    public static boolean enabled;
}
