/*
 * Static switch that makes ConnectionManager log each packet it writes or receives, in hex.
 */
package b.a.a.a.h;

/**
 * 数据包（十六进制）打印开关
 */
public class PacketLog {
    public static boolean enabled;
}
