/*
 * Creates the two browser panels, links each one to the other in startApp and shows the first.
 * switchScreen alternates which panel is on screen by flipping onFirstScreen after each switch.
 * The static instance is assigned in switchScreen, so it is set before anything started afterwards
 * uses it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MrAn extends MIDlet {

    public static MrAn instance;

    public boolean onFirstScreen;
    public BrowserCanvas firstCanvas = new BrowserCanvas();
    public BrowserCanvas secondCanvas = new BrowserCanvas();

    protected void startApp() {
        firstCanvas.otherCanvas = secondCanvas;
        secondCanvas.otherCanvas = firstCanvas;
        onFirstScreen = true;
        switchScreen();
        new Loader();
    }

    public void switchScreen() {
        if (onFirstScreen) {
            instance = this;
            Display.getDisplay(this).setCurrent(firstCanvas);
        } else {
            instance = this;
            Display.getDisplay(this).setCurrent(secondCanvas);
        }
        onFirstScreen = !onFirstScreen;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void exit() {
        destroyApp(true);
    }
}
