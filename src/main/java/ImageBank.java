/*
 * Loads images on demand from one packed resource. The pack starts with an image count followed by
 * an offset and size pair per image, with offsets counted from the start of the resource. The
 * caller opens the pack, marks the index ranges it needs with markUsed, and calls refreshCache,
 * which drops unmarked images, decodes marked ones not yet held, and clears the marks.
 * getImageRange then returns the held images. A single stream is kept open and read forward, and
 * it is reopened only when an image lies before its current position.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageBank {

    private DataInputStream stream = null;
    private int[] offsets, sizes;
    private boolean[] loaded;
    private Image[] images;
    private int lastOffset = -1;
    private String path;

    public final void open(String path) throws IOException {
        this.path = path;
        InputStream rawStream = null;
        try {
            rawStream = getClass().getResourceAsStream(path);
        } catch (Exception e) {}
        stream = new DataInputStream(rawStream);
        readHeader();
    }

    private void readHeader() throws IOException {

        int n = stream.readInt();

        images = new Image[n];
        loaded = new boolean[n];
        offsets = new int[n];
        sizes = new int[n];

        for (int i = 0; i < n; i++) {
            offsets[i] = stream.readInt();
            sizes[i] = stream.readInt();
        }
        // the stream now stands just past the header
        lastOffset = 4 + n * 8;
    }

    public final void markUsed(int start, int count) {

        for (int i = 0; i < count; i++) {
            // An index outside the header's count throws ArrayIndexOutOfBoundsException.
            loaded[start + i] = true;
        }
    }

    public final void refreshCache() throws IOException {

        // An image stays cached only if it was marked again since the last refresh.
        for (int i = 0; i < loaded.length; i++) {

            if (!loaded[i]) {
                images[i] = null;
            }
        }

        // Asks for collection after unreferenced images are dropped and before new ones are
        // decoded.
        System.gc();

        // Ascending index order reads forward when offsets ascend with index, so the stream is not
        // reopened.
        for (int i = 0; i < loaded.length; i++) {

            if (loaded[i] && images[i] == null) {
                images[i] = loadImage(i);
            }


        }

        // Marks are cleared here, so each refresh must be preceded by fresh markUsed calls for
        // every image to keep.
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = false;
        }
    }

    private Image loadImage(int index) throws IOException {
        return readImageData(offsets[index], sizes[index]);
    }

    /**
     * lastOffset is the stream's position; an image before it is read from a reopened stream.
     */
    private Image readImageData(int offset, int size) throws IOException {

        if (offset < lastOffset) {
            stream.close();
            stream = new DataInputStream(getClass().getResourceAsStream(path));
            lastOffset = 0;
        }
        // For example, with 3 images the header ends at 28, so an image at offset 28 skips 0
        // bytes; after reading 50 bytes the position is 78, and an image at 100 skips 22.
        stream.skipBytes(offset - lastOffset);
        byte[] imgData = new byte[size];
        lastOffset = offset + size;
        stream.readFully(imgData);
        return Image.createImage(imgData, 0, size);
    }

    public final Image[] getImageRange(int start, int count) {

        int[] tmp = new int[count];
        for (int i = 0; i < count; i++) {
            tmp[i] = start + i;
        }
        return selectImages(tmp);
    }

    private Image[] selectImages(int[] indices) {

        Image[] result = new Image[indices.length];
        for (int i = 0; i < indices.length; i++) {
            // An image that was never marked and loaded comes back as null.
            result[i] = images[indices[i]];
        }
        return result;
    }
}
