/*
 * Deletes through the first panel with short 8 and the left soft key, then checks the disk and the
 * lists of both panels. A single file is gone as soon as the keys return, while folders and
 * selections are removed on another thread, so those tests wait for the result. A failure puts a
 * message up in MODE_TEXT_MESSAGE, and short 1 closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DeleteTest extends Phone {

    void delete() throws InterruptedException {
        press(KEY_8);
        // Short 8 only asks; the left soft key confirms.
        assertEquals(BrowserCanvas.MODE_CONFIRM_DELETE, first.currentMode);
        press(SOFT_LEFT);
    }

    @Test
    public void shortEightDeletesAFileAtOnce() throws Exception {
        write(new File(c, "a.txt"), "a");
        write(new File(c, "b.txt"), "b");
        goTo(first, dir(c));
        select("a.txt");
        delete();
        // Checked at once, because a single file is removed before the key handling returns.
        assertFalse(new File(c, "a.txt").exists());
        assertTrue(new File(c, "b.txt").exists());
        assertFalse(Arrays.asList(first.items).contains("a.txt"));
        assertEquals(BrowserCanvas.MODE_BROWSE, first.currentMode);
    }

    @Test
    public void deletingAFolderRemovesAllItHeld() throws Exception {
        write(new File(c, "sub/x.txt"), "x");
        write(new File(c, "sub/inner/y.txt"), "y");
        write(new File(c, "keep.txt"), "k");
        goTo(first, dir(c));
        select("sub/");
        delete();
        // The folder still holds a file and a subfolder, so its whole tree has to go while its
        // sibling stays.
        waitFor(() -> !new File(c, "sub").exists() && !Arrays.asList(first.items).contains("sub/"));
        assertTrue(new File(c, "keep.txt").exists());
    }

    @Test
    public void deletingASelectionRemovesEachItem() throws Exception {
        write(new File(c, "a.txt"), "a");
        write(new File(c, "d/b.txt"), "b");
        write(new File(c, "keep.txt"), "k");
        goTo(first, dir(c));
        select("a.txt");
        // Two marks, a file and a non-empty folder, are deleted by one confirm.
        press(KEY_0);
        select("d/");
        press(KEY_0);
        delete();
        waitFor(() -> !new File(c, "a.txt").exists() && !new File(c, "d").exists());
        assertTrue(new File(c, "keep.txt").exists());
    }

    @Test
    public void deletingTheFolderTheOtherPanelShowsMovesThatPanelHere() throws Exception {
        write(new File(c, "shown/x.txt"), "x");
        goTo(second, dir(c) + "shown/");
        goTo(first, dir(c));
        select("shown/");
        delete();
        // The second panel showed the removed folder and ends up in its parent, relisted without
        // it.
        waitFor(() -> !new File(c, "shown").exists() && second.currentDir.equals(dir(c)));
        assertFalse(Arrays.asList(second.items).contains("shown/"));
    }

    @Test
    public void aDeleteThatFailsShowsItsMessage() throws Exception {
        write(new File(c, "a.txt"), "a");
        new File(c, "d").mkdir();
        goTo(first, dir(c));
        select("a.txt");
        // Removed behind the panel's back, so the listed item no longer exists when deletion runs.
        assertTrue(new File(c, "a.txt").delete());
        delete();
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        assertEquals("X\u00f3a th\u1ea5t b\u1ea1i!", first.message);
        press(KEY_1);
        assertEquals(BrowserCanvas.MODE_BROWSE, first.currentMode);

        select("d/");
        assertTrue(new File(c, "d").delete());
        delete();
        // the thread sets the mode just before the message
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_TEXT_MESSAGE && first.message.startsWith("L"));
        // The message names the folder's full path.
        assertTrue(first.message, first.message.startsWith("L\u1ed7i! " + dir(c) + "d/"));
    }

    @Test
    public void deletingInTheFolderBothPanelsShowLeavesNoStrayMarkInTheOther() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            write(new File(c, name), name);
        }
        write(new File(c, "a/x"), "x");
        goTo(second, dir(c));
        select("b.txt");
        // b.txt is marked in the second panel, which lists the same folder. Deleting a/ relists it
        // with one item fewer, so selected has to be rebuilt to the new length and no mark may
        // land on c.txt.
        press(KEY_0);
        goTo(first, dir(c));
        select("a/");
        delete();
        waitFor(() -> !new File(c, "a").exists() && first.currentMode == BrowserCanvas.MODE_BROWSE);
        assertEquals(second.items.length, second.selected.length);
        assertFalse(FileListActions.getSelectedPaths(second).items.contains("c.txt"));
    }
}
