/*
 * Creates the display and game canvas once, shows the canvas whenever the platform starts the app,
 * and pauses the canvas when the app is paused. It also holds the static save store that other
 * code shares.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameSaveStore;

public class MyMIDlet extends MIDlet {

    private Display display;
    private GameCanvas canvas;
    public static GameSaveStore saveStore = new GameSaveStore();

    public MyMIDlet() {
        if (display == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException { }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void startApp() {
        if (display != null) {
            display.setCurrent(canvas);
        }
    }

    public final void quit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ex) { }
        // destroyApp does nothing here, so quitting simply tells the platform that the app has
        // ended.
        notifyDestroyed();
    }
}
