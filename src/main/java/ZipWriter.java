/*
 * Writes a zip archive to a file in one forward pass, counting every byte in offset so that each
 * local header's position and the central directory's start are known when close writes them. For
 * each new entry, call beginEntry, writeData and closeEntry in that order; copyEntry takes an
 * entry from a ZipArchive whole, and close comes last and records every collected entry. writeData
 * writes the header only once the CRC and sizes are known, so nothing has to be patched
 * afterwards.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a zip archive: new entries stored (method 0), old ones copied as they are, then the
 * central directory and the end record.
 */
public class ZipWriter {

    /**
     * Built on the first crc32 call and then shared by every writer.
     */
    static int[] crcTable;

    FileConnection connection;
    OutputStream out;
    /**
     * Bytes written so far; writeShort and write keep it equal to the position in the file.
     */
    int offset;
    /**
     * Every entry written, in file order; close lists them in the central directory.
     */
    Vector entries = new Vector();
    ZipEntry current;

    /** The url starts with "file://"; an old file of that name is replaced. */
    public ZipWriter(String url) throws IOException {
        connection = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        if (connection.exists()) {
            connection.delete();
        }
        connection.create();
        out = connection.openOutputStream();
    }

    public void beginEntry(String name) {
        current = new ZipEntry(name);
        current.setModifiedTime(System.currentTimeMillis());
    }

    public void writeData(byte[] data) throws IOException {
        // Each call writes a full local header followed by the data, so an entry takes exactly one
        // call.
        current.method = 0;
        current.crc = crc32(data);
        current.size = data.length;
        current.compressedSize = data.length;
        writeLocalHeader(current);
        write(data, 0, data.length);
    }

    public void closeEntry() {
        entries.addElement(current);
        current = null;
    }

    /** Copies the entry's compressed bytes from the archive unchanged, under a new local header. */
    public void copyEntry(ZipEntry entry, ZipArchive archive) throws IOException {
        // Read before writeLocalHeader, which overwrites entry.headerOffset with this file's
        // position; after that, dataOffset on the same entry would point to the wrong place in the
        // archive's data.
        int start = archive.dataOffset(entry);
        writeLocalHeader(entry);
        write(archive.data, start, entry.compressedSize);
        entries.addElement(entry);
    }

    /** Writes the central directory and the end record, then closes the file. */
    public void close() {
        try {
            // Example: two stored 10-byte entries named "a" and "b" each take a 30-byte header, a
            // 1-byte name and 10 data bytes, so the directory starts at 2 * 41 = 82.
            int start = offset;
            for (int i = 0; i < entries.size(); i++) {
                ZipEntry e = (ZipEntry) entries.elementAt(i);
                byte[] name = e.getRawName();
                writeInt(0x02014b50);
                // Version made by; writeFields then supplies everything up to the extra length,
                // and the three zero shorts are the comment length, the disk number and the
                // internal attributes.
                writeShort(20);
                writeFields(e, name.length);
                writeShort(0);
                writeShort(0);
                writeShort(0);
                // Only the low 16 bits of getAttributes go into the external attributes field.
                writeInt(e.getAttributes() & 0xffff);
                writeInt(e.headerOffset);
                write(name, 0, name.length);
            }
            int size = offset - start;
            writeInt(0x06054b50);
            // The two zero disk numbers, followed by the entry count on this disk and the total.
            writeInt(0);
            writeShort(entries.size());
            writeShort(entries.size());
            writeInt(size);
            writeInt(start);
            // An empty archive comment, so ZipArchive's backward search finds this record at
            // length - 22.
            writeShort(0);
            out.close();
        } catch (Exception e) {
        }
        try {
            connection.close();
        } catch (Exception e) {
        }
    }

    void writeLocalHeader(ZipEntry e) throws IOException {
        byte[] name = e.getRawName();
        e.headerOffset = offset;
        writeInt(0x04034b50);
        writeFields(e, name.length);
        write(name, 0, name.length);
    }

    /** The fields from "version needed" to "extra length" that both headers share. */
    void writeFields(ZipEntry e, int nameLength) throws IOException {
        writeShort(20);
        writeShort(0);
        writeShort(e.method);
        writeInt(e.dosTime);
        writeInt(e.crc);
        writeInt(e.compressedSize);
        writeInt(e.size);
        writeShort(nameLength);
        writeShort(0);
    }

    void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        // Little-endian: 0x1234 is written as 0x34 and then 0x12.
        out.write(v >>> 8 & 0xff);
        offset += 2;
    }

    void writeInt(int v) throws IOException {
        writeShort(v);
        writeShort(v >>> 16);
    }

    void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        offset += len;
    }

    static int crc32(byte[] data) {
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    // 0xedb88320 is the reflected CRC-32 polynomial that zip uses.
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }
        int crc = 0xffffffff;
        for (int i = 0; i < data.length; i++) {
            // The & 0xff drops the sign bits a negative byte brings in; an empty array gives
            // ~0xffffffff = 0.
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
