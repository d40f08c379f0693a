import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * File system access through FileConnection. Each panel holds one, which also shows the TextBox
 * that renames an item or names a new folder and listens for its commands.
 */
public class FileOps implements CommandListener {

    BrowserCanvas browser;
    TextBox textBox;
    Command okCommand;
    /** The item being renamed, or null while a new folder is being named. */
    String oldName;

    /**
     * A path of length 1 lists the file system roots; any other folder starts with "...", so a
     * folder that can't be read still lets the panel go up.
     */
    public String[] listDirectory(String dir) {
        Vector names = new Vector();
        try {
            Enumeration entries;
            if (dir.length() > 1) {
                names.addElement("...");
                FileConnection fc = (FileConnection) Connector.open("file://" + dir, Connector.READ);
                entries = fc.list("*", true);
                fc.close();
            } else {
                entries = FileSystemRegistry.listRoots();
            }
            while (entries.hasMoreElements()) {
                names.addElement(entries.nextElement());
            }
        } catch (Exception e) {
        }
        String[] items = new String[names.size()];
        names.copyInto(items);
        return items;
    }

    /** The url starts with "file://". */
    public static boolean exists(String url) {
        try {
            FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
            boolean exists = fc.exists();
            fc.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /** Deletes a file or an empty folder; the path has no "file://". */
    public static boolean delete(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
            try {
                fc.delete();
            } finally {
                fc.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The path ends in "/"; a folder that is there already stays. */
    public static void createDirectory(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
            try {
                if (!fc.exists()) {
                    fc.mkdir();
                }
            } finally {
                fc.close();
            }
        } catch (Exception e) {
        }
    }

    /** Renames the item under the cursor. */
    public void renameItem(BrowserCanvas browser) {
        oldName = browser.items[browser.cursor + browser.scrollOffset];
        String name = oldName.endsWith("/") ? oldName.substring(0, oldName.length() - 1) : oldName;
        showTextBox(browser, "\u0110\u00f4\u0309i t\u00ean", name);
    }

    /** Makes a new folder in the panel's folder. */
    public void newFolder(BrowserCanvas browser) {
        oldName = null;
        showTextBox(browser, "Th\u01b0 m\u1ee5c m\u1edbi", "");
    }

    void showTextBox(BrowserCanvas browser, String title, String text) {
        this.browser = browser;
        textBox = new TextBox(title, text, 256, TextField.ANY);
        textBox.addCommand(new Command("Hu\u0309y bo\u0309", Command.EXIT, 2));
        textBox.addCommand(okCommand = new Command("Ok", Command.OK, 2));
        textBox.setCommandListener(this);
        Display.getDisplay(MrAn.instance).setCurrent(textBox);
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(MrAn.instance).setCurrent(browser);
        if (c != okCommand) {
            return;
        }
        String name = textBox.getString();
        String dirUrl = "file://" + browser.currentDir;
        try {
            FileConnection fc;
            if (oldName == null) {
                name = name + "/";
                fc = (FileConnection) Connector.open(dirUrl + name, Connector.READ_WRITE);
                try {
                    fc.mkdir();
                } finally {
                    fc.close();
                }
            } else {
                // The host's rename replaces a file of the new name, so a name that is taken
                // (or an empty one, which names the folder itself) is refused first.
                if (exists(dirUrl + name)) {
                    throw new IOException(name);
                }
                fc = (FileConnection) Connector.open(dirUrl + oldName, Connector.READ_WRITE);
                try {
                    fc.rename(name);
                } finally {
                    fc.close();
                }
                if (oldName.endsWith("/")) {
                    name = name + "/";
                }
            }
        } catch (Exception e) {
            browser.message = "L\u1ed7i! " + e.toString();
            browser.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
            browser.repaint();
            return;
        }
        browser.items = listDirectory(browser.currentDir);
        browser.selected = new boolean[browser.items.length];
        if (browser.currentDir.equals(browser.otherCanvas.currentDir)) {
            browser.otherCanvas.items = browser.items;
            browser.otherCanvas.selected = new boolean[browser.items.length];
        }
        FileListActions.selectByName(name, browser);
        browser.repaint();
    }
}
