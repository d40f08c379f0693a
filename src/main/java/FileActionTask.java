/**
 * Starts a thread that passes either one path or a list of paths, with the copy flag, to
 * FileCopier. The constructor used decides which field is set, and run picks deleteless transfer
 * or transferList by testing path for null.
 */
public class FileActionTask implements Runnable {
    /**
     * This field is static, so it holds only the thread of the most recently started task.
     */
    public static Thread thread;
    String path;
    boolean copy;
    StringList paths;
    BrowserCanvas browser;

    public FileActionTask(String path, BrowserCanvas browser, boolean copy) {
        thread = new Thread(this);
        this.path = path;
        this.browser = browser;
        this.copy = copy;
        thread.start();
    }

    public FileActionTask(StringList paths, BrowserCanvas browser, boolean copy) {
        thread = new Thread(this);
        this.browser = browser;
        this.paths = paths;
        this.copy = copy;
        thread.start();
    }

    @Override
    public void run() {
        if (path != null) {
            FileCopier.transfer(path, browser, copy);
        } else {
            FileCopier.transferList(paths, browser, copy);
        }
    }
}
