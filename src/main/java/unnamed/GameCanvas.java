/*
 * Runs the in-game screen, with screenState choosing the mode: -1 loads over several frames, 0 is
 * play where input goes to dialogs or the GameState, 1 gives input to the SceneManager, and 2 runs
 * a script. paint, update and the key and pointer handlers each branch on screenState. The
 * constructor creates the shared SceneManager and ScriptPlayer once and registers itself with the
 * player, so scripts drive the game through numeric action codes in onEvent. Loading advances
 * through TipPanel.progress and ends on a key press at 100; dispose returns to -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMIDlet;

public final class GameCanvas implements Listener {
    /**
     * Static, like game, so it outlives one GameCanvas; dispose nulls both and the next
     * constructor rebuilds them.
     */
    public static SceneManager scene;
    private MapPart world;
    public GameScreen gameScreen;
    /**
     * Holds the hero, the focus and the move state of the current level; it stays null until
     * loading step 60 runs, and most script actions dereference it.
     */
    public GameState activeScreen;
    public static ScriptPlayer game;
    /**
     * While true, update advances only gameScreen, and key and pointer input go to its skill
     * panel, which drawWorld paints.
     */
    public static boolean dialogOpen;
    /**
     * Script actions 26 and 27 set it and 28 sets flashWhite; when set, drawWorld covers the whole
     * screen with a solid fill after the HUD and actors.
     */
    private static boolean flashBlack = false;
    private static boolean flashWhite = false;
    /**
     * Used only while snapshotPixels is built for action 30 and then dropped; drawWorld draws the
     * pixel array.
     */
    private Image snapshot;
    private int[] snapshotPixels;
    /**
     * Alpha written into every snapshot pixel, raised by 10 on each action-30 call until it
     * reaches 255.
     */
    private int fadeAlpha = 0;
    private final int snapWidth = Screen.width;
    private final int snapHeight = Screen.height;
    private boolean hasSnapshot;
    /**
     * pointerPressed and keyPressed read this again right after scene.checkTouch() and stop if it
     * has become 1.
     */
    public static int screenState = -1;

    /**
     * scene and game are created only when their static fields are null, so a later GameCanvas
     * reuses them without registering as listener again; GameData.reset runs on every
     * construction.
     */
    public GameCanvas() {
        if (scene == null) {
            scene = new SceneManager();
        }
        if (game == null) {
            game = new ScriptPlayer();
            game.setListener(this);
        }
        if (this.world == null) {
            this.world = new MapPart();
        }
        GameData.reset();
    }

    /**
     * While loading, draws only the TipPanel overlay and does at most one loading step per call;
     * states 0 and 2 draw the world with the script layer on top, and state 1 draws it with the
     * SceneManager on top.
     */
    public final void paint(Graphics graphics) {
        switch (screenState) {
            case -1: {
                // loading runs in steps, one step per frame
                if (main.GameCanvas.instance.overlay != null) {
                    main.GameCanvas.instance.overlay.paint(graphics);
                    // Each step fires only on its exact progress value and adds 5, so starting
                    // from a multiple of 5 every step runs once, in order, one frame apart. This
                    // first step releases the previous level's music, images, map, sprites and
                    // finished actors, and saves the dialog flags, before anything new is loaded.
                    if (TipPanel.progress == 10) {
                        main.GameCanvas.instance.music.close();
                        Resources.releaseImages();
                        MapRenderer.unload();
                        this.world.release();
                        ScreenShake.unloadSprite();
                        ActorList.removeFinished();
                        MyMIDlet.saveStore.saveDialog(scene.dialogFlags);
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress == 20) {
                        // Only when GameData.loaded: save slots 0 and 1 become map and area, and
                        // slots 8 and 9 become coins and spirit; otherwise the mapId already set,
                        // for example by action 29, is kept.
                        if (GameData.loaded) {
                            MyMIDlet.saveStore.loadGame();
                            System.out.println("ID=" + MyMIDlet.saveStore.values[0]);
                            MapRenderer.mapId = MyMIDlet.saveStore.values[0];
                            MapRenderer.areaId = MyMIDlet.saveStore.values[1];
                            GameScreen.coins = MyMIDlet.saveStore.values[8];
                            GameScreen.spirit = MyMIDlet.saveStore.values[9];
                        }
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress == 30) {
                        // The map id is cut to a byte, and that one value picks the stage, the
                        // scene mode, the script and every MapPart layer.
                        byte by = (byte)MapRenderer.mapId;
                        MapRenderer.loadStage(by);
                        scene.setMode(by);
                        game.loadScript(by);
                        MapPart mapPart = this.world;
                        mapPart.loadTiles(by);
                        mapPart.loadSky(by);
                        mapPart.loadScene(by);
                        mapPart.loadTrees(by);
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress == 45) {
                        ScreenShake.loadSprite();
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress == 60) {
                        // The first load creates the GameState; later loads keep it and rebuild
                        // its scene. GameScreen is built once, around that state's hero.
                        if (this.activeScreen == null) {
                            this.activeScreen = new GameState();
                        } else {
                            this.activeScreen.rebuildScene();
                        }
                        if (this.gameScreen == null) {
                            this.gameScreen = new GameScreen(this.activeScreen.hero);
                        }
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress == 80) {
                        if (GameData.musicVolume > 0) {
                            KeyDispatcher.selectTrack(main.GameCanvas.scene);
                        }
                        TipPanel.progress += 5;
                    } else if (TipPanel.progress < 100) {
                        TipPanel.progress += 5;
                    }
                } else {
                    // On the first loading frame only the overlay is created; the steps begin on
                    // the next frame.
                    main.GameCanvas.instance.overlay = new TipPanel();
                }
                return;
            }
            case 0: {
                this.drawWorld(graphics);
                GameCanvas.game.render(graphics);
                return;
            }
            case 1: {
                this.drawWorld(graphics);
                scene.paint(graphics);
                return;
            }
            // Paints the same as state 0; the two states differ only in update and input handling.
            case 2: {
                this.drawWorld(graphics);
                GameCanvas.game.render(graphics);
            }
        }
    }

    /**
     * Draws back to front. The layers from the background to the trees are clipped to the
     * 260-pixel band starting at y 30; then the clip is reset for the panels, HUD, dialogs,
     * actors, death screen, flashes, fade snapshot and screen wipe, so each later item covers the
     * earlier ones.
     */
    private void drawWorld(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        graphics.setClip(0, 30, Screen.width, 260);
        MapRenderer.drawBackground(graphics);
        this.world.drawSky(graphics);
        this.world.drawMoon(graphics);
        // Tiles and map are both offset by the camera plus the current shake offset, so a shake
        // moves the whole level image together.
        this.world.drawTiles(graphics, MapRenderer.cameraX + ScreenShake.offsetX, MapRenderer.cameraY + ScreenShake.offsetY);
        MapRenderer.drawMap(graphics, MapRenderer.cameraX + ScreenShake.offsetX, MapRenderer.cameraY + ScreenShake.offsetY);
        if (this.activeScreen != null) {
            this.activeScreen.render(graphics);
        }
        this.world.drawScene(graphics);
        this.world.drawTrees(graphics);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (dialogOpen && this.gameScreen != null) {
            this.gameScreen.paintSkillPanel(graphics);
        }
        if (this.gameScreen != null) {
            this.gameScreen.paintHud(graphics);
            this.gameScreen.paintSaveDialog(graphics);
            this.gameScreen.paintUpgradeDialog(graphics);
            this.gameScreen.paintShopDialog(graphics);
        }
        // Actors are drawn after the clip reset and after the dialogs, so they are not limited to
        // the band.
        if (this.activeScreen != null) {
            GameState.renderActors(graphics);
        }
        if (this.gameScreen != null) {
            this.gameScreen.paintDeathScreen(graphics);
        }
        if (flashBlack) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
        if (flashWhite) {
            graphics.setColor(-1);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
        // drawRGB with processAlpha true blends each pixel by its alpha, so the black overlay
        // darkens step by step as action 30 raises fadeAlpha.
        if (this.hasSnapshot) {
            graphics.drawRGB(this.snapshotPixels, 0, this.snapWidth, 0, 0, this.snapWidth, this.snapHeight, true);
        }
        ScreenWipe.paint(graphics);
    }

    /**
     * ScriptPlayer calls this because the constructor registered this object as its listener;
     * action picks the effect and n2 and n3 are its arguments. Actions 1 to 4 press keys -1 to -4
     * on activeScreen when n3 is 1 and release them when n3 is 0.
     */
    @Override
    public final void onEvent(int action, int n2, int n3) {
        switch (action) {
            // Action 0 hands control to the script (state 2) and action 11 hands it back to play
            // (state 0); both release all keys afterwards.
            case 0: {
                screenState = 2;
                ScriptPlayer.enabled = true;
                this.releaseAllKeys();
                return;
            }
            case 11: {
                screenState = 0;
                ScriptPlayer.enabled = false;
                this.releaseAllKeys();
                return;
            }
            case 3: {
                switch (n3) {
                    case 0: {
                        this.activeScreen.releaseKey(-3);
                        break;
                    }
                    case 1: {
                        this.activeScreen.pressKey(-3);
                        return;
                    }
                }
                return;
            }
            case 4: {
                switch (n3) {
                    case 0: {
                        this.activeScreen.releaseKey(-4);
                        break;
                    }
                    case 1: {
                        this.activeScreen.pressKey(-4);
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (n3) {
                    case 0: {
                        this.activeScreen.releaseKey(-1);
                        break;
                    }
                    case 1: {
                        this.activeScreen.pressKey(-1);
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (n3) {
                    case 0: {
                        this.activeScreen.releaseKey(-2);
                        break;
                    }
                    case 1: {
                        this.activeScreen.pressKey(-2);
                    }
                }
                return;
            }
            // n2 values 1 to 5 set hero states 5 to 9; other values do nothing.
            case 5: {
                switch (n2) {
                    case 1: {
                        this.activeScreen.hero.setState((byte)5);
                        return;
                    }
                    case 2: {
                        this.activeScreen.hero.setState((byte)6);
                        return;
                    }
                    case 3: {
                        this.activeScreen.hero.setState((byte)7);
                        return;
                    }
                    case 4: {
                        this.activeScreen.hero.setState((byte)8);
                        return;
                    }
                    case 5: {
                        this.activeScreen.hero.setState((byte)9);
                    }
                }
                return;
            }
            // n2 values 1 and 2 press '*' and '#' on activeScreen.
            case 6: {
                switch (n2) {
                    case 1: {
                        this.activeScreen.pressKey('*');
                        return;
                    }
                    case 2: {
                        this.activeScreen.pressKey('#');
                    }
                }
                return;
            }
            case 25: {
                ScreenShake.startShakeX();
                ScreenShake.startShakeY();
                return;
            }
            // Sets the next map and returns to the loading state, so the following paint calls run
            // the loading steps for map 47.
            case 29: {
                MapRenderer.mapId = 47;
                screenState = -1;
                return;
            }
            case 16: {
                ScreenShake.startShakeX();
                ScreenShake.startShakeY();
                return;
            }
            case 20: {
                this.activeScreen.focus.setState((byte)1);
                return;
            }
            case 8: {
                return;
            }
            case 21: {
                this.activeScreen.pressKey(-1);
                return;
            }
            case 10: {
                scene.openTask(n2);
                return;
            }
            case 14: {
                return;
            }
            case 7: {
                this.activeScreen.startMove(n2, n3);
                return;
            }
            case 30: {
                // fade the screen to black, then leave the game
                flashWhite = false;
                flashBlack = false;
                // On the first call, a screen-sized black image is read into snapshotPixels with
                // alpha 0, which is fully transparent; hasSnapshot starts drawing it, GameState is
                // unblocked, and the call returns without fading.
                if (this.snapshotPixels == null) {
                    this.snapshot = Image.createImage(this.snapWidth, this.snapHeight);
                    Graphics graphics = this.snapshot.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.snapWidth, this.snapHeight);
                    this.snapshotPixels = new int[this.snapWidth * this.snapHeight];
                    this.snapshot.getRGB(this.snapshotPixels, 0, this.snapWidth, 0, 0, this.snapWidth, this.snapHeight);
                    for (n3 = 0; n3 < this.snapshotPixels.length; ++n3) {
                        this.snapshotPixels[n3] = this.fadeAlpha << 24 | this.snapshotPixels[n3] & 16777215;
                    }
                    this.snapshot = null;
                    this.hasSnapshot = true;
                    GameState.blocked = false;
                    return;
                }
                // Each later call raises alpha by 10 and writes it into every pixel, keeping the
                // low 24 colour bits. From 0 that gives 10, 20, … 250, then 260 clamped to 255, so
                // 26 more calls are needed.
                if (this.fadeAlpha != 255) {
                    this.fadeAlpha = this.fadeAlpha + 10;
                    if (this.fadeAlpha > 255) {
                        this.fadeAlpha = 255;
                    }
                    for (n3 = 0; n3 < this.snapshotPixels.length; ++n3) {
                        this.snapshotPixels[n3] = this.fadeAlpha << 24 | this.snapshotPixels[n3] & 16777215;
                    }
                }
                // Only at full black does the game end: the script is switched off, keys are
                // released, level state is disposed, the world is cleared, and the main canvas
                // shows scene 7 and the ending.
                if (this.fadeAlpha != 255) return;
                ScriptPlayer.enabled = false;
                this.releaseAllKeys();
                this.dispose();
                main.GameCanvas.clearGameWorld();
                main.GameCanvas.setScene((byte)7);
                main.GameCanvas.instance.showEnding();
                return;
            }
            case 24: {
                this.activeScreen.moveState = n2;
                return;
            }
            case 18: {
                this.activeScreen.focus.setState((byte)16);
                return;
            }
            case 19: {
                this.activeScreen.focus.setState((byte)17);
                return;
            }
            // Every entity whose type is -19 is cast to Ghost and set to state 12.
            case 22: {
                int n4 = 0;
                while (n4 < ActorList.entities.size()) {
                    Sprite sprite = (Sprite)ActorList.entities.elementAt(n4);
                    if (sprite.type == -19) {
                        ((Ghost)sprite).setState((byte)12);
                    }
                    ++n4;
                }
                return;
            }
            // 26 toggles the black cover, 27 forces it off, and 28 toggles the white cover.
            case 26: {
                flashBlack = !flashBlack;
                return;
            }
            case 27: {
                flashBlack = false;
                return;
            }
            case 13: {
                return;
            }
            case 28: {
                flashWhite = !flashWhite;
                return;
            }
            // Every entity whose type is 1 is cast to Monster4, marked activated and set to state
            // 10.
            case 17: {
                for (n2 = 0; n2 < ActorList.entities.size(); ++n2) {
                    Sprite sprite = (Sprite)ActorList.entities.elementAt(n2);
                    if (sprite.type != 1) continue;
                    ((Monster4)sprite).activated = true;
                    ((Monster4)sprite).setState((byte)10);
                }
                return;
            }
            case 9: {
                return;
            }
        }
    }

    /**
     * In play, scene.checkTouch runs first and the tap ends there if it switched to state 1.
     * Otherwise the first open dialog, in the order save, upgrade, shop, skill panel, takes the
     * tap, and activeScreen gets it only when none is open. While loading, a tap acts like key -5.
     */
    @Override
    public final void pointerPressed(int x, int y) {
        switch (screenState) {
            case 0: {
                scene.checkTouch();
                if (screenState == 1) return;
                if (this.gameScreen != null) {
                    if (GameScreen.saveDialogOpen) {
                        this.gameScreen.handleSavePointer(x, y);
                        return;
                    }
                    if (GameScreen.upgradeDialogOpen) {
                        this.gameScreen.handleUpgradePointer(x, y);
                        return;
                    }
                    if (GameScreen.shopOpen) {
                        this.gameScreen.handleShopPointer(x, y);
                        return;
                    }
                    if (dialogOpen) {
                        this.gameScreen.handlePointerPressed(x, y);
                        return;
                    }
                }
                if (this.activeScreen != null) {
                    this.activeScreen.pressPointer(x, y);
                    return;
                }
                return;
            }
            case 1: {
                scene.onSelectKey();
                return;
            }
            case -1: {
                this.keyPressed(-5);
            }
        }
    }

    /**
     * Uses the same routing as pointerPressed, but only key -5 triggers scene.checkTouch. While
     * loading, keys are ignored until the overlay exists and progress is 100; then any key resets
     * the music, plays it when the volume is above 0, enters play and starts wipe 1.
     */
    @Override
    public final void keyPressed(int n) {
        switch (screenState) {
            case -1: {
                if (main.GameCanvas.instance.overlay != null && TipPanel.progress == 100) {
                    TipPanel.resetMusic();
                    if (GameData.musicVolume > 0) {
                        main.GameCanvas.instance.music.play();
                    }
                    screenState = 0;
                    ScreenWipe.start((byte)1);
                }
                return;
            }
            case 0: {
                if (n == -5) {
                    scene.checkTouch();
                    if (screenState == 1) return;
                }
                if (this.gameScreen != null) {
                    if (GameScreen.saveDialogOpen) {
                        GameScreen.handleSaveKey(n);
                        return;
                    }
                    if (GameScreen.upgradeDialogOpen) {
                        this.gameScreen.handleUpgradeKey(n);
                        return;
                    }
                    if (GameScreen.shopOpen) {
                        this.gameScreen.handleShopKey(n);
                        return;
                    }
                    if (dialogOpen) {
                        this.gameScreen.handleKey(n);
                        return;
                    }
                }
                if (this.activeScreen != null) {
                    this.activeScreen.pressKey(n);
                    return;
                }
                return;
            }
            case 1: {
                scene.forwardKey(n);
                return;
            }
        }
    }

    /**
     * Releases reach activeScreen only in state 0; in every other state they are dropped.
     */
    @Override
    public final void keyReleased(int n) {
        switch (screenState) {
            case 0: {
                if (this.activeScreen == null) return;
                this.activeScreen.releaseKey(n);
                return;
            }
            case -1: {
                return;
            }
        }
    }

    /**
     * Pointer releases likewise reach activeScreen only in state 0.
     */
    @Override
    public final void pointerReleased(int x, int y) {
        switch (screenState) {
            case 0: {
                if (this.activeScreen == null) return;
                this.activeScreen.releasePointer(x, y);
                return;
            }
            case -1: {
                return;
            }
        }
    }

    /**
     * While a dialog is open in play, only gameScreen advances and the level is frozen. Otherwise
     * states 0 and 2 update the GameState and then run the shared tail: SceneManager update and
     * the script's touch check at the focus position. State 1 updates the SceneManager but skips
     * the script's touch check.
     */
    public final void update() {
        switch (screenState) {
            case -1: {
                return;
            }
            case 0: {
                if (dialogOpen) {
                    if (this.gameScreen != null) {
                        this.gameScreen.update();
                    }
                    return;
                }
                if (this.activeScreen != null) {
                    this.activeScreen.update();
                }
                // Play also passes the focus position to the SceneManager before the shared tail.
                scene.setTouch(this.activeScreen.focusX, this.activeScreen.focusY);
                break;
            }
            case 1: {
                if (this.activeScreen != null) {
                    this.activeScreen.update();
                }
                scene.update();
                return;
            }
            case 2: {
                if (this.activeScreen != null) {
                    this.activeScreen.update();
                }
                break;
            }
            default: {
                return;
            }
        }
        scene.update();
        game.handleTouch(this.activeScreen.focusX, this.activeScreen.focusY);
    }

    /**
     * Sends a release for digit key codes 48 to 57 and for codes -1 to -7 so no key stays held; it
     * takes effect only when screenState is 0, because keyReleased forwards only there.
     */
    public final void releaseAllKeys() {
        this.keyReleased(48);
        this.keyReleased(49);
        this.keyReleased(50);
        this.keyReleased(51);
        this.keyReleased(52);
        this.keyReleased(53);
        this.keyReleased(54);
        this.keyReleased(55);
        this.keyReleased(56);
        this.keyReleased(57);
        this.keyReleased(-1);
        this.keyReleased(-2);
        this.keyReleased(-3);
        this.keyReleased(-4);
        this.keyReleased(-5);
        this.keyReleased(-6);
        this.keyReleased(-7);
    }

    /**
     * Returns to a pre-load state: actors, GameState, GameScreen, map and image caches are
     * dropped, map and area are reset to 1, coins and spirit to 0, and screenState to -1. Nulling
     * scene and game makes the next constructor create fresh ones; the MapPart is released at
     * loading step 10, not here.
     */
    public final void dispose() {
        GameState.blocked = false;
        dialogOpen = false;
        ActorList.clear();
        this.activeScreen = null;
        MapRenderer.unload();
        Resources.releaseImages();
        GameScreen.releaseImages();
        this.gameScreen = null;
        ScreenShake.unloadSprite();
        MapRenderer.mapId = 1;
        MapRenderer.areaId = 1;
        screenState = -1;
        ImageCache.releaseImages();
        scene = null;
        game = null;
        GameScreen.resetCoins(0);
        GameScreen.resetSpirit(0);
    }
}
