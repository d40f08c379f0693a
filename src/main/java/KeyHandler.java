/**
 * Turns key codes, mapped through KeyMapper to action numbers, into changes of a BrowserCanvas.
 * There are separate handlers for an overwrite prompt, a progress screen, move, copy and delete
 * confirmation, and browsing. Navigation edits cursor (the row within the visible window) and
 * scrollOffset (the first visible item). Their sum indexes both items and selected. Most file work
 * is started on background tasks (FileActionTask, FileCopyTask, DirectoryLoadTask, ZipUpdateTask).
 * A single-file delete runs on the calling thread.
 */
public final class KeyHandler {
    /**
     * Actions 4 to 8 store 0 to 4 in FileCopier.userAction, and action 4 also sets isCancelled.
     * Any other action changes nothing.
     */
    public static void handleOverwriteKey(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);
        switch (result) {
            case 4:
                FileCopier.userAction = 0;
                browser.isCancelled = true;
                break;
            case 5:
                FileCopier.userAction = 1;
                break;
            case 6:
                FileCopier.userAction = 2;
                break;
            case 7:
                FileCopier.userAction = 3;
                break;
            case 8:
                FileCopier.userAction = 4;
                break;
        }
    }

    /**
     * Only action 4 has an effect. It sets isCancelled, which FileCopyTask checks before each full
     * block.
     */
    public static void handleProgressKey(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);
        switch (result) {
            case 4:
                browser.isCancelled = true;
                break;
        }
    }

    /**
     * Action 17 starts the move, and any other key just returns to browse mode. With a non-empty
     * selection, the list goes to FileActionTask. Otherwise, a file under the cursor goes straight
     * to FileCopyTask, and a folder goes to FileActionTask.
     */
    public static void moveEntry(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);
        switch (result) {
            case 17:
                // The flag is cleared first, so a cancel left over from an earlier job cannot stop
                // this one.
                browser.isCancelled = false;
                if (FileListActions.countSelected(browser) != 0) {
                    new FileActionTask(FileListActions.getSelectedPaths(browser), browser, false);
                } else if (!browser.items[browser.cursor + browser.scrollOffset].endsWith("/")) {
                    new FileCopyTask("file://" + browser.currentDir + browser.items[browser.cursor + browser.scrollOffset], "file://" + browser.otherCanvas.currentDir + browser.items[browser.cursor + browser.scrollOffset], browser, false);
                } else {
                    new FileActionTask(browser.items[browser.cursor + browser.scrollOffset], browser, false);
                }
                break;
            default:
                browser.currentMode = BrowserCanvas.MODE_BROWSE;
                break;
        }
    }

    /**
     * Same as moveEntry but passes true, so FileCopyTask keeps the source.
     */
    public static void copyEntry(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);
        switch (result) {
            case 17:
                // As in moveEntry, the cancel flag is cleared before the task starts.
                browser.isCancelled = false;
                if (FileListActions.countSelected(browser) != 0) {
                    new FileActionTask(FileListActions.getSelectedPaths(browser), browser, true);
                } else if (!browser.items[browser.cursor + browser.scrollOffset].endsWith("/")) {
                    new FileCopyTask("file://" + browser.currentDir + browser.items[browser.cursor + browser.scrollOffset], "file://" + browser.otherCanvas.currentDir + browser.items[browser.cursor + browser.scrollOffset], browser, true);
                } else {
                    new FileActionTask(browser.items[browser.cursor + browser.scrollOffset], browser, true);
                }
                break;
            default:
                browser.currentMode = BrowserCanvas.MODE_BROWSE;
                break;
        }
    }

    /**
     * Action 17 deletes, and any other key returns to browse mode. Selections and folders go to
     * DirectoryLoadTask, which calls FileDeleter.deleteSelection for a list or deleteItem for a
     * single path.
     */
    public static void deleteEntry(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);
        switch (result) {
            case 17:
                // The threads set the mode themselves, so a reset here could hide their failure
                // message.
                if (FileListActions.countSelected(browser) != 0) {
                    new DirectoryLoadTask(FileListActions.getSelectedPaths(browser), browser);
                    break;
                } else if (browser.items[browser.cursor + browser.scrollOffset].endsWith("/")) {
                    new DirectoryLoadTask(browser.items[browser.cursor + browser.scrollOffset], browser);
                    break;
                } else {
                    if (FileOps.delete(browser.currentDir + browser.items[browser.cursor + browser.scrollOffset])) {
                       // The cursor moves up a row when the list fits on screen or rows remain
                       // below the window. Otherwise the window scrolls up. Example: 30 items, 10
                       // rows, scrollOffset 20 gives 20 + 10 <= 29 as false, so scrollOffset
                       // becomes 19 and the window stays full.
                       if (browser.items.length <= browser.visibleRows || (browser.scrollOffset + browser.visibleRows <= browser.items.length - 1)) { browser.cursor--; } else { browser.scrollOffset--; }
                       browser.currentMode = BrowserCanvas.MODE_BROWSE;
                       browser.items = browser.fileSystem.listDirectory(browser.currentDir);
                       browser.selected = new boolean[browser.items.length];
                       // When the other pane shows the same directory, it shares the new listing
                       // array and gets a fresh selection.
                       if (browser.currentDir.equals(browser.otherCanvas.currentDir)) {
                           browser.otherCanvas.items = browser.items;
                           browser.otherCanvas.selected = new boolean[browser.items.length];
                           // Example: the other pane has scrollOffset 20, 10 rows, and the list
                           // now holds 29 items. Since 30 > 29, it is reset to the top and
                           // repainted.
                           if (browser.otherCanvas.scrollOffset + browser.otherCanvas.visibleRows > browser.items.length) {
                               browser.otherCanvas.cursor = 0;
                               browser.otherCanvas.scrollOffset = 0;
                               browser.otherCanvas.repaint();
                           }
                       }
                    } else {
                        browser.message = "Xóa thất bại!";
                        browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
                        browser.repaint();
                        // Returning here skips the fall-through, so message mode and the failure
                        // text stay visible.
                        return;
                    }
                    browser.repaint();
                }
                // falls through: the mode is reset after a lone file
            default:
                browser.currentMode = BrowserCanvas.MODE_BROWSE;
                break;
        }
    }

    /**
     * Actions 0 to 3 move with wrap-around, 4 toggles selection, and 19 opens the item. Any other
     * action schedules a delayed hold action. When the list fits on screen (length <=
     * visibleRows), only cursor changes and scrollOffset is left as it is.
     */
    public static void handleNavigation(int keyCode, BrowserCanvas browser) {
        int result = KeyMapper.mapKeyToAction(keyCode);

        switch (result) {
            case 0: // Up
                if (browser.items.length <= browser.visibleRows) {
                    browser.cursor--;
                    if (browser.cursor < 0) { browser.cursor = browser.items.length - 1; }
                } else {
                    browser.cursor--;
                    if (browser.cursor < 0) {
                        browser.scrollOffset--;
                        browser.cursor = 0;
                        // Wrapping past the top jumps to the last page. Example: 30 items, 10
                        // rows, at scrollOffset 0 and cursor 0 gives scrollOffset 20 and cursor 9,
                        // which is item 29.
                        if (browser.scrollOffset < 0) {
                            browser.scrollOffset = browser.items.length - browser.visibleRows;
                            browser.cursor = browser.visibleRows - 1;
                        }
                    }
                }
                break;
            case 1: // Down
                if (browser.items.length <= browser.visibleRows) {
                    browser.cursor++;
                    if (browser.cursor > browser.items.length - 1) { browser.cursor = 0; }
                } else {
                    browser.cursor++;
                    if (browser.cursor > browser.visibleRows - 1) {
                        browser.scrollOffset++;
                        browser.cursor = browser.visibleRows - 1;
                        // Going past the last page wraps to the top. Example: 30 items, 10 rows,
                        // at scrollOffset 20 and cursor 9 gives scrollOffset 21, which exceeds 20,
                        // so it resets to 0 and 0.
                        if (browser.scrollOffset > browser.items.length - browser.visibleRows) {
                            browser.scrollOffset = 0;
                            browser.cursor = 0;
                        }
                    }
                }
                break;
            case 2: // Page up
                // The first press moves to the top row of the window, and a second press pages
                // back.
                if (browser.cursor != 0) {
                    browser.cursor = 0;
                } else if (browser.items.length > browser.visibleRows) {
                    // Example: with 10 rows, scrollOffset 15 becomes 5 and scrollOffset 7 becomes
                    // 0.
                    if (browser.scrollOffset > browser.visibleRows) {
                        browser.scrollOffset = browser.scrollOffset - browser.visibleRows;
                    } else {
                        browser.scrollOffset = 0;
                    }
                    browser.cursor = 0;
                } else {
                    browser.cursor = 0;
                }
                break;
            case 3: // Page down
                if (browser.items.length > browser.visibleRows) {
                    // The first press moves to the bottom row, and the next press pages forward.
                    if (browser.cursor != browser.visibleRows - 1) {
                        browser.cursor = browser.visibleRows - 1;
                    } else {
                        browser.scrollOffset = browser.scrollOffset + browser.visibleRows;
                        // The offset is clamped so the last page stays full. Example: 30 items, 10
                        // rows, scrollOffset 15 goes to 25, which is clamped to 20.
                        if (browser.scrollOffset + browser.visibleRows >= browser.items.length) {
                            browser.scrollOffset = browser.items.length - browser.visibleRows;
                        }
                    }
                } else {
                    browser.cursor = browser.items.length - 1;
                }
                break;
            case 4: // Toggle selection of the current item, then move on
                int index = browser.cursor + browser.scrollOffset;
                // At index 0 in a non-root directory (currentDir longer than one character), the
                // item is not toggled. Only the follow-up call runs.
                if (index == 0) {
                    if (browser.currentDir.length() > 1) { handleNavigation(6, browser); } else {
                        browser.selected[index] = !browser.selected[index];
                        // This call runs the method again with 6 as the key code. Its effect is
                        // whatever KeyMapper maps 6 to.
                        handleNavigation(6, browser);
                    }
                } else {
                    browser.selected[index] = !browser.selected[index];
                    handleNavigation(6, browser);
                }
                break;
            case 19: // Enter a folder, go up one level, or open an archive
                // Setting released ends any KeyRepeatTask loop.
                browser.released = true;
                index = browser.cursor + browser.scrollOffset;
                if (browser.items[index].endsWith("/")) {
                    // The slash count of currentDir is the depth that indexes the saved-state
                    // arrays. State is stored only for depths below 201. For example, "E:/Music/"
                    // has 2 slashes, so its listing, cursor and offset go into slot 2.
                    int j = browser.countOccurrences(browser.currentDir, "/");
                    if (j < 201) {
                        browser.savedDirs[j] = browser.currentDir;
                        browser.savedItems[j] = browser.items;
                        browser.savedCursors[j] = browser.cursor;
                        browser.savedScrollOffsets[j] = browser.scrollOffset;
                    }
                    browser.currentDir = browser.currentDir + browser.items[index];
                    // If this same child was stored at depth j+1 before, its saved listing is
                    // reused instead of rereading the file system. Cursor and offset still restart
                    // at 0.
                    if (++j < 201 && browser.savedDirs[j] != null && browser.savedDirs[j].equals(browser.currentDir)) {
                        browser.items = browser.savedItems[j];
                    } else {
                        browser.items = browser.fileSystem.listDirectory(browser.currentDir);
                    }
                    browser.cursor = 0;
                    browser.scrollOffset = 0;
                    browser.selected = new boolean[browser.items.length];
                } else if (browser.items[index].equals("...")) {
                    int j = browser.countOccurrences(browser.currentDir, "/");
                    if (j < 201) {
                        browser.savedDirs[j] = browser.currentDir;
                        browser.savedItems[j] = browser.items;
                    }
                    // For example, from "E:/Music/Rock/" the search starts before the trailing
                    // slash. It gives s = "Rock/" and currentDir becomes "E:/Music/".
                    String s = browser.currentDir.substring(browser.currentDir.lastIndexOf('/', browser.currentDir.length() - 2) + 1, browser.currentDir.length());
                    browser.currentDir = browser.currentDir.substring(0, browser.currentDir.lastIndexOf('/', browser.currentDir.length() - 2) + 1);
                    j -= 1;
                    // When the parent's saved state matches, its cursor, offset and listing are
                    // restored exactly.
                    if (j < 201 && browser.savedDirs[j] != null && browser.savedDirs[j].equals(browser.currentDir)) {
                        browser.cursor = browser.savedCursors[j];
                        browser.scrollOffset = browser.savedScrollOffsets[j];
                        browser.items = browser.savedItems[j];
                    } else {
                        browser.items = browser.fileSystem.listDirectory(browser.currentDir);
                        // With a fresh listing, the cursor is placed on the folder just left.
                        FileListActions.selectByName(s, browser);
                    }
                    browser.selected = new boolean[browser.items.length];
                } else {
                    // Archives are recognized by a case-insensitive ".jar", ".zip" or "_jar"
                    // ending. Other files do nothing here.
                    if (browser.items[index].toLowerCase().endsWith(".jar") || browser.items[index].toLowerCase().endsWith(".zip") || browser.items[index].toLowerCase().endsWith("_jar")) {
                        new ZipUpdateTask(browser);
                    }
                }
                break;

            default: // activate item after brief delay
                // The task is stored on browser.delayedAction. It fires after 400 ms only if this
                // key is still the latest and still held.
                browser.delayedAction = new DelayedActionTask(browser, keyCode);
                break;
        }
    }
}
