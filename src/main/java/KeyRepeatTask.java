public class KeyRepeatTask implements Runnable {
    public BrowserCanvas canvas;
    Thread thread;

    public KeyRepeatTask(BrowserCanvas c) {
        canvas = c;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        // Repeats the last key every 150 ms until keyHandled is set, then every 100 ms after five
        // repeats.
        int autoRepeat = 0;
        int speed = 150;
        while (!canvas.keyHandled) {
            canvas.keyPressed(canvas.lastKeyCode);
            autoRepeat++;
            if (autoRepeat > 5) {
                speed = 100;
            }
            try {
                thread.sleep(speed);
            } catch (Exception e) {}
        }
        // Clear busy only once the loop has ended.
        canvas.busy = false;
    }
}
