/**
 * Runs FileDeleter on a new thread: a single path goes to deleteItem, a selection to
 * deleteSelection.
 */
public class DirectoryLoadTask implements Runnable {
    Thread thread = new Thread(this);
    String path;
    StringList paths;
    BrowserCanvas browser;

    public DirectoryLoadTask(String path, BrowserCanvas browser) {
        this.path = path;
        this.browser = browser;
        thread.start();
    }

    public DirectoryLoadTask(StringList paths, BrowserCanvas browser) {
        this.paths = paths;
        this.browser = browser;
        thread.start();
    }

    public void run() {
        // path is null only when the list constructor was used.
        if (path != null) {
            FileDeleter.deleteItem(path, browser);
        } else {
            FileDeleter.deleteSelection(paths, browser);
        }
    }
}
