/*
 * Byte helpers: an int as four bytes in either order, the low 16 bits as two big-endian bytes, and
 * the framed command-37 packet.
 */
package b.a.a.a.b;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字节工具
 */
public class e_2 {

    public static byte[] c(int value, boolean bigEndian) {
        // For example, 0x01020304 gives {1, 2, 3, 4} big-endian or {4, 3, 2, 1} little-endian.
        return ByteBuffer.allocate(4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] b(int value) {
        // Keeps only the low 16 bits, high byte first; 0x0102 gives {1, 2}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 自动测心率（命令 37，模式 1）的数据包
     */
    public static byte[] d(boolean keepInterval, boolean open, int minutes) {
        byte flag = (byte) (open ? 1 : 0);
        // With keepInterval the minutes byte is left out, so the payload is {1, flag} instead of
        // {1, flag, minutes}.
        return b.a.a.a.h.e_2.b(37, keepInterval ? new byte[]{1, flag} : new byte[]{1, flag, (byte) minutes});
    }
}
