/*
 * Drives the first panel with keys through Phone's helpers and checks the cursor, scroll, marks
 * and info screens after each step. Fire enters a folder and "..." goes up, arrows wrap and page,
 * long 1 relists, long 5 takes the other panel's folder, 0, star and hash mark items, and 2 opens
 * the info form. Each test works in its own folder, so a listing holds only the files it writes
 * plus "...".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class BrowseTest extends Phone {

    @Test
    public void fireEntersAFolderAndGoesUpOntoTheFolderLeft() throws Exception {
        // Going up leaves the cursor on the folder just left rather than at the top.
        write(new File(c, "sub/x.txt"), "x");
        goTo(first, dir(c) + "sub/");
        assertArrayEquals(new String[] {"...", "x.txt"}, first.items);
        select("...");
        press(FIRE);
        assertEquals(dir(c), first.currentDir);
        assertEquals("sub/", item(first));
    }

    @Test
    public void upAndDownWrapAndLeftAndRightPage() throws Exception {
        // rows + 5 files plus "..." make a list longer than one screen; with rows = 10 there are
        // 16 items, last = 15, and the last page starts at offset 15 - 10 + 1 = 6.
        int rows = first.visibleRows;
        for (int i = 0; i < rows + 5; i++) {
            write(new File(c, "f" + i), "");
        }
        goTo(first, dir(c));
        int last = first.items.length - 1;
        // Up from the first item wraps to the last one, drawn on the bottom row.
        press(UP);
        assertEquals(last, first.cursor + first.scrollOffset);
        assertEquals(rows - 1, first.cursor);
        press(DOWN);
        assertEquals(0, first.cursor + first.scrollOffset);
        // Right on the first page only moves the cursor to the bottom row; the second Right
        // scrolls a whole page.
        press(RIGHT);
        assertEquals(rows - 1, first.cursor);
        assertEquals(0, first.scrollOffset);
        press(RIGHT);
        assertEquals(last - rows + 1, first.scrollOffset);
        press(LEFT);
        assertEquals(0, first.cursor);
        press(LEFT);
        assertEquals(0, first.scrollOffset);
        // A held arrow repeats, so after 900 ms the cursor has moved past row 2.
        hold(DOWN, 900);
        assertTrue(first.cursor > 2);
    }

    @Test
    public void aShortListWrapsWithTheCursorAlone() throws Exception {
        // Two items ("..." and "a") fill less than a screen, so each key only moves the cursor: it
        // wraps between 0 and 1, Left goes to the top and Right to the bottom.
        write(new File(c, "a"), "");
        goTo(first, dir(c));
        press(UP);
        assertEquals(1, first.cursor);
        press(DOWN);
        assertEquals(0, first.cursor);
        press(LEFT);
        assertEquals(0, first.cursor);
        press(RIGHT);
        assertEquals(1, first.cursor);
    }

    @Test
    public void longOneRelistsAndLongFiveTakesTheOtherPanelsFolder() throws Exception {
        goTo(second, dir(e));
        goTo(first, dir(c));
        // Written after the listing, so only the long 1 relist can show it.
        write(new File(c, "late.txt"), "");
        hold(KEY_1);
        assertTrue(Arrays.asList(first.items).contains("late.txt"));
        hold(KEY_5);
        assertEquals(dir(e), first.currentDir);
        // By now the first panel shows dir(e), so the second panel takes dir(e) from it.
        goTo(second, "/");
        hold(KEY_5);
        assertEquals(dir(e), second.currentDir);
    }

    @Test
    public void selectToggleInvertSameTypeAndClear() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.jpg", "d.jpg"}) {
            write(new File(c, name), "");
        }
        goTo(first, dir(c));
        select("a.txt");
        // Marks the item and steps down, wrapping to 0 after the last item.
        press(KEY_0);
        assertTrue(first.selected[index("a.txt")]);
        assertEquals((index("a.txt") + 1) % first.items.length, first.cursor);
        // After the short star only the two .txt files are marked; the long star then swaps the
        // marks among the files, leaving "..." unmarked.
        press(STAR);
        assertEquals(Arrays.asList("a.txt", "b.txt"), selectedNames());
        hold(STAR);
        assertEquals(Arrays.asList("c.jpg", "d.jpg"), selectedNames());
        press(HASH);
        assertEquals(Arrays.asList(), selectedNames());
    }

    @Test
    public void shortTwoShowsAFilesInfoAndOkWritesTheAttributesBack() throws Exception {
        File file = write(new File(c, "info.txt"), "hello");
        goTo(first, dir(c));
        select("info.txt");
        press(KEY_2);
        Form form = waitForForm();
        String text = ((StringItem) form.get(0)).getText();
        // "5B" is the five bytes of "hello".
        assertTrue(text, text.contains("info.txt") && text.contains(dir(c)) && text.contains("5B"));
        command("Hu\u0309y bo\u0309");
        waitFor(() -> shown() == first);
        assertTrue(Files.isWritable(file.toPath()) && file.canWrite());
        assertTrue(new File(c, "info.txt").setWritable(true));

        press(KEY_2);
        ChoiceGroup attributes = (ChoiceGroup) waitForForm().get(1);
        assertTrue(attributes.isSelected(0) && attributes.isSelected(1));
        // Clearing the second choice and pressing Ok takes the owner's write permission off the
        // file.
        attributes.setSelectedIndex(1, false);
        command("Ok");
        waitFor(() -> shown() == first);
        assertFalse(Files.getPosixFilePermissions(file.toPath()).toString().contains("OWNER_WRITE"));
    }

    @Test
    public void aFoldersInfoCountsItsTreeAndZeroCancelsTheScan() throws Exception {
        // 5 + 3 bytes give the 8B total, and the form reports two files.
        write(new File(c, "tree/a/one"), "12345");
        write(new File(c, "tree/a/two"), "123");
        for (int i = 0; i < 1000; i++) {
            // A thousand nested folders keep the scan running long enough to be caught in progress
            // mode and cancelled.
            new File(c, "big/d" + i + "/e").mkdirs();
        }
        goTo(first, dir(c));
        select("tree/");
        press(KEY_2);
        String text = ((StringItem) waitForForm().get(0)).getText();
        assertTrue(text, text.contains("tree") && text.contains("8B") && text.contains("\n1\n\n")
                && text.contains("S\u00f4\u0301 file\uff1a\n2\n "));
        command("Ok");
        waitFor(() -> shown() == first);

        select("big/");
        // Raw key events replace press, which would wait for the key's delayed action before the
        // test could see progress mode.
        display().keyPressed(KEY_2);
        display().keyReleased(KEY_2);
        sync();
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_PROGRESS);
        press(KEY_0);
        waitFor(() -> first.currentMode == BrowserCanvas.MODE_BROWSE);
        // Gives a late scan result time to open a form; the panel must still be the one shown.
        Thread.sleep(300);
        assertSame(first, shown());
    }

    Form waitForForm() throws InterruptedException {
        waitFor(() -> display().getCurrent() instanceof Form);
        return (Form) display().getCurrent();
    }

    int index(String name) {
        return Arrays.asList(first.items).indexOf(name);
    }

    java.util.List<String> selectedNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < first.items.length; i++) {
            if (first.selected[i]) {
                names.add(first.items[i]);
            }
        }
        // Sorted, so the checks do not depend on listing order.
        java.util.Collections.sort(names);
        return names;
    }

    static String[] sorted(String[] items) {
        String[] copy = items.clone();
        Arrays.sort(copy);
        return copy;
    }
}
