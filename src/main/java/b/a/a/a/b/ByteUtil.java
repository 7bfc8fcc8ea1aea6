/*
 * Byte encoders for outgoing watch commands: ints in either byte order, two-byte big-endian
 * shorts, and the auto heart-rate packet framed by Packet.build.
 */
package b.a.a.a.b;

import b.a.a.a.h.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字节工具
 */
public class ByteUtil {

    public static byte[] intToBytes(int value, boolean bigEndian) {
        return ByteBuffer.allocate(4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] shortToBytes(int value) {
        // Only the low 16 bits survive, so 0x0102 gives {1, 2} and any higher bits are dropped.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 自动测心率（命令 37，模式 1）的数据包
     */
    public static byte[] autoHeartRatePacket(boolean keepInterval, boolean open, int minutes) {
        byte flag = (byte) (open ? 1 : 0);
        // With keepInterval the minutes byte is left out, so (true, true, 45) frames {1, 1} and
        // (false, false, 45) frames {1, 0, 45}.
        return Packet.build(37, keepInterval ? new byte[]{1, flag} : new byte[]{1, flag, (byte) minutes});
    }
}
