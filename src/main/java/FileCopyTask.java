/*
 * Switches the browser into progress mode and streams the source into a sibling file named target
 * plus ".sc-bak". Only after every block is written does it delete any existing target and rename
 * the temporary file to the target's name. Both panes are then reread, and the other pane's cursor
 * is moved onto the new file. The cancel flag, the progress text and the listings are shared
 * BrowserCanvas fields, written from this thread. Any exception lands in the catch, which shows
 * the error text in message mode.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Copies sourcePath to targetPath on a background thread in 102400-byte blocks. When copy is
 * false, the source is deleted afterwards.
 */
public class FileCopyTask implements Runnable {
    BrowserCanvas browser;
    String sourcePath, targetPath;
    String operationLabel;
    boolean copy;
    Thread thread;

    public FileCopyTask(String source, String target, BrowserCanvas browser, boolean copy) {
        this.browser = browser;
        sourcePath = source;
        targetPath = target;
        this.copy = copy;
        // The label is placed between the fixed prefix and the percentage in each progress
        // message.
        if (copy) {
            operationLabel = "Sao chép";
        } else {
            operationLabel = "Mobile";
        }
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        browser.message = "\u0110ang x\u01b0\u0309 li\u0301 ...";
        browser.currentMode = BrowserCanvas.MODE_PROGRESS;
        browser.repaint();
        // The item name is read from the cursor row when the thread starts, and is used only in
        // the progress text.
        String name = browser.items[browser.cursor + browser.scrollOffset];
        int BUFFER_MAX = 102400;
        try {
        FileConnection targetCon = (FileConnection) Connector.open(targetPath, Connector.READ_WRITE, true);
        // If an existing target is not writable, the copy stops before the source is opened. Only
        // the target connection is closed, and a failure message is shown.
        if ((targetCon.exists()) && (!targetCon.canWrite())) { browser.message = "Sao chép tập tin thất bại!"; browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE; browser.repaint(); targetCon.close();  return; }
        FileConnection sourceCon = (FileConnection) Connector.open(sourcePath);
        if (!sourceCon.canRead()) { browser.message = "L\u00f4\u0303i \u0111\u1ecdc t\u1eadp tin!"; browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE; browser.repaint(); sourceCon.close(); targetCon.close(); return; }
        // Data is written to a temporary file first and renamed once complete
        FileConnection targetConBak = (FileConnection) Connector.open(targetPath + ".sc-bak", Connector.READ_WRITE, true);
            // A leftover temporary file from an earlier run is removed first, because create()
            // fails when the file already exists.
            if (targetConBak.exists()) { targetConBak.delete(); }
            targetConBak.create();
            DataOutputStream out = targetConBak.openDataOutputStream();
            long size = sourceCon.fileSize();
            byte buffer[];
            DataInputStream in = sourceCon.openDataInputStream();
            // Example: a 250000-byte file gives segmentAmount 2 and remainingSegment 45200 (250000
            // - 2*102400). That means two full blocks are written, then one short tail block.
            int segmentAmount = (int) (size / BUFFER_MAX);
            int remainingSegment = (int) (size % BUFFER_MAX);
            browser.message = "Co\u0301" + operationLabel + "(0%)\n" + name + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
            browser.repaint();
            if (segmentAmount > 0) {
                for (int x = 0; x < segmentAmount; x++) {
                    // Cancellation is checked only before each full block, so the tail block is
                    // never interrupted. On cancel, the temporary file is deleted and every
                    // connection is closed. The target is left untouched, and the browser returns
                    // to browse mode.
                    if (browser.isCancelled) { browser.message = "Hủy";
                        browser.repaint();
                        targetConBak.delete();
                        in.close();
                        out.close();
                        targetConBak.close();
                        sourceCon.close();
                        targetCon.close();
                        browser.currentMode = BrowserCanvas.MODE_BROWSE;
                        browser.message = "";
                        browser.repaint();
                        return; }
                    buffer = new byte[BUFFER_MAX];
                    in.readFully(buffer, 0, BUFFER_MAX);
                    out.write(buffer);
                    out.flush();
                    // The percentage divides by segmentAmount + 1 to leave a share for the tail.
                    // With 2 full blocks, it reports 0% after the first and 33% after the second.
                    // The 100% message is shown only when a tail exists.
                    browser.message = "Co\u0301" + operationLabel + "(" + (x * 100) / (segmentAmount + 1) + "%)\n" + name + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
                    browser.repaint();
                }
            }
            if (remainingSegment > 0) {
                buffer = new byte[remainingSegment];
                    in.readFully(buffer, 0, remainingSegment);
                    browser.message = "Co\u0301" + operationLabel + "(100%)\n" + name + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
                    browser.repaint();
                out.write(buffer);
                out.flush();
            }
            browser.message = "Kết thúc";
            browser.repaint();
            in.close();
            out.close();
            // For a move, the source is deleted and this pane steps back one row. It scrolls up
            // when its window is already at the bottom of a list longer than the screen, otherwise
            // it moves the cursor up. Then the listing is reread and the selection is reset.
            if (!copy) {
                sourceCon.delete();
                if ((browser.items.length > browser.visibleRows) && (browser.scrollOffset + browser.visibleRows > browser.items.length - 1)) { browser.scrollOffset--; } else { browser.cursor--; }
                browser.items = browser.fileSystem.listDirectory(browser.currentDir);
                browser.selected = new boolean[browser.items.length];
            }
            sourceCon.close();
            // The old target is removed only at this point, after the whole copy succeeded. A
            // failure before this point therefore leaves the previous target in place.
            if (targetCon.exists()) { targetCon.delete(); }
            targetCon.close();
            // rename() takes a bare name, so only the text after the last '/' is passed. For
            // example, ".../dir/b.txt" gives "b.txt".
            targetConBak.rename(targetPath.substring(targetPath.lastIndexOf('/') + 1, targetPath.length()));
            targetConBak.close();
            // The other pane is reread and its selection array is resized to match the new
            // listing.
            browser.otherCanvas.items = browser.otherCanvas.fileSystem.listDirectory(browser.otherCanvas.currentDir);
            browser.otherCanvas.selected = new boolean[browser.otherCanvas.items.length];
            browser.currentMode = BrowserCanvas.MODE_BROWSE;
            browser.message = "";
            FileListActions.selectByName(targetPath.substring(targetPath.lastIndexOf('/') + 1, targetPath.length()), browser.otherCanvas);
            browser.repaint();
        } catch (Exception e) {browser.message="Lỗi! " + e.toString(); browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE; browser.repaint();}
    }
}
