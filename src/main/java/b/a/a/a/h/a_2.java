package b.a.a.a.h;

/**
 * SDK 日志开关
 */
public class a_2 {
    public static boolean a;
}
