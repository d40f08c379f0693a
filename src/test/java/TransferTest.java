/*
 * Covers copying with key 5 and moving with key 6 from the first panel into the second panel's
 * folder: files are written, both folders opened, the key confirmed with soft-left, then the disk
 * and the lists checked. The work runs on FileActionTask.thread, so each test polls with waitFor
 * or joins that thread before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class TransferTest extends Phone {

    /** Shows both panels' folders, the first one last, with the cursor on item. */
    void open(String item) throws InterruptedException {
        goTo(second, dir(e));
        // Opened after the second so the first is the panel left shown, where select and the keys
        // act.
        goTo(first, dir(c));
        select(item);
    }

    /** Copies (5) or moves (6) a folder or a selection, and waits for its thread to end. */
    void confirm(int key) throws InterruptedException {
        press(key);
        press(SOFT_LEFT);
        // Joining makes the files and lists final before the caller asserts on them.
        FileActionTask.thread.join();
    }

    @Test
    public void shortFiveCopiesAFileIntoTheOtherPanelsFolder() throws Exception {
        write(new File(c, "a.txt"), "alpha");
        open("a.txt");
        press(KEY_5);
        assertEquals(BrowserCanvas.MODE_CONFIRM_COPY, first.currentMode);
        // No a.txt exists on the other side yet, so the question carries no overwrite.
        assertFalse(first.overwrite);
        press(SOFT_LEFT);
        // The copy runs on its own thread; this polls until the target exists and the refreshed
        // second panel has its cursor on it.
        waitFor(() -> new File(e, "a.txt").exists() && "a.txt".equals(item(second)));
        assertEquals("alpha", read(new File(e, "a.txt")));
        assertEquals("alpha", read(new File(c, "a.txt")));
        assertEquals(BrowserCanvas.MODE_BROWSE, first.currentMode);
        assertFalse(new File(e, "a.txt.sc-bak").exists());
    }

    @Test
    public void copyingOverAnExistingFileAsksFirstAndReplacesIt() throws Exception {
        write(new File(c, "a.txt"), "new");
        write(new File(e, "a.txt"), "old");
        open("a.txt");
        press(KEY_5);
        assertTrue(first.overwrite);
        press(SOFT_LEFT);
        waitFor(() -> "new".equals(readQuietly(new File(e, "a.txt"))));
        assertFalse(new File(e, "a.txt.sc-bak").exists());
    }

    @Test
    public void copyingAFolderAndASelectionCopiesTheirWholeTrees() throws Exception {
        write(new File(c, "sub/x.txt"), "x");
        write(new File(c, "sub/inner/y.txt"), "y");
        write(new File(c, "b.txt"), "b");
        new File(c, "empty").mkdir();
        open("sub/");
        confirm(KEY_5);
        assertEquals("y", read(new File(e, "sub/inner/y.txt")));
        assertEquals("x", read(new File(e, "sub/x.txt")));

        select("b.txt");
        // Key 0 marks the item under the cursor, so the selection holds a file and an empty
        // folder.
        press(KEY_0);
        select("empty/");
        press(KEY_0);
        confirm(KEY_5);
        assertEquals("b", read(new File(e, "b.txt")));
        assertTrue(new File(e, "empty").isDirectory());
        assertTrue(new File(c, "sub/inner/y.txt").exists());
        assertTrue(Arrays.asList(second.items).containsAll(Arrays.asList("sub/", "b.txt", "empty/")));
    }

    @Test
    public void shortSixMovesAFileAndAFolder() throws Exception {
        write(new File(c, "m.txt"), "moved");
        write(new File(c, "dir/z/z.txt"), "z");
        open("m.txt");
        press(KEY_6);
        assertEquals(BrowserCanvas.MODE_CONFIRM_MOVE, first.currentMode);
        press(SOFT_LEFT);
        waitFor(() -> !Arrays.asList(first.items).contains("m.txt") && "m.txt".equals(item(second)));
        assertEquals("moved", read(new File(e, "m.txt")));
        assertFalse(new File(c, "m.txt").exists());

        select("dir/");
        confirm(KEY_6);
        assertEquals("z", read(new File(e, "dir/z/z.txt")));
        assertFalse(new File(c, "dir").exists());
    }

    /** Five selected files whose targets all exist, answered 1, 3, then 2 for the rest; then 4. */
    @Test
    public void theOverwriteAnswers() throws Exception {
        for (int i = 1; i <= 5; i++) {
            write(new File(c, "f" + i), "new" + i);
        }
        for (int i = 1; i <= 5; i++) {
            write(new File(e, "f" + i), "old" + i);
        }
        // From the ... row, holding star leaves all five files selected.
        open("...");
        hold(STAR);
        press(KEY_5);
        press(SOFT_LEFT);
        String[] order = new String[3];
        // Each pass waits for a question, records the file it names, and answers 1, 3, then 2; no
        // fourth question is awaited, so 2 settles the rest.
        for (int i = 0; i < 3; i++) {
            waitForQuestion();
            order[i] = new File(first.message).getName();
            press(new int[] {'1', '3', '2'}[i]);
        }
        FileActionTask.thread.join();
        for (int i = 1; i <= 5; i++) {
            String name = "f" + i;
            // Only the file answered 3 keeps its old text: if order[1] is f4, f4 reads old4 and
            // the others read new1, new2, new3 and new5.
            String expected = name.equals(order[1]) ? "old" + i : "new" + i;
            assertEquals(name, expected, read(new File(e, name)));
        }

        for (int i = 1; i <= 5; i++) {
            write(new File(c, "f" + i), "newer" + i);
        }
        // Star is held again for a second copy from newer sources; after answer 4 to its question
        // no target may hold newer text.
        hold(STAR);
        confirmAnswering('4');
        for (int i = 1; i <= 5; i++) {
            assertFalse(read(new File(e, "f" + i)).startsWith("newer"));
        }
    }

    /** The copy thread is waiting for an answer. */
    void waitForQuestion() throws InterruptedException {
        // Polled before each answer so a key goes in only while the overwrite question is up and
        // userAction still holds -1.
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_CONFIRM_OVERWRITE && FileCopier.userAction == -1);
    }

    /**
     * Starts a copy of the selection, answers its first overwrite question with the given key and
     * joins the action thread.
     */
    void confirmAnswering(int answer) throws InterruptedException {
        press(KEY_5);
        press(SOFT_LEFT);
        waitForQuestion();
        press(answer);
        FileActionTask.thread.join();
    }

    @Test
    public void zeroAtTheOverwriteQuestionCancelsTheRest() throws Exception {
        for (int i = 1; i <= 3; i++) {
            write(new File(c, "f" + i), "new");
            write(new File(e, "f" + i), "old");
        }
        open("...");
        hold(STAR);
        confirmAnswering('0');
        // Answer 0 at the first question leaves every target old, not just the first.
        for (int i = 1; i <= 3; i++) {
            assertEquals("old", read(new File(e, "f" + i)));
        }
        assertTrue(first.isCancelled);
    }

    @Test
    public void aCopyOrMoveIntoTheSameFolderOrTheRootIsRefused() throws Exception {
        write(new File(c, "a.txt"), "a");
        goTo(second, dir(c));
        goTo(first, dir(c));
        select("a.txt");
        // Both panels in one folder: copy and move each end in a text message, which FIRE
        // dismisses.
        for (int key : new int[] {KEY_5, KEY_6}) {
            press(key);
            assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
            assertTrue(first.message, first.message.endsWith("c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n"));
            press(FIRE);
        }
        // With the second panel at the root and a.txt marked by key 0, both keys are refused with
        // another message.
        goTo(second, "/");
        goTo(first, dir(c));
        select("a.txt");
        press(KEY_0);
        for (int key : new int[] {KEY_5, KEY_6}) {
            press(key);
            assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
            assertTrue(first.message, first.message.endsWith("th\u01b0 m\u1ee5c g\u1ed1c"));
            press(FIRE);
        }
        assertEquals(dir(c), first.currentDir);
    }

    @Test
    public void aCopyIntoAFolderThatIsGoneShowsItsError() throws Exception {
        write(new File(c, "a.txt"), "a");
        File gone = new File(e, "gone");
        gone.mkdir();
        goTo(second, dir(gone));
        goTo(first, dir(c));
        select("a.txt");
        // The target folder is deleted after the second panel opened it, so the copy meets a
        // missing folder.
        assertTrue(gone.delete());
        press(KEY_5);
        press(SOFT_LEFT);
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_TEXT_MESSAGE);
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        assertTrue(first.message, first.message.startsWith("L\u1ed7i! "));
        assertFalse(gone.exists());
    }

    /** A file whose target name is a folder can't be written: as the last file, then the first. */
    @Test
    public void aFileThatFailsInAFolderCopyShowsItsError() throws Exception {
        write(new File(c, "d/a.txt"), "a");
        // A file inside d/a.txt on the target side puts a folder where the copied a.txt would go.
        write(new File(e, "d/a.txt/in"), "a folder where the file would go");
        for (int files = 1; files <= 2; files++) {
            // The second pass adds b.txt, blocked the same way, and each pass must end in the
            // error that FIRE closes.
            if (files == 2) {
                write(new File(c, "d/b.txt"), "b");
                write(new File(e, "d/b.txt/in"), "b");
            }
            open("d/");
            confirm(KEY_5);
            assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
            assertTrue(first.message, first.message.startsWith("L\u1ed7i! "));
            press(FIRE);
        }
    }

    @Test
    public void movingAFolderOfManyFilesLeavesTheCursorOnTheNextItem() throws Exception {
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 4; j++) {
                write(new File(c, "m" + i + "/f" + j), "f");
            }
        }
        open("...");
        // More items than visible rows, yet at least seven rows, so items 5 and 6 both fit on
        // screen while the list still scrolls.
        assertTrue(first.visibleRows > 6 && first.visibleRows < 30);
        String folder = first.items[5], next = first.items[6];
        select(folder);
        confirm(KEY_6);
        assertTrue(new File(e, folder + "f3").exists());
        assertFalse(Arrays.asList(first.items).contains(folder));
        // Once the folder leaves the list, the cursor rests on the item that followed it.
        assertEquals(next, item(first));
    }
}
