package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DeviceTest {

    public static final class Probe extends MIDlet {
        static Probe started;
        static Canvas canvas;

        protected void startApp() {
            started = this;
            canvas = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    public void startMidletRunsStartAppOnA240x320Screen() {
        Object midlet = Device.startMidlet(Probe.class.getName());
        assertSame(Probe.started, midlet);
        assertEquals(240, Probe.canvas.getWidth());
        assertEquals(320, Probe.canvas.getHeight());
    }
}
