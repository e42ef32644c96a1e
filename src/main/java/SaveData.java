/*
 * Builds one save record as a string in memory and stores it in a RecordStore as record 1. The
 * write methods append to the buffer, and save replaces the whole store with it. load reads the
 * record back, and the read methods consume it from the current position, so fields must be read
 * in the order they were written. Strings and numbers are stored as one length byte followed by
 * their characters, with numbers as decimal text. differs checks whether the buffer begins with
 * data.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {

    private String recordName, buffer;
    private int position;
    public String data;

    public SaveData(String name, String defaultData) {
        recordName = name;
        data = defaultData;
        resetBuffer();
        resetPosition();
    }

    private void resetBuffer() {
        buffer = "";
    }

    private void resetPosition() {
        position = 0;
    }

    public final boolean differs() {
        resetPosition();
        // Leaves the position just after the data prefix, so fields read next follow it. A buffer
        // too short for the prefix yields an empty read, so differs reports true unless data is
        // empty.
        String s = readChars(data.length());
        if (!(s.equals(data))) {
            return true;
        }
        return false;
    }

    public final void appendString(String val) {
        buffer = buffer + val;
    }

    public final void writeBool(boolean val) {
        writeByte((byte) (val ? 1 : 0));
    }

    public final void writeString(String val) {
        // The length goes into one byte, so only lengths up to 127 read back as written;
        // writeInt(305) appends byte 3 and then "305".
        writeByte((byte) val.length());
        appendString(val);
    }

    public final void writeInt(int val) {
        writeString("" + val);
    }

    public final void writeLong(long val) {
        writeString("" + val);
    }

    public final void writeByte(byte val) {
        byte b[] = new byte[1];
        b[0] = val;
        appendString(new String(b));
    }

    public final void load() {
        resetBuffer();
        resetPosition();
        try {
            RecordStore recStore = RecordStore.openRecordStore(recordName,
                    false);
            byte b[] = recStore.getRecord(1);
            recStore.closeRecordStore();
            // If the store or record is missing, the exception is swallowed and the buffer stays
            // empty.
            buffer = new String(b);
            resetPosition();
        } catch (Exception e) {}
    }

    public final byte readByte() {
        // With nothing left to read, readChars returns an empty string and indexing its bytes
        // throws ArrayIndexOutOfBoundsException.
        return readChars(1).getBytes()[0];
    }

    public final String readString() {
        return readChars(readByte());
    }

    public final int readInt() {
        String s = readString();
        // Throws NumberFormatException when the stored text is empty or not a number.
        return Integer.parseInt(s);
    }

    public final long readLong() {
        String s = readString();
        return Long.parseLong(s);
    }

    public final boolean readBoolean() {
        byte val = readByte();
        if (val == 1) {
            return true;
        }
        return false;
    }

    private String readChars(int length) {
        String str = "";
        try {
            str = buffer.substring(position, position + length);
            position += length;
        } catch (Exception e) {}
        return str;
    }

    public final void save() {
        try {
            // The old store is deleted first so that the new store holds only this record, which
            // gets id 1, the id that load reads.
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception e) {}
        try {
            RecordStore recStore = RecordStore.openRecordStore(recordName,
                    true);
            recStore.addRecord(buffer.getBytes(), 0, buffer.length());
            recStore.closeRecordStore();
        } catch (Exception e) {}
    }
}
