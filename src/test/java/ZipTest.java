/*
 * Tests FIRE on an archive in the first panel while items are marked in the second: a file with
 * -NEW before the extension is written beside it, holding the marked files and folder trees and
 * the old entries they do not replace. The helpers build a sample archive, read each entry back
 * through ZipInputStream and cut an entry's raw bytes from the file, so a kept entry's compressed
 * data can be compared byte for byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipTest extends Phone {

    /**
     * Repetitive text deflates well, so its stored bytes differ from its content and a raw-byte
     * match shows compressed data was copied.
     */
    static final String KEPT = "kept, deflated: " + String.join(" ", java.util.Collections.nCopies(50, "again"));

    /** An archive with a deflated and a stored entry. */
    static void makeArchive(File file) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new java.util.zip.ZipEntry("keep.txt"));
            out.write(KEPT.getBytes("UTF-8"));
            byte[] old = "old content".getBytes("UTF-8");
            java.util.zip.ZipEntry stored = new java.util.zip.ZipEntry("old.txt");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // rejects it; keep.txt keeps the default DEFLATED method.
            stored.setMethod(java.util.zip.ZipEntry.STORED);
            stored.setSize(old.length);
            CRC32 crc = new CRC32();
            crc.update(old);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(old);
        }
    }

    /** Every entry's content, read through the local headers with their CRCs checked. */
    static Map<String, String> contents(File file) throws Exception {
        Map<String, String> contents = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                contents.put(entry.getName(), new String(readAll(in), "UTF-8"));
            }
        }
        return contents;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The raw bytes of an entry as stored in the archive, past its local header. */
    static byte[] rawData(File file, String name) throws Exception {
        byte[] zip = java.nio.file.Files.readAllBytes(file.toPath());
        try (ZipFile zipFile = new ZipFile(file)) {
            java.util.zip.ZipEntry entry = zipFile.getEntry(name);
            // Finds the local header by its signature followed by the entry name, without reading
            // offsets from the central directory.
            int at = indexOf(zip, ("PK\3\4").getBytes("ISO-8859-1"), name.getBytes("UTF-8"));
            // A local header is 30 fixed bytes, then the name, then the extra field, whose lengths
            // sit at offsets 26 and 28; for keep.txt with no extra field the data starts at at +
            // 38.
            int start = at + 30 + (zip[at + 26] & 0xff) + (zip[at + 28] & 0xff);
            return Arrays.copyOfRange(zip, start, start + (int) entry.getCompressedSize());
        }
    }

    static int indexOf(byte[] zip, byte[] signature, byte[] name) {
        // The bound keeps the header and the name inside the array at every tried offset; no match
        // ends in an AssertionError.
        for (int i = 0; i + 30 + name.length <= zip.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(zip, i, i + 4), signature)
                    && Arrays.equals(Arrays.copyOfRange(zip, i + 30, i + 30 + name.length), name)) {
                return i;
            }
        }
        throw new AssertionError("no local header for " + new String(name));
    }

    void fireOn(String archive) throws InterruptedException {
        goTo(first, dir(c));
        select(archive);
        press(FIRE);
    }

    @Test
    public void fireOnAZipWritesANewArchiveWithTheOtherPanelsSelection() throws Exception {
        File archive = new File(c, "a.zip");
        makeArchive(archive);
        write(new File(e, "OLD.txt"), "replacing");
        write(new File(e, "n.txt"), "new file");
        write(new File(e, "a keep.txt"), "a name with a space");
        write(new File(e, "dir/x.txt"), "in a folder");
        write(new File(e, "dir/deeper/y.txt"), "deeper");
        write(new File(e, "unselected.txt"), "no");
        goTo(second, dir(e));
        // Marks four items with key 0; unselected.txt stays unmarked and must not reach the
        // archive.
        for (String name : new String[] {"OLD.txt", "n.txt", "a keep.txt", "dir/"}) {
            select(name);
            press(KEY_0);
        }
        fireOn("a.zip");
        File made = new File(c, "a-NEW.zip");
        // The archive is written in the background; done once the first panel's cursor is on the
        // new file and it is back in browse mode.
        waitFor(() -> "a-NEW.zip".equals(item(first)) && first.currentMode == BrowserCanvas.MODE_BROWSE);

        Map<String, String> expected = new HashMap<>();
        expected.put("OLD.txt", "replacing");
        expected.put("n.txt", "new file");
        expected.put("a keep.txt", "a name with a space");
        expected.put("dir/x.txt", "in a folder");
        expected.put("dir/deeper/y.txt", "deeper");
        // old.txt is absent because OLD.txt took its place, while a keep.txt, being another name,
        // left keep.txt in, giving six entries.
        expected.put("keep.txt", KEPT);
        assertEquals(expected, contents(made));
        try (ZipFile zip = new ZipFile(made)) {
            assertEquals(6, zip.size());
            // The kept entry stays deflated while added files are stored.
            assertEquals(java.util.zip.ZipEntry.DEFLATED, zip.getEntry("keep.txt").getMethod());
            assertEquals(java.util.zip.ZipEntry.STORED, zip.getEntry("n.txt").getMethod());
        }
        // Identical raw bytes show keep.txt's compressed data was copied, not recompressed.
        assertArrayEquals(rawData(archive, "keep.txt"), rawData(made, "keep.txt"));
        assertEquals("old content", contents(archive).get("old.txt"));
        // Writing the archive clears the other panel's marks.
        assertEquals(0, FileListActions.countSelected(second));
    }

    @Test
    public void anArchiveThatIsNotAZipShowsTheError() throws Exception {
        write(new File(c, "bad.zip"), "this is no zip archive at all");
        write(new File(e, "n.txt"), "n");
        goTo(second, dir(e));
        select("n.txt");
        press(KEY_0);
        fireOn("bad.zip");
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_TEXT_MESSAGE);
        // The message is only the error prefix, and no -NEW file is made.
        assertEquals("L\u1ed7i!", first.message);
        assertFalse(new File(c, "bad-NEW.zip").exists());
    }

    @Test
    public void fireOnAZipWithNothingSelectedOnlySaysSo() throws Exception {
        makeArchive(new File(c, "b.jar"));
        goTo(second, dir(e));
        fireOn("b.jar");
        // No wait is needed: with nothing marked the message is shown at once, and the .jar is
        // neither rewritten nor removed.
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        assertEquals("Ch\u01b0a cho\u0323n file >.<", first.message);
        assertFalse(new File(c, "b-NEW.jar").exists());
        assertTrue(new File(c, "b.jar").exists());
    }
}
