/*
 * Adds the files selected in the other panel to the archive under this panel's cursor, writing a
 * new archive beside it rather than changing the original. Selected folders are expanded into
 * their files. The new files are written first, and then each old entry whose name was not just
 * added is copied over, so an added file replaces an entry of the same name. Any failure shows an
 * error message and closes both archives. On success both panels are refreshed and the cursor
 * moves to the new archive.
 */
import java.util.Vector;

public class ZipUpdateTask implements Runnable {

    ZipArchive archive;
    ZipWriter archiveWriter;
    Thread thread;
    BrowserCanvas browser;
    String tempPath;
    String addedNames;

    public void run() {
        // The archive is the entry under this panel's cursor. The files to add are named relative
        // to the other panel's directory.
        String archivePath = "file://" + browser.currentDir + browser.items[browser.cursor + browser.scrollOffset];
        String otherDirUrl = "file://" + browser.otherCanvas.currentDir;
        StringList toAdd = new StringList();

        browser.message = "\u0110ang \u0111o\u0323c d\u01b0\u0303 li\u00ea\u0323u ..";
        browser.currentMode = BrowserCanvas.MODE_PROGRESS;
        browser.repaint();

        StringList selectedPaths = FileListActions.getSelectedPaths(browser.otherCanvas);
        int count = selectedPaths.size();
        for (int idx = 0; idx < count; idx++) {
            String filename = selectedPaths.get(idx);
            if (filename.endsWith("/")) {
                FileUtil.collectFiles(browser.otherCanvas.currentDir + filename, filename, toAdd);
            } else {
                toAdd.add(filename);
            }
        }

        int dotIdx = archivePath.lastIndexOf('.');
        if (dotIdx < archivePath.lastIndexOf('/')) {
            tempPath = archivePath + "-NEW";
        } else {
            tempPath = archivePath.substring(0, dotIdx) + "-NEW" + archivePath.substring(dotIdx, archivePath.length());
        }

        try {
            archive = new ZipArchive(archivePath);
        } catch (Exception err) {
            browser.message = "L\u1ed7i!";
            browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            browser.repaint();
            return;
        }

        // When this is null, the copy step below is skipped and the new archive holds only the
        // added files.
        Vector entries = archive.getEntries();

        try {
            archiveWriter = new ZipWriter(tempPath);
        } catch (Exception err) {
            browser.message = "L\u1ed7i!";
            browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            browser.repaint();
            archive.close();
            return;
        }

        try {
            // Names are delimited by NUL characters, which no file name holds, with one at both
            // ends, so only whole names match. They are lowercased below, so replacement ignores
            // case.
            addedNames = "\0";
            int total = toAdd.size();
            for (int idx = 0; idx < total; idx++) {
                String filename = toAdd.get(idx);
                browser.message = "Th\u00eam" + (idx + 1) + "/" + total + "\n" + filename;
                browser.repaint();
                addedNames = addedNames + filename + "\0";
                archiveWriter.beginEntry(filename);
                archiveWriter.writeData(FileUtil.readFileBytes(otherDirUrl + filename));
                archiveWriter.closeEntry();
            }
        } catch (Exception err) {
            browser.message = "L\u1ed7i!";
            browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            browser.repaint();
            archive.close();
            archiveWriter.close();
            return;
        }

        addedNames = addedNames.toLowerCase();

        if (entries != null) {
            int size = entries.size();

            // Copy the old entries that were not replaced by newly added files
            for (int idx = entries.elementAt(0) == archive ? 1 : 0; idx < size; idx++) {
                ZipEntry archiveEntry = (ZipEntry) entries.elementAt(idx);
                // Example: after "a.txt" is added, addedNames holds a.txt between two NULs. An old
                // entry "A.TXT" is then dropped, while "ba.txt" is kept.
                if (addedNames.indexOf("\0" + archiveEntry.name.toLowerCase() + "\0") >= 0) {
                    continue;
                }
                // The counter runs over all old entries, including the skipped ones, so the shown
                // numbers can jump.
                browser.message = "\u0110ang \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt" + (idx + 1) + "/" + size + "\n" + archiveEntry.name;
                browser.repaint();
                try {
                    archiveWriter.copyEntry(archiveEntry, archive);
                } catch (Exception err) {
                    browser.message = "L\u1ed7i!";
                    browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
                    browser.repaint();
                    archive.close();
                    archiveWriter.close();
                    return;
                }
            }
        }
        archive.close();
        archiveWriter.close();
        System.gc();

        browser.items = browser.fileSystem.listDirectory(browser.currentDir);
        browser.selected = new boolean[browser.items.length];
        // When both panels show this directory they share the new listing. The other panel's
        // selection is cleared either way.
        if (browser.currentDir.equals(browser.otherCanvas.currentDir)) {
            browser.otherCanvas.items = browser.items;
        }
        browser.otherCanvas.selected = new boolean[browser.otherCanvas.items.length];

        String resultFile = tempPath.substring(tempPath.lastIndexOf('/') + 1, tempPath.length());
        // Moves the cursor onto the new archive, or to the top if that name is not in the listing.
        FileListActions.selectByName(resultFile, browser);
        browser.currentMode = BrowserCanvas.MODE_BROWSE;
        browser.repaint();
    }

    /**
     * Work starts only when the other panel has a selection. Otherwise the constructor only shows
     * a message, and the browser field is never set.
     */
    public ZipUpdateTask(BrowserCanvas browser) {
        if (FileListActions.countSelected(browser.otherCanvas) > 0) {
            this.browser = browser;
            thread = new Thread(this);
            thread.start();
        } else {
            browser.message = "Ch\u01b0a cho\u0323n file >.<";
            browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            browser.repaint();
        }
    }
}
