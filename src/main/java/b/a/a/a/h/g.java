/*
 * Switch that makes the connection manager log each packet it sends and receives as hex.
 */
package b.a.a.a.h;

/**
 * 数据包（十六进制）打印开关
 */
public class g {
    public static boolean a;
}
