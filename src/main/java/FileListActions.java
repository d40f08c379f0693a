/**
 * Selection helpers for a BrowserCanvas, whose selected array runs parallel to items. Inverting
 * skips index 0 below the root. Selecting by type collects the extensions of the selected names
 * into a string such as "/txt/../", where ".." stands for folders and "." for names without a dot.
 * It then marks every entry whose extension appears there, or just inverts the selection when
 * nothing is selected. Selecting by name looks for an exact, case-insensitive match and scrolls it
 * into view, falling back to the top. getSelectedPaths returns bare names, not full paths.
 */
public class FileListActions {

    public static void invertSelection(BrowserCanvas canvas) {
        for (int i = 0; i < canvas.selected.length; i++) {
            // Index 0 ("...") is never toggled below the root; at the root "/" it is a root.
            if (canvas.currentDir.length() > 1 && i == 0) {
                continue;
            }
            canvas.selected[i] = !canvas.selected[i];
        }
        canvas.repaint();
    }

    public static void clearSelection(BrowserCanvas canvas) {
        canvas.selected = new boolean[canvas.items.length];
        canvas.repaint();
    }

    public static void selectSameType(BrowserCanvas canvas) {
        if (countSelected(canvas) == 0) {
            invertSelection(canvas);
            return;
        }
        String typeFilter = "/";
        StringList paths = getSelectedPaths(canvas);
        int count = paths.size();
        for (int i = 0; i < count; i++) {
            typeFilter = typeFilter + getExtension(paths.get(i)) + "/";
        }
        for (int i = 0; i < canvas.items.length; i++) {
            if (typeFilter.indexOf("/" + getExtension(canvas.items[i]) + "/") > -1) {
                canvas.selected[i] = true;
            }
        }
        canvas.repaint();
    }

    public static void selectByName(String query, BrowserCanvas canvas) {
        String searchName = query.trim().toLowerCase();
        for (int i = 0; i < canvas.items.length; i++) {
            if (canvas.items[i].toLowerCase().equals(searchName)) {
                // Scroll so that the matching item is visible and under the cursor
                if (canvas.items.length >= canvas.visibleRows && i >= canvas.visibleRows) {
                    if (i + canvas.visibleRows > canvas.items.length) {
                        canvas.scrollOffset = canvas.items.length - canvas.visibleRows;
                        canvas.cursor = i - canvas.scrollOffset;
                    } else {
                        canvas.scrollOffset = i / canvas.visibleRows * canvas.visibleRows;
                        canvas.cursor = i - canvas.scrollOffset;
                    }
                } else {
                    canvas.scrollOffset = 0;
                    canvas.cursor = i;
                }
                return;
            }
        }
        canvas.scrollOffset = 0;
        canvas.cursor = 0;
    }

    public static int countSelected(BrowserCanvas canvas) {
        int count = 0;
        for (int i = 0; i < canvas.selected.length; i++) {
            count += (canvas.selected[i] ? 1 : 0);
        }
        return count;
    }

    public static StringList getSelectedPaths(BrowserCanvas canvas) {
        StringList selectedPaths = new StringList();
        for (int idx = 0; idx < canvas.selected.length; idx++) {
            if (canvas.selected[idx]) {
                selectedPaths.add(canvas.items[idx]);
            }
        }
        return selectedPaths;
    }

    public static String getExtension(String filename) {
        if (filename.endsWith("/")) {
            return "..";
        }
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex > -1) {
            return filename.substring(dotIndex + 1, filename.length()).toLowerCase();
        }
        return ".";
    }
}
