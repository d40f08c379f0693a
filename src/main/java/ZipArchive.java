import java.io.IOException;
import java.util.Vector;

/**
 * A zip archive read whole into memory, with the entries of its central directory.
 */
public class ZipArchive {

    byte[] data;
    Vector entries;

    /** The url starts with "file://". Throws when the file is not a zip that can be read. */
    public ZipArchive(String url) throws IOException {
        data = FileUtil.readFileBytes(url);
        if (data == null) {
            throw new IOException(url);
        }
        // The end record is 22 bytes and may be followed by a comment: it is searched from the end.
        int end = data.length - 22;
        while (end >= 0 && readInt(data, end) != 0x06054b50) {
            end--;
        }
        if (end < 0) {
            throw new IOException("Not a zip: " + url);
        }
        int count = readShort(data, end + 10);
        int pos = readInt(data, end + 16);
        if (count > 0) {
            entries = new Vector();
        }
        for (int i = 0; i < count; i++) {
            // An offset past the data throws too, as an ArrayIndexOutOfBoundsException.
            if (readInt(data, pos) != 0x02014b50) {
                throw new IOException("Bad central directory: " + url);
            }
            int nameLength = readShort(data, pos + 28);
            ZipEntry entry = new ZipEntry(null);
            entry.setNameBytes(data, pos + 46, nameLength);
            entry.method = readShort(data, pos + 10);
            entry.dosTime = readInt(data, pos + 12);
            entry.crc = readInt(data, pos + 16);
            entry.compressedSize = readInt(data, pos + 20);
            entry.size = readInt(data, pos + 24);
            entry.setAttributes(readInt(data, pos + 38));
            entry.headerOffset = readInt(data, pos + 42);
            entries.addElement(entry);
            pos += 46 + nameLength + readShort(data, pos + 30) + readShort(data, pos + 32);
        }
    }

    /** The entries in central-directory order, or null when there are none. */
    public Vector getEntries() {
        return entries;
    }

    public void close() {
        data = null;
        entries = null;
    }

    /** Where the compressed bytes of the entry start, past its local header. */
    int dataOffset(ZipEntry entry) {
        int pos = entry.headerOffset;
        return pos + 30 + readShort(data, pos + 26) + readShort(data, pos + 28);
    }

    static int readShort(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    static int readInt(byte[] b, int pos) {
        return readShort(b, pos) | readShort(b, pos + 2) << 16;
    }
}
