/*
 * Renames with long 6 and makes folders with short 7 through FileOps' TextBox, answering it as a
 * user would and then checking the disk and the cursor. Refused names show a message and leave the
 * files as they were.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class RenameTest extends Phone {

    TextBox waitForTextBox() throws InterruptedException {
        waitFor(() -> display().getCurrent() instanceof TextBox);
        return (TextBox) display().getCurrent();
    }

    /**
     * Ok and cancel both return to the first panel, and the wait relies on that.
     */
    void answer(String text, String command) throws InterruptedException {
        TextBox box = waitForTextBox();
        box.setString(text);
        command(command);
        waitFor(() -> shown() == first);
    }

    @Test
    public void longSixRenamesAFileAndAFolder() throws Exception {
        write(new File(c, "old.txt"), "content");
        write(new File(c, "folder/x"), "x");
        goTo(second, dir(c));
        goTo(first, dir(c));
        select("old.txt");
        hold(KEY_6);
        // The box starts with the item's name; for a folder the trailing "/" is dropped.
        assertEquals("old.txt", waitForTextBox().getString());
        answer("new.txt", "Ok");
        assertEquals("content", read(new File(c, "new.txt")));
        assertFalse(new File(c, "old.txt").exists());
        // The cursor follows the item to its new name, and the second panel, which shows the same
        // folder, is relisted too.
        assertEquals("new.txt", item(first));
        assertTrue(java.util.Arrays.asList(second.items).contains("new.txt"));

        select("folder/");
        hold(KEY_6);
        assertEquals("folder", waitForTextBox().getString());
        answer("renamed", "Ok");
        assertEquals("x", read(new File(c, "renamed/x")));
        // After renaming, the folder keeps its trailing "/" in the list.
        assertEquals("renamed/", item(first));
    }

    @Test
    public void shortSevenMakesAFolder() throws Exception {
        goTo(first, dir(c));
        press(KEY_7);
        assertEquals("", waitForTextBox().getString());
        answer("made", "Ok");
        assertTrue(new File(c, "made").isDirectory());
        // The new folder is listed with "/" and has the cursor.
        assertEquals("made/", item(first));
    }

    @Test
    public void anEmptyOrTakenNameOrCancelChangesNothing() throws Exception {
        write(new File(c, "a.txt"), "a");
        write(new File(c, "b.txt"), "b");
        goTo(first, dir(c));
        select("a.txt");
        hold(KEY_6);
        // An empty name and the taken name b.txt each end in a message, and both files keep their
        // contents.
        answer("", "Ok");
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        assertTrue(first.message, first.message.startsWith("L\u1ed7i! "));
        press(KEY_1);
        hold(KEY_6);
        answer("b.txt", "Ok");
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        press(KEY_1);
        assertEquals("a", read(new File(c, "a.txt")));
        assertEquals("b", read(new File(c, "b.txt")));

        press(KEY_7);
        // An empty name for a new folder fails too.
        answer("", "Ok");
        assertEquals(BrowserCanvas.MODE_TEXT_MESSAGE, first.currentMode);
        press(KEY_1);
        hold(KEY_6);
        // Cancel returns to browsing with no change, so the folder still holds only the two files.
        answer("c.txt", "Hu\u0309y bo\u0309");
        assertEquals(BrowserCanvas.MODE_BROWSE, first.currentMode);
        assertEquals(2, c.list().length);
    }
}
