import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MrAn in MicroEmulator's Headless host once for each test class (a JVM of its own), with
 * user.home in a temporary folder, and presses keys on the shown panel as a user does. Each test
 * gets the folders /c/NAME/ and /e/NAME/, NAME being the test's method name.
 */
public abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = '0', KEY_1 = '1', KEY_2 = '2', KEY_5 = '5', KEY_6 = '6', KEY_7 = '7', KEY_8 = '8';
    static final int STAR = '*', HASH = '#';

    static File root;
    static BrowserCanvas first, second;

    @Rule
    public TestName testName = new TestName();
    File c, e;

    @BeforeClass
    public static void startMidlet() throws Exception {
        File home = Files.createTempDirectory("mran").toFile();
        System.setProperty("user.home", home.getPath());
        root = new File(home, ".microemulator/filesystem");
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "MrAn"});
        waitFor(() -> MrAn.instance != null && display() != null);
        first = MrAn.instance.firstCanvas;
        second = MrAn.instance.secondCanvas;
        waitFor(() -> first.items.length == 2 && second.items.length == 2 && shown() == first);
    }

    @Before
    public void makeFolders() {
        c = new File(root, "c/" + testName.getMethodName());
        e = new File(root, "e/" + testName.getMethodName());
        c.mkdirs();
        e.mkdirs();
    }

    /** The panel's path of a folder under the file system root. */
    static String dir(File folder) {
        return folder.getPath().substring(root.getPath().length()) + "/";
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static String readQuietly(File file) {
        try {
            return read(file);
        } catch (IOException e) {
            return null;
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MrAn.instance).getDisplayAccess();
    }

    /** Waits until the event thread has handled everything put before. */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MrAn.instance).callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static BrowserCanvas shown() {
        Object current = display().getCurrent();
        return current instanceof BrowserCanvas ? (BrowserCanvas) current : null;
    }

    /** A short press: the delayed long-press check is let run out before the next key. */
    static void press(int key) throws InterruptedException {
        BrowserCanvas panel = shown();
        display().keyPressed(key);
        sync();
        DelayedActionTask pending = panel == null ? null : panel.delayedAction;
        display().keyReleased(key);
        sync();
        if (pending != null) {
            pending.thread.join();
        }
    }

    /** A press held for the given time. */
    static void hold(int key, int millis) throws InterruptedException {
        BrowserCanvas panel = shown();
        // A press while the repeat delay of the last arrow still runs never repeats.
        waitFor(() -> panel == null || !panel.repeatPending);
        display().keyPressed(key);
        sync();
        Thread.sleep(millis);
        display().keyReleased(key);
        sync();
        if (panel != null && panel.delayedAction != null) {
            panel.delayedAction.thread.join();
        }
    }

    static void hold(int key) throws InterruptedException {
        hold(key, 600);
    }

    /** Fires the command with this label on the shown screen. */
    static void command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    static String item(BrowserCanvas panel) {
        return panel.items[panel.cursor + panel.scrollOffset];
    }

    /** Shows the panel with the right soft key, closing a message that the last test left. */
    static void show(BrowserCanvas panel) throws InterruptedException {
        if (shown().currentMode == BrowserCanvas.MODE_TEXT_MESSAGE) {
            press(FIRE);
        }
        if (shown() != panel) {
            press(SOFT_RIGHT);
        }
        assertSame(panel, shown());
    }

    /** Moves the cursor down to the item, relisting once (long 1) when the list lacks it. */
    static void select(String name) throws InterruptedException {
        BrowserCanvas panel = shown();
        if (!java.util.Arrays.asList(panel.items).contains(name)) {
            hold(KEY_1);
        }
        for (int i = 0; i < panel.items.length && !name.equals(item(panel)); i++) {
            press(DOWN);
        }
        assertEquals(name, item(panel));
    }

    /** Shows the panel and walks it with Fire: up through "..." to the root, then down to dir. */
    static void goTo(BrowserCanvas panel, String dir) throws InterruptedException {
        show(panel);
        while (panel.currentDir.length() > 1) {
            select("...");
            press(FIRE);
        }
        for (String name : dir.substring(1).split("/")) {
            if (!name.isEmpty()) {
                select(name + "/");
                press(FIRE);
            }
        }
        assertEquals(dir, panel.currentDir);
    }
}
