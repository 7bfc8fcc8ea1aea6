/*
 * Checks h.e_2's framing against a hand-worked packet, then the int and command-37 helpers in
 * b.e_2.
 */
package b.a.a.a;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The packet framing and check, and the byte helpers. */
public class PacketTest {

    @Test
    public void packetIsFramedWithLengthCommandPayloadAndSixteenBitSum() {
        byte[] packet = b.a.a.a.h.e_2.b(29, new byte[]{0, 0, (byte) 0xff, (byte) 0xff});
        // Length 5 is the command plus four payload bytes; the sum 5 + 29 + 255 + 255 = 544 =
        // 0x0220 fills the last two bytes.
        assertArrayEquals(new byte[]{0, 5, 29, 0, 0, -1, -1, 0x02, 0x20}, packet);
        // Spoils the checksum so that a() has to rebuild it from the earlier bytes alone.
        packet[packet.length - 1] = 0;
        b.a.a.a.h.e_2.a(packet);
        assertArrayEquals(new byte[]{0, 5, 29, 0, 0, -1, -1, 0x02, 0x20}, packet);
    }

    @Test
    public void byteHelpers() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, b.a.a.a.b.e_2.c(0x01020304, true));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, b.a.a.a.b.e_2.c(0x01020304, false));
        assertArrayEquals(new byte[]{1, 2}, b.a.a.a.b.e_2.b(0x0102));
        // With keepInterval true the minutes byte is left out, so 45 never appears in the packet.
        assertArrayEquals(b.a.a.a.h.e_2.b(37, new byte[]{1, 1}), b.a.a.a.b.e_2.d(true, true, 45));
        assertArrayEquals(b.a.a.a.h.e_2.b(37, new byte[]{1, 0, 45}), b.a.a.a.b.e_2.d(false, false, 45));
    }
}
