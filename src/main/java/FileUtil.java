/*
 * Provides two static file helpers over FileConnection. One reads a whole file into a byte array
 * and returns null on any failure. The other walks a directory tree depth-first and appends every
 * file's relative path to a StringList.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileUtil {
    public static byte[] readFileBytes(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open(path);
            // The array is sized from fileSize() cast to int, so the whole file is held in memory
            // at once.
            int size = (int)fc.fileSize();
            DataInputStream in = fc.openDataInputStream();
            byte[] bytes = new byte[size];
            in.readFully(bytes);
            in.close();
            fc.close();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /** Walk directory tree recursively and collect all file paths. */
    public static void collectFiles(String inputDir, String prefix, StringList result) {
        Enumeration entries = null;
        FileConnection fc = null;
        // A path of one character or less is treated as the top level, and filesystem roots are
        // listed instead of opening a directory.
        if (inputDir.length() > 1) {
            try {
                fc = (FileConnection) Connector.open("file://" + inputDir, Connector.READ);
                // The true argument also lists hidden entries.
                entries = fc.list("*", true);
                fc.close();
            } catch (IOException ex) { }
        } else {
            try {
                entries = FileSystemRegistry.listRoots();
            } catch (Exception ex) { }
        }

        // If the open or list failed, the method returns without adding anything.
        if (entries == null) return;
        Enumeration iter = entries;
        while (iter.hasMoreElements()) {
            String name = (String) iter.nextElement();
            if (name.endsWith("/")) {
                // Entries ending in '/' are directories. The prefix grows with each level, so for
                // example a file x.txt inside "docs/" is added as "docs/x.txt".
                collectFiles(inputDir + name, prefix + name, result);
            } else {
                result.add(prefix + name);
            }
        }
    }
}
