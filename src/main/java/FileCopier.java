/*
 * Copies or moves files and directory trees from one browser panel's directory into the other
 * panel's directory, reporting progress through the source panel's message and mode. transfer
 * wraps one path into a list for transferList, which first gathers the work into the shared static
 * lists; directories go through collectFiles, which recurses and appends each subdirectory before
 * its contents. transferList then creates the collected target directories, runs copyFile for each
 * source/target pair (asking before overwriting existing targets in multi-item runs) and, on a
 * move, removes the source directories in reverse order. Cancellation and errors travel through
 * view.isCancelled, which is checked between steps, and at the end both panels' listings and
 * cursors are refreshed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileCopier {

    /**
     * Holds the copy argument. True keeps the sources; false deletes each source file after
     * copying and removes the source directories at the end.
     */
    static boolean keepSources;                     // copy vs move
    /**
     * Answer to the overwrite prompt, polled by transferList: -1 while waiting, 1 copies the
     * current file, 2 copies it and every later existing target without asking, 4 skips every
     * later existing target, and any other value skips only the current one. It is reset to 0
     * before each file loop.
     */
    static public int userAction = 0;
    static StringList sourceFiles, targetFiles;     // files to process
    /**
     * targetDirs is filled parents first, so creating them in list order makes each parent before
     * its children; sourceDirs stays null when copying and is filled only on a move.
     */
    static StringList targetDirs, sourceDirs;       // directories

    /** Copy/move a single item */
    public static void transfer(String path, BrowserCanvas view, boolean copy) {
        // A one-entry list makes transferList treat the run as single-item, which skips the
        // overwrite prompt.
        StringList tmpList = new StringList();
        tmpList.add(path);
        transferList(tmpList, view, copy);
        tmpList = null;
    }

    /** Copy/move multiple items */
    public static void transferList(StringList items, BrowserCanvas view, boolean copy) {
        final boolean singleItem = items.size() == 1;
        keepSources = copy;
        view.message = "X\u01b0\u0309 li\u0301 t\u1eadp tin... B\u1ea5m 0 \u0111\u1ec3 h\u1ee7y b\u1ecf";
        view.repaint();
        String sourceBase = view.currentDir;
        String destBase = view.otherCanvas.currentDir;
        sourceFiles = new StringList();
        targetFiles = new StringList();
        targetDirs = new StringList();
        sourceDirs = null;
        // collectFiles checks this null to decide whether to record source directories for later
        // removal.
        if (!keepSources) sourceDirs = new StringList();
        int itemCount = items.size();
        view.isCancelled = false;
        view.currentMode = BrowserCanvas.MODE_PROGRESS;
        for (int i = 0; i < itemCount; i++) {
            String item;
            item = items.get(i);
            // Entries ending in "/" are directories whose whole tree is gathered, while plain
            // names map straight to the same name under the destination directory.
            if (item.endsWith("/")) {
                targetDirs.add(destBase + item);
                if (!keepSources) sourceDirs.add(sourceBase + item);
                collectFiles(sourceBase + item, destBase + item, view);
            } else {
                sourceFiles.add(sourceBase + item);
                targetFiles.add(destBase + item);
            }
        }
        items = null;
        int dirCount = targetDirs.size();
        // Directories are created before any file is copied, so each target file's parent already
        // exists; cancelling here leaves in place the directories made so far.
        for (int i = 0; i < dirCount; i++) {
            if (view.isCancelled) {
                view.currentMode = BrowserCanvas.MODE_BROWSE;
                view.message = "";
                view.repaint();
                return;
            }
            String path = targetDirs.get(i);
            FileOps.createDirectory(path);
            view.message = new StringBuffer("\u0110ang x\u00e2y d\u1ef1ng m\u1ed9t th\u01b0 m\u1ee5c m\u1edbi (")
                .append(String.valueOf(i + 1)).append("/")
                .append(String.valueOf(dirCount)).append(")\n")
                .append(String.valueOf(path)).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309")
                .toString();
            view.repaint();
        }
        int fileCount = sourceFiles.size();
        userAction = 0;
        for (int i = 0; i < fileCount; i++) {
            if (view.isCancelled) {
                // copyFile's error message (mode -1) stays on screen.
                if (view.currentMode != BrowserCanvas.MODE_TEXT_MESSAGE) {
                    view.currentMode = BrowserCanvas.MODE_BROWSE;
                    view.message = "";
                }
                view.repaint();
                return;
            }
            boolean exists = FileOps.exists("file://" + targetFiles.get(i));
            // In a single-item run, when the target is absent, or after the user answered 2, the
            // file goes straight to copyFile, which replaces any existing target.
            if (exists && userAction != 2 && singleItem == false) {
                // After an answer of 4, existing targets are skipped without copying.
                if (exists && userAction != 4) {
                    // ask the user what to do with the existing target and wait for the answer
                    view.currentMode = BrowserCanvas.MODE_CONFIRM_OVERWRITE;
                    view.message = targetFiles.get(i);
                    view.repaint();
                    userAction = -1;
                    // Blocks this thread, polling every 100 ms, until userAction leaves -1; the
                    // wait has no timeout.
                    while (userAction == -1) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) { }
                    }
                    if (userAction == 2 || userAction == 1) {
                        view.currentMode = BrowserCanvas.MODE_PROGRESS;
                        copyFile(sourceFiles.get(i), targetFiles.get(i), view, keepSources, i + 1, fileCount);
                    }
                    view.currentMode = BrowserCanvas.MODE_PROGRESS;
                }
            } else {
                copyFile(sourceFiles.get(i), targetFiles.get(i), view, keepSources, i + 1, fileCount);
            }
        }
        if (!keepSources) {
            int srcDirCount = sourceDirs.size();
            // Reverse order removes the deepest directories, which were collected after their
            // parents, before the parents themselves; a cancel stops the removal.
            for (int i = 1; i <= srcDirCount && !view.isCancelled; i++) {
                FileOps.delete(sourceDirs.get(srcDirCount - i));
            }
        }
        if (view.currentMode != BrowserCanvas.MODE_TEXT_MESSAGE) view.currentMode = BrowserCanvas.MODE_BROWSE;
        // The destination panel is always relisted and its marks cleared; when the visible window
        // would run past the new end, its cursor returns to the top, e.g. 8 rows from offset 5
        // over 10 items gives 13 > 10.
        view.otherCanvas.items = view.otherCanvas.fileSystem.listDirectory(view.otherCanvas.currentDir);
        view.otherCanvas.selected = new boolean[view.otherCanvas.items.length];
        if (view.otherCanvas.visibleRows + view.otherCanvas.scrollOffset > view.otherCanvas.items.length) {
            view.otherCanvas.cursor = 0;
            view.otherCanvas.scrollOffset = 0;
        }
        // The source panel is relisted after a move, or when its path starts with the destination
        // panel's path.
        if (view.currentDir.startsWith(view.otherCanvas.currentDir) || !keepSources) {
            view.items = view.fileSystem.listDirectory(view.currentDir);
        }
        if (view.visibleRows + view.scrollOffset > view.items.length) {
            view.cursor = 0;
            view.scrollOffset = 0;
        }
        view.selected = new boolean[view.items.length];
        if (view.currentMode == BrowserCanvas.MODE_BROWSE) view.message = "";
        view.repaint();
    }

    /** Collect all files/directories to process */
    static void collectFiles(String sourceDir, String targetDir, BrowserCanvas view) {
        Enumeration content = null;
        // A one-character path (the root "/") lists the file system roots instead of opening a
        // connection; a listing failure silently drops that directory's contents.
        if (sourceDir.length() > 1) {
            try {
                final FileConnection fs = (FileConnection) Connector.open("file://" + sourceDir, Connector.READ);
                // The true flag includes hidden entries.
                content = fs.list("*", true);
                fs.close();
            } catch (IOException e) {
                return;
            }
        } else {
            try {
                content = FileSystemRegistry.listRoots();
            } catch (Exception e) {
                return;
            }
        }
        Enumeration en = content;
        while (en.hasMoreElements()) {
            if (view.isCancelled) return;
            String name = (String) en.nextElement();
            // A subdirectory is recorded before recursing into it, which keeps targetDirs and
            // sourceDirs parent-first; the progress count is files plus directories found so far.
            if (name.endsWith("/")) {
                view.message = "X\u01b0\u0309 li\u0301 t\u1eadp tin .. " + (sourceFiles.size() + targetDirs.size())
                             + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
                view.repaint();
                targetDirs.add(targetDir + name);
                if (sourceDirs != null) {
                    sourceDirs.add(sourceDir + name);
                }
                collectFiles(sourceDir + name, targetDir + name, view);
            } else {
                sourceFiles.add(sourceDir + name);
                targetFiles.add(targetDir + name);
            }
        }
    }

    /** Copy a single file in 100 KB chunks through a temporary ".sc-bak" file */
    public static void copyFile(String sourcePath, String targetPath, BrowserCanvas view,
                               boolean copy, int fileIndex, int totalFiles) {
        // Name after the last slash, shown in the progress text.
        String fileName = sourcePath.substring(sourcePath.lastIndexOf('/') + 1, sourcePath.length());
        String actionName;
        if (copy) {
            actionName = "Sao ch\u00e9p";
        } else {
            actionName = "Mobile";
        }
        final int BUFFER_SIZE = 100 * 1024;         // 100KB buffer
        long totalBytes = 0L;
        FileConnection sourceFile = null, targetFile = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        try {
            sourceFile = (FileConnection) Connector.open("file://" + sourcePath);
            // An existing but unreadable source shows an error and sets isCancelled, which stops
            // transferList at its next file while keeping the message mode.
            if (sourceFile.exists() && !sourceFile.canRead()) {
                view.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
                view.message = "L\u00f4\u0303i \u0111o\u0323c file!";
                view.repaint();
                view.isCancelled = true;
                sourceFile.close();
                return;
            }
            // Data goes to a temporary file named after the target plus ".sc-bak", and the real
            // target is replaced only after the whole file is written; a leftover temporary file
            // is deleted first.
            targetFile = (FileConnection) Connector.open("file://" + targetPath + ".sc-bak",
                    Connector.READ_WRITE, true);
            if (targetFile.exists()) targetFile.delete();
            targetFile.create();
            output = targetFile.openDataOutputStream();
            totalBytes = sourceFile.fileSize();
            input = sourceFile.openDataInputStream();
            // Example: a 256000-byte file gives two full 102400-byte chunks and a 51200-byte
            // remainder; progress reads 0% and 33% after the chunks (chunk*100/(chunkCount+1)) and
            // 100% once the remainder is read.
            final int chunkCount = (int) (totalBytes / BUFFER_SIZE);
            final int remainingBytes = (int) (totalBytes % BUFFER_SIZE);
            view.message = new StringBuffer(String.valueOf(actionName)).append("(")
                .append(String.valueOf(fileIndex)).append("/")
                .append(String.valueOf(totalFiles)).append(")\n0%\n")
                .append(String.valueOf(fileName)).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309")
                .toString();
            view.repaint();
            if (chunkCount > 0) {
                for (int chunk = 0; chunk < chunkCount; chunk++) {
                    // A cancel between chunks deletes the partial temporary file, closes
                    // everything and returns to browse mode; transferList then clears the message
                    // and stops.
                    if (view.isCancelled) {
                        view.message = "H\u1ee7y";
                        view.repaint();
                        targetFile.delete();
                        input.close();
                        output.close();
                        targetFile.close();
                        sourceFile.close();
                        view.currentMode = BrowserCanvas.MODE_BROWSE;
                        view.message = "";
                        view.repaint();
                        return;
                    }
                    final byte[] buffer = new byte[BUFFER_SIZE];
                    input.readFully(buffer, 0, BUFFER_SIZE);
                    output.write(buffer);
                    output.flush();
                    view.message = new StringBuffer(String.valueOf(actionName)).append("(")
                        .append(String.valueOf(fileIndex)).append("/")
                        .append(String.valueOf(totalFiles)).append(")\n")
                        .append(String.valueOf(chunk * 100 / (chunkCount + 1))).append("%\n")
                        .append(String.valueOf(fileName)).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309")
                        .toString();
                    view.repaint();
                }
            }
            if (remainingBytes > 0) {
                final byte[] buffer2 = new byte[remainingBytes];
                input.readFully(buffer2, 0, remainingBytes);
                view.message = new StringBuffer(String.valueOf(actionName)).append("(")
                    .append(String.valueOf(fileIndex)).append("/")
                    .append(String.valueOf(totalFiles)).append(")\n100%\n")
                    .append(String.valueOf(fileName)).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309")
                    .toString();
                view.repaint();
                output.write(buffer2);
                output.flush();
            }
            input.close();
            input = null;
            output.close();
            output = null;
            // On a move the source is deleted before the rename. For a file listed in this panel,
            // the cursor, or the scroll offset when the list is scrolled to its end, steps back one
            // to follow the shrinking list.
            if (!copy) {
                sourceFile.delete();
                // True only for a file directly in this panel's directory: with currentDir "/e/a/"
                // (length 5), "/e/a/x.txt" has its last slash at 4, while "/e/a/b/y.txt" has it at
                // 6.
                if (sourcePath.lastIndexOf('/') < view.currentDir.length()) {
                    if (view.items.length > view.visibleRows
                            && view.scrollOffset + view.visibleRows > view.items.length - 1) {
                        view.scrollOffset--;
                    } else {
                        view.cursor--;
                    }
                }
            }
            sourceFile.close();
            sourceFile = null;
            // remove an existing target, then give the temporary file the target's name
            FileConnection existingTarget = (FileConnection) Connector.open("file://" + targetPath,
                    Connector.READ_WRITE, true);
            if (existingTarget.exists()) existingTarget.delete();
            existingTarget.close();
            // rename takes a bare name, so only the part after the last slash is passed and the
            // temporary file keeps its directory.
            targetFile.rename(targetPath.substring(targetPath.lastIndexOf('/') + 1, targetPath.length()));
            targetFile.close();
            targetFile = null;
        } catch (Exception e) {
            // Any failure shows the exception text and sets isCancelled, so transferList keeps
            // this message and stops before the next file.
            view.message = "L\u1ed7i! " + e.toString();
            view.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            view.repaint();
            view.isCancelled = true;
            // close what the failed step left open
            try {
                if (input != null) input.close();
                if (output != null) output.close();
                if (sourceFile != null) sourceFile.close();
                if (targetFile != null) targetFile.close();
            } catch (IOException closing) { }
        }
    }
}
