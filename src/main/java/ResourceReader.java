/*
 * Opens a classpath resource as a DataInputStream and reads either single bytes or the rest of the
 * resource as UTF-8 text.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    private InputStream rawStream = null;
    private DataInputStream dataStream = null;

    public ResourceReader(String resourcePath) {
        rawStream = getClass().getResourceAsStream(resourcePath);
        dataStream = new DataInputStream(rawStream);
    }

    public final void close() throws IOException {
        dataStream.close();
    }

    public final byte readByte() throws IOException {
        byte buf[] = new byte[1];
        // At end of stream read returns -1 and leaves the buffer untouched, so this method then
        // returns 0.
        dataStream.read(buf);
        return buf[0];
    }

    public final String readUtf8String() throws IOException {
        int len = dataStream.available();
        // The text length is the number of bytes still available minus the three skipped bytes, so
        // this depends on available() reporting the whole remainder.
        byte buf[] = new byte[len - 3];
        // skip the three leading bytes before the text
        dataStream.read();
        dataStream.read();
        dataStream.read();
        dataStream.readFully(buf);
        return new String(buf, "UTF-8");
    }
}
