import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Deletes files and directories recursively. pathsToDelete is static and replaced on each call.
 */
public class FileDeleter
{
    static StringList pathsToDelete;        //stores all files to delete

    //delete one file/directory
    public static void deleteItem(String path, BrowserCanvas view)
    {
        StringList tmpList = new StringList();
        tmpList.add(path);
        deleteSelection(tmpList, view);
        tmpList = null;
    }

    //delete multiple files/directories
    public static void deleteSelection(StringList items, BrowserCanvas view)
    {
        view.message = "X\u01b0\u0309 li\u0301 t\u1eadp tin... B\u1ea5m 0 \u0111\u1ec3 h\u1ee7y b\u1ecf";
        view.repaint();
        // Collects each deleted top-level directory path followed by a space, after a leading
        // space; it is searched below for the other panel's directory.
        String deletedDirs = " ";
        pathsToDelete = new StringList();
        int itemCount = items.size();

        //collect all items to be deleted
        view.isCancelled = false;
        view.currentMode = BrowserCanvas.MODE_PROGRESS;
        for (int i = 0; i < itemCount; i++)
        {
            String path;
            // Each item is added before its contents, so the reversed loop deletes the contents
            // first.
            pathsToDelete.add(path = view.currentDir + items.get(i));

            //if path is a directory then collect all of its contents
            if (path.endsWith("/"))
            {
                collectDeletions(path, view);
                deletedDirs = deletedDirs + path + " ";
            }
        }
        items = null;

        int deleteCount = pathsToDelete.size();

        //reverse delete items, folders are deleted after their contents
        for (int i = 1; i <= deleteCount; i++)
        {
            if (view.isCancelled)
            {
                view.currentMode = BrowserCanvas.MODE_BROWSE;
                view.message = "";
                view.repaint();
                return;
            }
            String path = pathsToDelete.get(deleteCount - i);

            //delete item, stop on failure
            if (!FileOps.delete(path))
            {
                view.currentMode = BrowserCanvas.MODE_TEXT_MESSAGE;
                view.message = "L\u1ed7i! " + path + "\nKh\u00f4ng xo\u0301a";
                view.repaint();
                return;
            }
            view.message = new StringBuffer("S\u1ebd b\u1ecb x\u00f3a (").append(i).append("/").append(deleteCount).append(")\n").append(path).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309").toString();
            view.repaint();
        }
        view.currentMode = BrowserCanvas.MODE_BROWSE;
        view.items = view.fileSystem.listDirectory(view.currentDir);
        view.selected = new boolean[view.items.length];
        if (view.visibleRows + view.scrollOffset > view.items.length)
        {
            view.cursor = 0;
            view.scrollOffset = 0;
        }
        // When both panels show the same directory, they share the refreshed items array, and
        // the other panel's marks are cleared with it.
        if (view.currentDir.equals(view.otherCanvas.currentDir))
        {
            view.otherCanvas.items = view.items;
            view.otherCanvas.selected = new boolean[view.items.length];
        }
        //the other panel showed a deleted directory: point it at this one
        if (deletedDirs.indexOf(" " + view.otherCanvas.currentDir + " ") > -1)
        {
            view.otherCanvas.currentDir = view.currentDir;
            view.otherCanvas.items = view.items;
            view.otherCanvas.selected = new boolean[view.items.length];
        }
        if (view.otherCanvas.visibleRows + view.otherCanvas.scrollOffset > view.otherCanvas.items.length)
        {
            view.otherCanvas.cursor = 0;
            view.otherCanvas.scrollOffset = 0;
        }
        view.message = "";
        view.repaint();
    }

    //recursively collect the contents of a directory
    static void collectDeletions(String dir, BrowserCanvas view)
    {
        // Pre-order recursion. A listing failure silently drops that subtree.
        Enumeration content = null;

        //list items at given path, or the file system roots at the top level
        if (dir.length() > 1)
        {
            try
            {
                final FileConnection fs = (FileConnection)Connector.open("file://" + dir, Connector.READ);
                content = fs.list("*", true); //include hidden items
                fs.close();
            }
            catch (IOException e)
            {
                return;
            }
        }
        else
        {
            try
            {
                content = FileSystemRegistry.listRoots();
            }
            catch(Exception e)
            {
                return;
            }
        }
        Enumeration en = content;

        //iterate through all found items
        while (en.hasMoreElements())
        {
            if (view.isCancelled)
                return;
            String path = (String)en.nextElement();
            // Every entry is added, and a directory is added before its own contents.
            pathsToDelete.add(dir + path);
            if (path.endsWith("/"))
            {
                view.message = "X\u01b0\u0309 li\u0301 t\u1eadp tin .. " + pathsToDelete.size() + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y bo\u0309";
                view.repaint();
                collectDeletions(dir + path, view);
            }
        }
    }
}
