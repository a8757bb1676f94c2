package unnamed;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.UIFactory;

/**
 * MicroEmulator's headless device, started once per JVM the way org.microemu.app.Headless does it:
 * a 240x320 resizable device, record stores in memory, the MIDlet loaded by the test's own class loader.
 * The game loop is paced by the test (FrameDevice): it runs a frame only when frames() lets it, so a test sees
 * every frame, updated and painted, and nothing moves while the test looks or presses keys.
 */
final class Device {
    /**
     * Must match the --resizableDevice size and the pixel indexing in screen().
     */
    static final int WIDTH = 240;
    static final int HEIGHT = 320;

    private static Common emulator;
    private static final Object pace = new Object();
    /**
     * Only read and written while holding pace.
     */
    private static int allowed, ran; // frames the test has let the game loop run, and the frames it has run

    private Device() {
    }

    /**
     * The device only: Image, Font and RecordStore work afterwards. An empty MIDlet is made current, because the
     * emulator looks resources up (Image.createImage(path)) through the current MIDlet's class.
     */
    static synchronized void start() {
        // Runs once per JVM; later calls return at once.
        if (emulator == null) {
            emulator = new Common(new Context());
            init(emulator, null);
            startMidlet(Idle.class.getName());
        }
    }

    /** Starts the MIDlet (e.g. "main.MyMIDlet") inside the device and returns it; startApp has run. */
    static synchronized Object startMidlet(String className) {
        // start() runs first, so the device exists before the MIDlet is handed to it.
        start();
        init(emulator, className);
        emulator.initMIDlet(true);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Comparing the current MIDlet's class name catches a start that left some other MIDlet
        // current.
        if (midlet == null || !midlet.getClass().getName().equals(className)) {
            throw new IllegalStateException("MIDlet " + className + " did not start");
        }
        return midlet;
    }

    /** Starts the game, main.MyMIDlet, and waits until it has painted its first screen. */
    static main.GameCanvas game() {
        startMidlet("main.MyMIDlet");
        // Three frames are let run so the first screen is painted.
        frames(3);
        return main.GameCanvas.instance;
    }

    /** Lets the game loop run n more frames and waits until they are run and painted. */
    static void frames(int n) {
        synchronized (pace) {
            for (int i = 0; i < n; i++) {
                // One frame at a time: allowed is always one past ran, so the loop never runs
                // ahead of the test.
                allowed = ran + 1;
                pace.notifyAll();
                // Gives up after 2 s per frame without failing; a stalled loop then shows up as
                // the test's own condition not holding.
                long end = System.currentTimeMillis() + 2000;
                while (ran < allowed && System.currentTimeMillis() < end) {
                    try {
                        // Waits in 50 ms steps so the deadline keeps being checked.
                        pace.wait(50);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** The game loop at the end of a frame: the frame is counted, and the loop waits until frames() lets it go on. */
    private static void frameRun() {
        synchronized (pace) {
            ran++;
            pace.notifyAll();
            // The loop blocks here between frames; an interrupt releases it for good.
            while (ran >= allowed) {
                try {
                    pace.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Whether the calling thread is the game loop (main.GameCanvas.run), which repaints once a frame. */
    private static boolean inGameLoop() {
        // Detected from the stack, so paints from the test thread, as in screen(), never count as
        // a frame.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().equals("main.GameCanvas") && e.getMethodName().equals("run")) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to the given frames until done holds, and says whether it held (done is asked once a frame). */
    static boolean until(int frames, java.util.function.BooleanSupplier done) {
        // until(3, c) checks c before each of three frames and once after them, four times at
        // most.
        for (int i = 0; i < frames; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        return done.getAsBoolean();
    }

    /** A key pressed for one frame and released, as the device sends it. */
    static void press(int key) {
        // Down for one frame and up for one, so every press costs two frames.
        main.GameCanvas.instance.keyPressed(key);
        frames(1);
        main.GameCanvas.instance.keyReleased(key);
        frames(1);
    }

    /** A tap at (x, y). */
    static void tap(int x, int y) {
        main.GameCanvas.instance.pointerPressed(x, y);
        frames(1);
        main.GameCanvas.instance.pointerReleased(x, y);
        frames(1);
    }

    /** What the game draws next, as 0xRRGGBB pixels of the 240x320 screen. */
    static int[] screen() {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(WIDTH, HEIGHT);
        // Painted into an off-screen image from the test thread, outside the paced loop.
        main.GameCanvas.instance.paint(img.getGraphics());
        int[] rgb = new int[WIDTH * HEIGHT];
        img.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is dropped so the values compare directly with 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    private static void init(Common common, String className) {
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        args.add("--resizableDevice");
        args.add(String.valueOf(WIDTH));
        args.add(String.valueOf(HEIGHT));
        // Without a class name only the device is set up, with record stores in memory; with one,
        // that MIDlet is loaded.
        if (className == null) {
            args.add("--rms");
            args.add("memory");
        } else {
            args.add(className);
        }
        DeviceEntry entry = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        // FrameDevice.class is passed as the device class, so its paced dispatcher is used.
        common.initParams(args, entry, FrameDevice.class);
    }

    /**
     * The J2SE device, whose displays' event dispatchers pace the game loop: the repaint it asks for at the end of
     * each frame is painted, then the loop waits for frames().
     */
    public static final class FrameDevice extends J2SEDevice {
        private UIFactory paced;
        private boolean pacing;

        public UIFactory getUIFactory() {
            // The flag is set before the proxy is made, so calls made in the meantime find paced
            // still null and get the plain factory.
            if (!pacing) { // making the proxy loads MIDP classes that ask for the factory: they get the plain one
                pacing = true;
                UIFactory ui = super.getUIFactory();
                // Only createEventDispatcher is replaced; every other call goes to the plain
                // factory.
                paced = (UIFactory) Proxy.newProxyInstance(UIFactory.class.getClassLoader(), new Class<?>[] {UIFactory.class},
                        (proxy, method, args) -> method.getName().equals("createEventDispatcher") ? dispatcher() : method.invoke(ui, args));
            }
            return paced != null ? paced : super.getUIFactory();
        }

        private static EventDispatcher dispatcher() {
            EventDispatcher dispatcher = new EventDispatcher() {
                public void put(Event event) {
                    // The paint is queued first, then serviceRepaints paints it, and only then is
                    // the loop held.
                    super.put(event);
                    // Only the game loop's own repaints end a frame.
                    if (event instanceof PaintEvent && inGameLoop()) {
                        serviceRepaints();
                        frameRun();
                    }
                }
            };
            Thread thread = new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
            // A daemon thread, so a dispatcher blocked in frameRun never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
            return dispatcher;
        }
    }

    /** The MIDlet that start() leaves current. */
    public static final class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static final class Context implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            // Absolute paths are resolved on the test classpath.
            return Device.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // Platform requests are always refused.
            return false;
        }
    }
}
