/*
 * Pins the wire framing, the sum and the byte helpers to exact bytes.
 */
package b.a.a.a;

import static org.junit.Assert.assertArrayEquals;

import b.a.a.a.b.ByteUtil;
import b.a.a.a.h.Packet;

import org.junit.Test;

/** The packet framing and check, and the byte helpers. */
public class PacketTest {

    @Test
    public void packetIsFramedWithLengthCommandPayloadAndSixteenBitSum() {
        // Length field 4+1=5. The sum is 0+5+29+0+0+255+255 = 544 = 0x0220, so the last two bytes
        // are 0x02 and 0x20.
        byte[] packet = Packet.build(29, new byte[]{0, 0, (byte) 0xff, (byte) 0xff});
        assertArrayEquals(new byte[]{0, 5, 29, 0, 0, -1, -1, 0x02, 0x20}, packet);
        // Zeroing the low sum byte and recomputing restores it, which shows the old sum bytes are
        // not part of the sum.
        packet[packet.length - 1] = 0;
        Packet.putChecksum(packet);
        assertArrayEquals(new byte[]{0, 5, 29, 0, 0, -1, -1, 0x02, 0x20}, packet);
    }

    @Test
    public void byteHelpers() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtil.intToBytes(0x01020304, true));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, ByteUtil.intToBytes(0x01020304, false));
        assertArrayEquals(new byte[]{1, 2}, ByteUtil.shortToBytes(0x0102));
        // The keep-interval form leaves out the minutes, so 45 appears only in the other form.
        assertArrayEquals(Packet.build(37, new byte[]{1, 1}), ByteUtil.autoHeartRatePacket(true, true, 45));
        assertArrayEquals(Packet.build(37, new byte[]{1, 0, 45}), ByteUtil.autoHeartRatePacket(false, false, 45));
    }
}
