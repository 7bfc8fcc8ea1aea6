/*
 * Holds one task message: the service and characteristic UUID strings used for writing and for
 * notifications, two flags, a byte payload and a waitForResult switch. Equality and hashing
 * compare the payload by its byte values and ignore waitForResult, which only toString reports.
 */
package app.ble.task.message;

import java.util.Arrays;
import java.util.Objects;

public class BleTaskMessage {
    public String writeServiceUUID;
    public String writeCharacteristicUUID;

    public String notifyServiceUUID;
    public String notifyCharacteristicUUID;

    public boolean write;
    public boolean segmentation;

    public byte[] content;

    /**
     * Defaults to true; because equals and hashCode skip it, two messages differing only here
     * count as equal.
     */
    public boolean waitForResult = true;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means a subclass instance never equals a plain BleTaskMessage.
        if (o == null || BleTaskMessage.class != o.getClass()) {
            return false;
        }
        BleTaskMessage that = (BleTaskMessage) o;
        return write == that.write && segmentation == that.segmentation
                && Objects.equals(writeServiceUUID, that.writeServiceUUID)
                && Objects.equals(writeCharacteristicUUID, that.writeCharacteristicUUID)
                && Objects.equals(notifyServiceUUID, that.notifyServiceUUID)
                && Objects.equals(notifyCharacteristicUUID, that.notifyCharacteristicUUID)
                && Arrays.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes content by element values to match Arrays.equals; null content
        // contributes 0.
        return Objects.hash(writeServiceUUID, writeCharacteristicUUID, notifyServiceUUID, notifyCharacteristicUUID,
                write, segmentation) * 31 + Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        // Arrays.toString prints content as signed decimal bytes, or "null" when absent.
        return "BleTaskMessage{writeServiceUUID='" + writeServiceUUID + "', writeCharacteristicUUID='" + writeCharacteristicUUID
                + "', notifyServiceUUID='" + notifyServiceUUID + "', notifyCharacteristicUUID='" + notifyCharacteristicUUID
                + "', write=" + write + ", segmentation=" + segmentation + ", content=" + Arrays.toString(content)
                + ", waitForResult=" + waitForResult + "}";
    }
}
