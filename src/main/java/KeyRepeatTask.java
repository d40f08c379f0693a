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
        // Repeats the last key every 150 ms until released is set, then every 100 ms after five
        // repeats.
        int autoRepeat = 0;
        int speed = 150;
        while (!canvas.released) {
            canvas.keyPressed(canvas.lastKeyCode);
            autoRepeat++;
            if (autoRepeat > 5) {
                speed = 100;
            }
            try {
                Thread.sleep(speed);
            } catch (Exception e) {}
        }
        // Clear repeatPending only once the loop has ended.
        canvas.repeatPending = false;
    }
}
