/*
 * Holds the name and header fields of one archive entry. Backslashes in names become forward
 * slashes, which isDirectory relies on.
 */
import java.util.Calendar;
import java.util.Date;

public class ZipEntry {

    public String name;
    public short attributes;
    public int dosTime;
    public int crc;
    public int size;
    public int compressedSize;
    public int method;
    public int headerOffset;
    public int nameLength;
    byte rawName[] = null;

    /**
     * Decodes with the platform charset, then re-encodes and decodes again as UTF-8. rawName keeps
     * the re-encoded bytes, while nameLength keeps the original len.
     */
    public void setNameBytes(byte name[], int off, int len) {
        nameLength = len;
        this.name = new String(name, off, len).replace('\\', '/');
        rawName = this.name.getBytes();
        try {
            this.name = new String(rawName, "utf-8");
        } catch (Exception err) {
        }
    }

    public void setModifiedTime(long time) {
        Calendar cal = Calendar.getInstance();
        if (time > 0) {
            cal.setTime(new Date(time));
        }
        int year = cal.get(Calendar.YEAR) - 1980;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Packs the time into DOS format: the year since 1980 in the top 7 bits, then month, day,
        // hour, minute and seconds halved, so 59 seconds is stored as 29. A time of zero or less
        // keeps the current time from Calendar.getInstance.
        dosTime = year << 25 | month << 21 | day << 16 | hour << 11 | minute << 5 | second >> 1;
    }

    public void setAttributes(int attributes) {
        this.attributes = (short) attributes;
    }

    public int getAttributes() {
        return attributes;
    }

    public byte[] getRawName() {
        return rawName;
    }

    public boolean isDirectory() {
        return name.endsWith("/");
    }

    public String toString() {
        return name;
    }

    public ZipEntry(String name) {
        if (name != null) {
            this.name = name.replace('\\', '/');
            rawName = this.name.getBytes();
            nameLength = rawName.length;
            try {
                this.name = new String(rawName, "utf-8");
            } catch (Exception e) {
            }
        }
    }
}
