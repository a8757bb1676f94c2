/*
 * Runs the game's full-screen canvas and its own update thread, which updates and repaints about
 * 24 times a second and sends paint, key and pointer events to one screen object chosen by the
 * static scene number. Each screen is built lazily on the first paint of its scene and kept until
 * a clear method drops it, so input that arrives before that first paint is ignored. A second
 * state, entered when the canvas is hidden, stops the music and shows a prompt until any key or
 * tap resumes. setScene records the previous scene and, when volume is above zero, restarts the
 * music for the new scene.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.AboutScreen;
import unnamed.FrameClock;
import unnamed.GameData;
import unnamed.KeyDispatcher;
import unnamed.KeyHandler;
import unnamed.MainMenu;
import unnamed.MainMenu2;
import unnamed.MusicPlayer;
import unnamed.Screen;
import unnamed.ScreenWipe;
import unnamed.StoryCutscene;
import unnamed.TextPager;
import unnamed.TipPanel;

public final class GameCanvas extends Canvas implements Runnable {

    public static MyMIDlet midlet;
    public MusicPlayer music = new MusicPlayer();
    /**
     * 0 means running and 1 means paused; hideNotify sets 1, and any key or pointer press sets it
     * back to 0.
     */
    private byte state = 0;
    /**
     * Selects the screen: 0 musicPrompt, 1 menuScreen, 2 gameWorld, 3 none, 4 helpScreen, 5
     * aboutScreen, 6 musicScreen, 7 cutscene.
     */
    public static byte scene = 0;
    public static byte previousScene = 0;
    public static GameCanvas instance;
    public TipPanel overlay;
    private MainMenu2 musicPrompt;
    private MainMenu menuScreen;
    private KeyHandler helpScreen;
    private AboutScreen aboutScreen;
    private KeyDispatcher musicScreen;
    private StoryCutscene cutscene;
    /**
     * A different class with the same simple name, so it is written fully qualified; it is static
     * so clearGameWorld can drop it without an instance.
     */
    public static unnamed.GameCanvas gameWorld;
    private long frameStart, frameEnd, frameTime;
    public static boolean showingMessage;
    /**
     * messageHeight is half the banner's height in pixels and messageTicks counts the frames the
     * text has been shown; paint in scene 2 drives both.
     */
    private int messageHeight, messageTicks;
    public static String message = "";

    public GameCanvas(MyMIDlet app) {
        // instance is assigned before anything else because setScene and other static code reach
        // the canvas only through it.
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
        midlet = app;
        ScreenWipe.init();
    }

    /**
     * previousScene keeps the old value so a screen can return to it. The player is closed before
     * the new scene number is passed to KeyDispatcher.selectTrack and play is called, and nothing
     * changes when volume is zero.
     */
    public static void setScene(byte newScene) {
        previousScene = scene;
        scene = newScene;
        if (GameData.musicVolume > 0) {
            instance.music.close();
            KeyDispatcher.selectTrack(scene);
            instance.music.play();
        }
    }

    /**
     * The whole screen is cleared to black each frame. On the first paint of a scene only the
     * screen object is built, so it is first drawn on the next frame.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
            case 0:
                switch (scene) {
                    case 0:
                        if (musicPrompt != null) {
                            musicPrompt.paint(graphics);
                        } else if (musicPrompt == null) {
                            musicPrompt = new MainMenu2(midlet);
                        }
                        return;
                    case 1:
                        if (menuScreen != null) {
                            menuScreen.paint(graphics);
                        } else if (menuScreen == null) {
                            menuScreen = new MainMenu();
                        }
                        return;
                    case 2:
                        if (gameWorld != null) {
                            gameWorld.paint(graphics);
                            // Message banner: opens, holds for a while, then closes again
                            if (showingMessage) {
                                graphics.setColor(0);
                                // The black band spans centerY minus messageHeight to centerY plus
                                // messageHeight, so it grows and shrinks evenly around the middle.
                                graphics.fillRect(0, Screen.centerY - messageHeight, Screen.width, messageHeight << 1);
                                if (messageTicks > 50) {
                                    messageHeight--;
                                    if (messageHeight == 0) {
                                        messageHeight = 0;
                                        messageTicks = 0;
                                        showingMessage = false;
                                        message = "";
                                    }
                                } else if (messageHeight > 20) {
                                    messageTicks++;
                                    graphics.setColor(-1);
                                    // Color -1 is white. Anchor 33 is HCENTER|BOTTOM, so the
                                    // bottom of the text sits half a font height below centerY and
                                    // the line is vertically centred.
                                    graphics.drawString(message, Screen.centerX, Screen.centerY + GameData.fontHeight / 2, 33);
                                } else {
                                    messageHeight++;
                                }
                            }
                        } else if (gameWorld == null) {
                            gameWorld = new unnamed.GameCanvas();
                        }
                        return;
                    case 3:
                        return;
                    case 4:
                        if (helpScreen != null) {
                            graphics.setColor(-1);
                            // The label uses anchor 40 (RIGHT|BOTTOM) in the bottom-right corner,
                            // the same corner that pointerPressed tests as a 30 by 20 tap area.
                            TextPager.instance.drawAt(graphics, 20, 60);
                            graphics.drawString("\u8fd4\u56de", Screen.width, Screen.height, 40);
                        } else if (helpScreen == null) {
                            helpScreen = new KeyHandler();
                        }
                        return;
                    case 5:
                        if (aboutScreen != null) {
                            aboutScreen.render(graphics);
                        } else if (aboutScreen == null) {
                            aboutScreen = new AboutScreen();
                        }
                        return;
                    case 6:
                        if (musicScreen != null) {
                            graphics.setColor(-1);
                            String s;
                            // The label follows musicVolume alone: zero gives one word and any
                            // other value gives the other.
                            if (GameData.musicVolume == 0) {
                                s = "\u5173";
                            } else {
                                s = "\u5f00";
                            }
                            graphics.drawString(new StringBuffer("\u97f3\u4e50:").append(s).toString(), Screen.centerX, Screen.centerY, 33);
                            graphics.drawString("\u8fd4\u56de", Screen.width, Screen.height, 40);
                        } else if (musicScreen == null) {
                            musicScreen = new KeyDispatcher();
                        }
                        return;
                    case 7:
                        if (cutscene != null) {
                            cutscene.render(graphics);
                        } else if (cutscene == null) {
                            cutscene = new StoryCutscene();
                            // A cutscene built here starts in state -4, the same state that
                            // showIntro sets.
                            cutscene.setState((byte) -4);
                        }
                        return;
                    default:
                }
                return;
            case 1:
                // Paused: wait for any key
                graphics.setColor(-1);
                // The prompt is drawn over the black clear and nothing else, so the scene stays
                // hidden while paused.
                graphics.drawString("\u4efb\u610f\u952e\u7ee7\u7eed!", Screen.centerX, Screen.centerY, 33);
        }
    }

    /**
     * For scenes 0, 4, 5 and 6 the key goes to static methods, so the null check only makes sure
     * the scene has been painted once.
     */
    public final void keyPressed(int key) {
        switch (state) {
            case 0:
                switch (scene) {
                    case 0:
                        if (musicPrompt != null) {
                            MainMenu2.keyPressed(key);
                        }
                        return;
                    case 1:
                        if (menuScreen != null) {
                            menuScreen.keyPressed(key);
                        }
                        return;
                    case 2:
                        if (gameWorld != null) {
                            gameWorld.keyPressed(key);
                        }
                        return;
                    case 3:
                        return;
                    case 4:
                        if (helpScreen != null) {
                            KeyHandler.handleCommand(key);
                        }
                        return;
                    case 5:
                        if (aboutScreen != null) {
                            AboutScreen.handleKey(key);
                        }
                        return;
                    case 6:
                        if (musicScreen != null) {
                            KeyDispatcher.dispatchKey(key);
                        }
                        return;
                    case 7:
                        if (cutscene != null) {
                            cutscene.handleKey(key);
                        }
                        return;
                    default:
                }
                return;
            case 1:
                // The key that resumes the game is used up here and never reaches the screen;
                // music restarts even if it was never playing.
                state = 0;
                music.play();
            default:
        }
    }

    /**
     * Only the game world receives key releases; the other scenes ignore them.
     */
    public final void keyReleased(int key) {
        switch (state) {
            case 0:
                switch (scene) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        if (gameWorld != null) {
                            gameWorld.keyReleased(key);
                        }
                        return;
                    default:
                }
            default:
        }
    }

    /**
     * In scenes 4 to 7, taps are turned into key codes: a tap in the bottom-right label area
     * becomes -7 (50 by 20 for the cutscene, 30 by 20 otherwise), and on the music screen a tap in
     * the 100 by 75 area at (70, 120) becomes -5.
     */
    public final void pointerPressed(int x, int y) {
        switch (state) {
            case 0:
                switch (scene) {
                    case 0:
                        if (musicPrompt != null) {
                            musicPrompt.pointerPressed(x, y);
                        }
                        return;
                    case 1:
                        if (menuScreen != null) {
                            menuScreen.pointerPressed(x, y);
                        }
                        return;
                    case 2:
                        if (gameWorld != null) {
                            gameWorld.pointerPressed(x, y);
                        }
                        return;
                    case 3:
                        return;
                    case 4:
                        if (helpScreen != null) {
                            if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
                                KeyHandler.handleCommand(-7);
                            }
                        }
                        return;
                    case 5:
                        if (aboutScreen != null) {
                            if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
                                AboutScreen.handleKey(-7);
                            }
                        }
                        return;
                    case 6:
                        if (musicScreen != null) {
                            if (FrameClock.inRect(x, y, 70, 120, 100, 75)) {
                                KeyDispatcher.dispatchKey(-5);
                            }
                            if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
                                KeyDispatcher.dispatchKey(-7);
                            }
                        }
                        return;
                    case 7:
                        if (cutscene != null) {
                            if (FrameClock.inRect(x, y, Screen.width - 50, Screen.height - 20, 50, 20)) {
                                cutscene.handleKey(-7);
                            }
                        }
                        return;
                    default:
                }
                return;
            case 1:
                state = 0;
                music.play();
            default:
        }
    }

    /**
     * As with key releases, only scene 2 passes pointer releases on.
     */
    public final void pointerReleased(int x, int y) {
        switch (state) {
            case 0:
                switch (scene) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        if (gameWorld != null) {
                            gameWorld.pointerReleased(x, y);
                        }
                        return;
                    default:
                }
            default:
        }
    }

    /**
     * The loop never exits. Each pass updates only scene 0 and scene 2, because the other screens
     * change only on input, then asks for a repaint.
     */
    public final void run() {
        for (;;) {
            frameStart = System.currentTimeMillis();
            // The counter wraps as soon as it reaches 10001, so other code only ever sees values
            // from 0 to 10000.
            if (++FrameClock.ticks > 10000) {
                FrameClock.ticks = 0;
            }
            switch (scene) {
                case 0:
                    if (musicPrompt != null) {
                        musicPrompt.update();
                    }
                    break;
                case 2:
                    if (gameWorld != null && state == 0) { // paused: the world waits for a key
                        gameWorld.update();
                    }
                    break;
                default:
            }
            repaint();
            // A collection is requested only when freeMemory reports fewer than 20 bytes.
            if (20L > Runtime.getRuntime().freeMemory()) {
                System.gc();
            }
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // Cap the loop at roughly 24 frames per second
            try {
                // For example, a pass that took 15 ms sleeps 26 ms. A pass that takes 41 ms or
                // longer moves straight to the next one, and an interrupted sleep just ends early.
                if (41L > frameTime) {
                    Thread.sleep(41L - frameTime);
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * pauseApp calls this as well. Since showNotify does nothing, the game stays paused after it
     * is shown again until a key or tap.
     */
    protected final void hideNotify() {
        music.stop();
        state = 1;
    }

    protected final void showNotify() {
    }

    /**
     * An existing cutscene is reused, and setting state -4 restarts it from the intro.
     */
    public final void showIntro() {
        if (cutscene == null) {
            cutscene = new StoryCutscene();
        }
        cutscene.setState((byte) -4);
    }

    /**
     * Same as showIntro but with state -5.
     */
    public final void showEnding() {
        if (cutscene == null) {
            cutscene = new StoryCutscene();
        }
        cutscene.setState((byte) -5);
    }

    /**
     * Once a screen is cleared, the next paint of its scene builds a new one, and input for that
     * scene is ignored until then.
     */
    public final void clearCutscene() {
        cutscene = null;
    }

    public final void clearMenu() {
        menuScreen = null;
    }

    public final void clearHelp() {
        helpScreen = null;
    }

    public final void clearMusic() {
        musicScreen = null;
    }

    public static void clearGameWorld() {
        gameWorld = null;
    }

    public final void clearOverlay() {
        overlay = null;
    }
}
