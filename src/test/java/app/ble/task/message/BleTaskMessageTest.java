/*
 * Checks the BleTaskMessage equality that Writer relies on to skip duplicate writes. Messages with
 * the same UUIDs, write flag, content and segmentation are equal both ways and have equal hash
 * codes, while waitForResult does not count. It also checks that toString shows the UUIDs, the
 * flags and the content as a list.
 */
package app.ble.task.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Equal messages, by the fields that a write is made of. */
public class BleTaskMessageTest {

    /**
     * Each call builds a fresh content array, so equality must compare content by value.
     */
    private static BleTaskMessage message(String writeCharacteristic) {
        BleTaskMessage message = new BleTaskMessage();
        message.writeServiceUUID = "fff0";
        message.writeCharacteristicUUID = writeCharacteristic;
        message.write = true;
        message.content = new byte[]{0, 1, 18, 0, 19};
        return message;
    }

    @Test
    public void equalMessagesAreOneAndShowTheirFields() {
        BleTaskMessage one = message("fff2");
        BleTaskMessage same = message("fff2");
        same.waitForResult = false;
        assertEquals(one, same);
        assertEquals(same, one);
        assertEquals(one.hashCode(), same.hashCode());
        assertNotEquals(one, message("fff3"));
        assertNotEquals(message("fff3"), one);
        same.segmentation = true;
        assertNotEquals(one, same);
        assertTrue(one.toString(), one.toString().contains("writeServiceUUID='fff0', writeCharacteristicUUID='fff2'")
                && one.toString().contains("write=true, segmentation=false, content=[0, 1, 18, 0, 19]"));
    }
}
