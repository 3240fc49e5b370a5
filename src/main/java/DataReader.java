import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the sprite definitions of one data resource: a count of definitions, the byte length of
 * each, then the definitions one after another, each as the tables that SpriteAnimation.load reads.
 */
public final class DataReader {

    private String          resource;
    private DataInputStream in;

    public DataReader(String resource) {
        this.resource = resource;
    }

    // Reopens the resource, since a jar resource stream cannot seek back.
    public final void seekDefinition(int index) throws IOException {
        if (in != null) {
            in.close();
        }
        in = new DataInputStream(getClass().getResourceAsStream(resource));
        // One unsigned byte, so at most 255 definitions. Every length is read, even past index, to
        // reach the first definition.
        int count = in.readUnsignedByte();
        int skip = 0;
        for (int n = 0; n < count; n++) {
            int length = in.readUnsignedShort();
            // Only lengths before index count: lengths 10, 20 and 30 with index 2 skip 30 bytes.
            if (n < index) {
                skip += length;
            }
        }
        in.skipBytes(skip);
    }

    // An unsigned byte count, then that many values of size bytes: 1 a signed byte, 2 a signed
    // big-endian short.
    public final short[] readShorts(int size) throws IOException {
        // seekDefinition must run first, because in is only opened there.
        short[] values = new short[in.readUnsignedByte()];
        for (int n = 0; n < values.length; n++) {
            values[n] = size == 1 ? in.readByte() : in.readShort();
        }
        return values;
    }

    /**
     * An unsigned byte row count, then each row as readShorts reads it, so at most 255 rows of 255
     * values.
     */
    public final short[][] readShortTable(int size) throws IOException {
        short[][] rows = new short[in.readUnsignedByte()][];
        for (int n = 0; n < rows.length; n++) {
            rows[n] = readShorts(size);
        }
        return rows;
    }

    public final Image getSpriteImage(int i) throws IOException {
        // The index goes into the resource name: 3 loads /sprite3.png.
        return Image.createImage("/sprite" + i + ".png");
    }
}
