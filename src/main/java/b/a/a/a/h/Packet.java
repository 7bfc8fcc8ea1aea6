/*
 * Frames a command and its payload into the layout that ConnectionManager.parse reads, then fills
 * in the trailing sum.
 */
package b.a.a.a.h;

/**
 * 数据包：[长度高, 长度低, 命令, 内容…, 校验高, 校验低]，长度 = 1 + 内容长度
 */
public class Packet {

    public static byte[] build(int cmd, byte[] payload) {
        // Five extra bytes: two for length, one for the command and two for the sum. Command 18
        // with payload {76} gives a length field of 2.
        byte[] packet = new byte[payload.length + 5];
        packet[0] = (byte) ((payload.length + 1) >> 8);
        packet[1] = (byte) (payload.length + 1);
        packet[2] = (byte) cmd;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        putChecksum(packet);
        return packet;
    }

    /**
     * 最后两字节写入校验：之前所有字节的 16 位和
     */
    public static void putChecksum(byte[] packet) {
        int sum = 0;
        // Sums the unsigned bytes up to but not including the sum slot, so old sum bytes never
        // change the result. Any carry past 16 bits is lost.
        for (int index = 0; index < packet.length - 2; index++) {
            sum += packet[index] & 0xff;
        }
        packet[packet.length - 2] = (byte) (sum >> 8);
        packet[packet.length - 1] = (byte) sum;
    }
}
