/**
 * Lists "/" again for both panels on its own thread, so the start listing is read once the
 * MIDlet runs.
 */
public class Loader implements Runnable {
    Thread thread;

    public Loader() {
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        load(MrAn.instance.firstCanvas);
        load(MrAn.instance.secondCanvas);
    }

    void load(BrowserCanvas canvas) {
        canvas.items = canvas.fileSystem.listDirectory("/");
        canvas.selected = new boolean[canvas.items.length];
        canvas.repaint();
    }
}
