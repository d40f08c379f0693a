/*
 * Shows the name, location, size and the readable, writable and hidden flags of one file or folder
 * in a form. The form is built on a thread that the constructor starts. For a folder,
 * scanDirectory first walks the whole tree, adding up file sizes and counting files and folders
 * while the browser shows a progress message. Setting browser.isCancelled stops the walk, and the
 * form is then never shown. The FileConnection opened in run stays open until commandAction, which
 * writes the checked flags back on OK, then closes the connection and returns the display to the
 * browser.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class FileInfoDialog implements Runnable, CommandListener {

    /**
     * Every flag stays false when opening the connection fails, so all the boxes start unchecked.
     */
    boolean flags[];
    ChoiceGroup attributesGroup;
    BrowserCanvas browser;
    Thread thread;
    String path;
    Form form;
    Command okCommand;
    FileConnection connection;
    /**
     * Totals filled in by scanDirectory and reset before each folder scan.
     */
    long totalSize;
    int fileCount;
    int dirCount;

    public void run() {

        String attrs[] = {"C\u00f3 th\u1ec3 \u0111\u1ecdc", "C\u00f3 th\u1ec3 ghi", "\u00c2\u0309n"};
        // The flags indices 0, 1 and 2 follow the order of attrs: readable, writable, hidden.
        attributesGroup = new ChoiceGroup("", Choice.MULTIPLE, attrs, null);
        form = new Form("Http://files.example");
        form.addCommand(new Command("Hu\u0309y bo\u0309", Command.EXIT, 2));
        form.addCommand(okCommand = new Command("Ok", Command.OK, 2));

        flags = new boolean[3];
        try {
            connection = (FileConnection) Connector.open("file://" + path);
            flags[0] = connection.canRead();
            flags[1] = connection.canWrite();
            flags[2] = connection.isHidden();
            String fileInfo;
            String sizeInfo;
            // A trailing "/" marks a folder. Example: "/E:/Music/" trims to "/E:/Music". lastSlash
            // is then 3 + 1 = 4, which gives the name "Music" and the location "/E:/".
            if (path.endsWith("/")) {
                String dirPath = path.substring(0, path.length() - 1);
                int lastSlash = dirPath.lastIndexOf('/') + 1;
                fileInfo = "T\u00ean th\u01b0 m\u1ee5c: " + dirPath.substring(lastSlash, dirPath.length()) +
                        "\n\nL\u01b0u ta\u0323i\uff1a\n" + dirPath.substring(0, lastSlash);
                totalSize = 0;
                fileCount = 0;
                dirCount = 0;
                // The flag is cleared first so that a cancel left over from an earlier scan does
                // not stop this one. Progress mode sends key presses made during the scan to the
                // progress handler.
                browser.isCancelled = false;
                browser.currentMode = BrowserCanvas.MODE_PROGRESS;
                scanDirectory(path);
                browser.currentMode = BrowserCanvas.MODE_BROWSE;
                // On cancel the browser is left in browse mode and no form appears.
                if (browser.isCancelled) {
                    connection.close();
                    return;
                }
                sizeInfo = formatSize(totalSize) + "\nS\u00f4\u0301 l\u01b0\u01a1\u0323ng file ne\u0301n\uff1a\n" + dirCount
                        + "\n\nS\u00f4\u0301 file\uff1a\n" + fileCount + "\n ";
            } else {
                // Same split for a file: the name is the text after the last "/", and the location
                // is everything up to and including it.
                int lastSlash = path.lastIndexOf('/') + 1;
                fileInfo = "File name: " + path.substring(lastSlash, path.length()) +
                        "\n\nL\u01b0u ta\u0323i\uff1a\n" + path.substring(0, lastSlash);
                sizeInfo = formatSize(connection.fileSize());
            }
            form.append(fileInfo + "\n\n" + sizeInfo);
        } catch (Exception exception) {
        }
        attributesGroup.setSelectedFlags(flags);
        form.append(attributesGroup);
        Display.getDisplay(MrAn.instance).setCurrent(form);
        form.setCommandListener(this);
    }

    /**
     * Both commands close the connection, but only OK applies the flags first. The null check
     * covers an open that failed in run.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            attributesGroup.getSelectedFlags(flags);
            try {
                connection.setReadable(flags[0]);
                connection.setWritable(flags[1]);
                connection.setHidden(flags[2]);
            } catch (Exception exception2) {
            }
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception exception2) {
        }
        Display.getDisplay(MrAn.instance).setCurrent(browser);
    }

    public String formatSize(long size) {
        String label = "K\u00edch th\u01b0\u1edbc: ";
        // Each bound is inclusive, so exactly 1024 bytes prints as 1024B rather than 1.0KB.
        if (size <= 1024) {
            return label + size + "B\n";
        }
        int kilo = 1024;
        if (size <= kilo * 1024) {
            int wholePart = (int) (size / kilo);
            // Gives one decimal digit, truncated. Example: 1536 bytes gives a whole part of 1 and
            // a decimal of 512 * 10 / 1024 = 5, printed as 1.5KB(1536).
            int decimalPart = (int) (size % kilo * 10 / kilo);
            return label + wholePart + "." + decimalPart + "KB(" + size + ")\n";
        } else {
            int mega = kilo * 1024;
            if (size <= mega * 1024) {
                int wholePart = (int) (size / mega);
                int decimalPart = (int) (size % mega * 10 / mega);
                return label + wholePart + "." + decimalPart + "MB(" + size + ")\n";
            } else {
                int giga = mega * 1024;
                int wholePart = (int) (size / giga);
                int decimalPart = (int) (size % giga * 10 / giga);
                return label + wholePart + "." + decimalPart + "GB(" + size + ")\n";
            }
        }
    }

    /**
     * A recursive walk that adds to totalSize, fileCount and dirCount. A path of length one means
     * the root, whose entries come from the file system registry's roots. Any other folder is
     * listed with hidden entries included. A folder that cannot be opened is skipped silently.
     */
    public void scanDirectory(String dirPath) {
        String itemName;
        FileConnection file;
        Enumeration entries;

        if (dirPath.length() > 1) {
            try {
                file = (FileConnection) Connector.open("file://" + dirPath, Connector.READ);
                entries = file.list("*", true);
                file.close();
            } catch (IOException e) {
                return;
            }
        } else {
            try {
                entries = FileSystemRegistry.listRoots();
            } catch (Exception e) {
                return;
            }
        }
        while (entries.hasMoreElements()) {
            // Checked before every entry. A cancel stops the current level, and each outer level
            // returns at its next check.
            if (browser.isCancelled) {
                return;
            }
            itemName = (String) entries.nextElement();
            if (itemName.endsWith("/")) {
                dirCount++;
                // The progress text is refreshed only when a folder is entered, and it shows the
                // file count so far.
                browser.message = "X\u01b0\u0309 li\u0301 t\u1eadp tin .. " + fileCount
                        + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
                browser.repaint();
                scanDirectory(dirPath + itemName);
            } else {
                fileCount++;
                // A file whose size cannot be read is still counted, but adds nothing to
                // totalSize.
                try {
                    file = (FileConnection) Connector.open("file://" + dirPath + itemName);
                    totalSize += file.fileSize();
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public FileInfoDialog(String path, BrowserCanvas browser) {
        this.browser = browser;
        this.path = path;
        thread = new Thread(this);
        thread.start();
    }
}
