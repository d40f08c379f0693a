/*
 * One panel of a two-panel file browser. It holds a directory listing, its selection flags, the
 * cursor and the scroll position, and it draws and handles keys according to currentMode.
 * keyPressed passes each key to a KeyHandler method chosen by the mode and then repaints. Holding
 * a key for 270 ms starts key repeat through run, and releasing a held key can run a menu action
 * in openMenu. Each panel reaches the other through otherCanvas, which the copy, move and
 * jump-to-other-directory actions read. The entry under the cursor is read as items[cursor +
 * scrollOffset].
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BrowserCanvas extends Canvas implements Runnable {

    /**
     * Set by the MIDlet once both panels exist. It is still null while the constructor runs, so
     * nothing here may use it before startApp links the panels.
     */
    public BrowserCanvas otherCanvas;
    public String currentDir = "/";
    /**
     * Each place here that replaces items also reallocates selected to the same length, so an
     * index is valid in both arrays.
     */
    public String[] items;
    public boolean[] selected;

    /**
     * Text drawn in the message and progress dialogs. Worker threads such as the folder scan and
     * the archive update rewrite it while they run.
     */
    public String message;

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public int cursor = 0;
    public int scrollOffset = 0;
    public int[] savedCursors = new int[200];
    public int[] savedScrollOffsets = new int[200];
    public String[][] savedItems = new String[200][];
    public String[] savedDirs = new String[200];
    public int lineHeight;
    public int visibleRows;
    /**
     * keyReleased sets this to -888, which maps to no action. Because of that, pressing the same
     * key again counts as a new key.
     */
    public int lastKeyCode;
    public int screenWidth;
    public int screenHeight;

    public static final int MODE_BROWSE = 0;
    public static final int MODE_CONFIRM_DELETE = 1;
    public static final int MODE_CONFIRM_COPY = 2;
    public static final int MODE_CONFIRM_MOVE = 3;
    public static final int MODE_PROGRESS = 4;
    /**
     * Any key press in this mode returns to browsing, so the key that closes a message does
     * nothing else.
     */
    public static final int MODE_TEXT_MESSAGE = -1;
    public static final int MODE_CONFIRM_OVERWRITE = 5;

    public int currentMode = MODE_BROWSE;

    /**
     * Key-repeat state. released tells the delay thread whether the key is still down.
     * repeatPending stops a second delay thread from starting while one is waiting or repeating.
     */
    public boolean released = true;
    public boolean repeatPending = false;
    /**
     * keyReleased opens the menu only when this is true, and it clears the flag on every release.
     */
    public boolean isHeld = false;
    /**
     * Set when the single entry being copied or moved already exists in the other panel's
     * directory.
     */
    public boolean overwrite = false;
    /**
     * The folder scan in FileInfoDialog clears this before it starts and polls it before each
     * entry. Setting it stops the scan early.
     */
    public boolean isCancelled = false;

    Thread worker;
    public FileOps fileSystem = new FileOps();

    DelayedActionTask delayedAction;

    /**
     * Body of the delay thread that keyPressed starts. After 270 ms it checks whether the key is
     * still down. Only actions 0 to 4 hand over to KeyRepeatTask, which leaves repeatPending set.
     * Every other path clears repeatPending so that the next press can start a new delay thread.
     */
    public void run() {
        repeatPending = true;
        try {
            Thread.sleep(270);
        } catch (Exception e) {
        }
        // Start key repeat only if the key is still down after the delay
        if (!released) {
            int command = KeyMapper.mapKeyToAction(lastKeyCode);
            if (command == 0 || command == 1 || command == 2 || command == 3 || command == 4) {
                new KeyRepeatTask(this);
            } else {
                repeatPending = false;
            }
        } else {
            repeatPending = false;
        }
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        
        switch(currentMode) {
            case MODE_TEXT_MESSAGE:
            case MODE_PROGRESS:
                FileDialog.drawDialog(message, this, g);
                break;
            case MODE_CONFIRM_OVERWRITE:
                FileDialog.drawDialog("C\u00f3 ghi \u0111\u00e8 l\u00ean " + message
                        + "\n[1-\u00c2\u0309n]  [2-\u0110\u00e2\u0300y \u0111u\u0309 truy c\u00e2\u0323p]\n[3-Bo\u0309 qua]  [4-Bo\u0309 qua t\u00e2\u0301t ca\u0309]\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309",
                        this, g);
                break;
            case MODE_CONFIRM_DELETE:
                FileDialog.confirmDelete(this, g);
                break;
            case MODE_CONFIRM_COPY:
                FileDialog.confirmCopy(this, g);
                break;
            case MODE_CONFIRM_MOVE:
                FileDialog.confirmMove(this, g);
                break;
            case MODE_BROWSE:
                FileDialog.drawFileList(this, g);
                break;
        }
    }
    /**
     * A new key code resets the repeat state. When no delay thread is pending, it starts one for
     * actions 0 to 4, which are the four directions and key 0. When the same code arrives again,
     * the delay does not restart, but the key is still dispatched below, so each repeated press
     * acts once.
     */
    public void keyPressed(int keyCode) {
        if (keyCode != lastKeyCode) {
            released = true;
            lastKeyCode = keyCode;
            if (!repeatPending) {
                int command = KeyMapper.mapKeyToAction(keyCode);
                if (command == 0 || command == 1 || command == 2 || command == 3 || command == 4) {
                    worker = new Thread(this);
                    released = false;
                    worker.start();
                }
            }
        }
        switch (currentMode) {
            case MODE_TEXT_MESSAGE:
                currentMode = MODE_BROWSE;
                break;
            case MODE_BROWSE:
                KeyHandler.handleNavigation(keyCode, this);
                break;
            case MODE_CONFIRM_DELETE:
                KeyHandler.deleteEntry(keyCode, this);
                break;
            case MODE_CONFIRM_COPY:
                KeyHandler.copyEntry(keyCode, this);
                break;
            case MODE_CONFIRM_MOVE:
                KeyHandler.moveEntry(keyCode, this);
                break;
            case MODE_PROGRESS:
                KeyHandler.handleProgressKey(keyCode, this);
                break;
            case MODE_CONFIRM_OVERWRITE:
                KeyHandler.handleOverwriteKey(keyCode, this);
                break;
        }
        repaint();
    }

    protected void keyReleased(int keyCode) {
        // The menu opens on release only if delayedAction tracks this same key, it was held, and the
        // panel is in browse mode.
        if (delayedAction != null && delayedAction.keyCode == keyCode && isHeld && currentMode == MODE_BROWSE) {
            openMenu();
            delayedAction = null;
        }
        isHeld = false;
        // The sentinel matches no mapped key, so the next press of any key, including this one, is
        // treated as new.
        lastKeyCode = -888;
        released = true;
        repaint();
    }

    /**
     * The panel starts at the root "/". It only gets otherCanvas after the MIDlet links the two
     * panels.
     */
    public BrowserCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        lineHeight = font.getHeight() + 1;
        // One row is held back. Example: with a 320-pixel screen and a 15-pixel font, lineHeight
        // is 16 and visibleRows is 320 / 16 - 1 = 19.
        visibleRows = screenHeight / lineHeight - 1;
        items = fileSystem.listDirectory(currentDir);
        selected = new boolean[items.length];
    }

    /**
     * Runs the action for lastKeyCode. At the root, where currentDir is just "/", only two actions
     * apply: 9 lists the other panel's directory and 15 exits. Every other key returns without
     * doing anything.
     */
    public void activateItem() {

        if (currentDir.length() == 1) {
            if (KeyMapper.mapKeyToAction(lastKeyCode) == 9) {
                currentDir = otherCanvas.currentDir;
                items = fileSystem.listDirectory(currentDir);
                selected = new boolean[items.length];
                cursor = 0;
                scrollOffset = 0;
                repaint();
            }
            if (KeyMapper.mapKeyToAction(lastKeyCode) == 15) {
                MrAn.instance.exit();
            }
            return;
        }
        // Below the root, 5 relists the current directory and clears the selection. 9 takes the
        // other panel's directory, 10 renames, 14 inverts the selection and 15 exits.
        switch (KeyMapper.mapKeyToAction(lastKeyCode)) {
            case 5:
                items = fileSystem.listDirectory(currentDir);
                selected = new boolean[items.length];
                cursor = 0;
                scrollOffset = 0;
                repaint();
                break;
            case 9:
                // This is the same array object the other panel holds, not a fresh listing. A
                // later in-place change to one panel's items shows in both panels.
                items = otherCanvas.items;
                currentDir = otherCanvas.currentDir;
                selected = new boolean[items.length];
                cursor = 0;
                scrollOffset = 0;
                repaint();
                break;
            case 10:
                // Absolute index 0 is skipped. Below the root, FileListActions treats that index
                // as the "..." entry.
                if (currentDir.length() > 0 && cursor + scrollOffset != 0) {
                    fileSystem.renameItem(this);
                }
                break;
            case 14:
                FileListActions.invertSelection(this);
                break;
            case 15:
                MrAn.instance.exit();
                break;
        }
    }

    /**
     * Runs the menu action for the held key; keyReleased calls it. At the root only action 18,
     * which switches screens, works. Copy (9) and move (10) first check that the other panel is
     * neither this directory nor the root, and only then enter their confirm mode. With a
     * selection they act on the selected entries; otherwise they act on the entry under the
     * cursor, unless that entry is "...".
     */
    public void openMenu() {
        if (currentDir.length() == 1) {
            if (KeyMapper.mapKeyToAction(lastKeyCode) == 18) {
                MrAn.instance.switchScreen();
            }
            return;
        }
        switch (KeyMapper.mapKeyToAction(lastKeyCode)) {
            case 6:
                // The path is the directory plus the name. A folder name ends in "/", so the
                // dialog treats the result as a folder.
                if (!items[cursor + scrollOffset].equals("...")) {
                    new FileInfoDialog(currentDir + items[cursor + scrollOffset], this);
                }
                break;
            case 9:
                // On the selection path, overwrite keeps its earlier value. Only the single-entry
                // path below checks the destination.
                if (FileListActions.countSelected(this) != 0) {
                    if (currentDir.equals(otherCanvas.currentDir)) {
                        message = "Kh\u00f4ng th\u1ec3 Copy v\u00e0o c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        currentMode = MODE_TEXT_MESSAGE;
                        break;
                    }
                    if (otherCanvas.currentDir.equals("/")) {
                        message = "Kh\u00f4ng th\u1ec3 Copy v\u00e0o th\u01b0 m\u1ee5c g\u1ed1c";
                        currentMode = MODE_TEXT_MESSAGE;
                        break;
                    }
                    currentMode = MODE_CONFIRM_COPY;
                    break;
                }
                if (items[cursor + scrollOffset].equals("...")) {
                    break;
                }
                if (currentDir.equals(otherCanvas.currentDir)) {
                    message = "Kh\u00f4ng th\u1ec3 Copy v\u00e0o c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                    currentMode = MODE_TEXT_MESSAGE;
                    break;
                }
                if (otherCanvas.currentDir.equals("/")) {
                    message = "Kh\u00f4ng th\u1ec3 Copy v\u00e0o th\u01b0 m\u1ee5c g\u1ed1c";
                    currentMode = MODE_TEXT_MESSAGE;
                    break;
                }
                currentMode = MODE_CONFIRM_COPY;
                // Checks for an entry with the same name in the destination directory.
                if (FileOps.exists("file://" + otherCanvas.currentDir + items[cursor + scrollOffset])) {
                    overwrite = true;
                } else {
                    overwrite = false;
                }
                break;
            case 10:
                if (FileListActions.countSelected(this) != 0) {
                    if (currentDir.equals(otherCanvas.currentDir)) {
                        message = "Kh\u00f4ng th\u1ec3 chuy\u1ec3n \u0111\u1ebfn c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        currentMode = MODE_TEXT_MESSAGE;
                        break;
                    }
                    if (otherCanvas.currentDir.equals("/")) {
                        message = "Kh\u00f4ng th\u1ec3 di chuy\u1ec3n v\u00e0o th\u01b0 m\u1ee5c g\u1ed1c";
                        currentMode = MODE_TEXT_MESSAGE;
                        break;
                    }
                    currentMode = MODE_CONFIRM_MOVE;
                    break;
                }
                if (items[cursor + scrollOffset].equals("...")) {
                    break;
                }
                if (currentDir.equals(otherCanvas.currentDir)) {
                    message = "Kh\u00f4ng th\u1ec3 chuy\u1ec3n \u0111\u1ebfn c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                    currentMode = MODE_TEXT_MESSAGE;
                    break;
                }
                if (otherCanvas.currentDir.equals("/")) {
                    message = "Kh\u00f4ng th\u1ec3 di chuy\u1ec3n v\u00e0o th\u01b0 m\u1ee5c g\u1ed1c";
                    currentMode = MODE_TEXT_MESSAGE;
                    break;
                }
                currentMode = MODE_CONFIRM_MOVE;
                if (FileOps.exists("file://" + otherCanvas.currentDir + items[cursor + scrollOffset])) {
                    overwrite = true;
                } else {
                    overwrite = false;
                }
                break;
            case 11:
                if (currentDir.length() > 0) {
                    fileSystem.newFolder(this);
                }
                break;
            case 12:
                // Delete confirmation is skipped only when the cursor is on "..." and nothing is
                // selected. With a selection, delete proceeds wherever the cursor is.
                if (items[cursor + scrollOffset].equals("...") && FileListActions.countSelected(this) == 0) {
                    break;
                }
                currentMode = MODE_CONFIRM_DELETE;
                break;
            case 14:
                FileListActions.selectSameType(this);
                break;
            case 15:
                FileListActions.clearSelection(this);
                break;
            case 18:
                MrAn.instance.switchScreen();
                break;
        }
    }

    /**
     * The search resumes one character past each match start, so overlapping matches count.
     * Example: "aa" is found twice in "aaa".
     */
    public int countOccurrences(String text, String searchFor) {
        int count = 0;
        int lastIndex = text.indexOf(searchFor);
        while (lastIndex != -1) {
            count++;
            lastIndex = text.indexOf(searchFor, lastIndex + 1);
        }
        return count;
    }
}
