/**
 * Implements a press-and-hold action. The constructor marks the browser as held and starts a
 * thread that waits 400 ms and then may activate the current item.
 */
public class DelayedActionTask implements Runnable {
    BrowserCanvas browser;
    Thread thread;
    public int keyCode;

    public DelayedActionTask(BrowserCanvas c, int key) {
        browser = c;
        browser.isHeld = true;
        keyCode = key;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        try { Thread.sleep(400);} catch (Exception e) {}
        // Activation needs three things: the same key is still the latest, isHeld is still true,
        // and the browser is in browse mode.
        if ((keyCode == browser.lastKeyCode) && (browser.isHeld)) {
            if (browser.currentMode == BrowserCanvas.MODE_BROWSE) {
                browser.activateItem();
                browser.repaint();
            }
        }
        // isHeld is cleared whether or not the item was activated.
        browser.isHeld = false;
    }
}
