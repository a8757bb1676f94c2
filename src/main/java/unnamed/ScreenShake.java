/*
 * Global screen effects driven by tick() once per frame: short random X/Y shake offsets, a
 * critical-hit sprite and a horizontal sweep. render() draws only the critical sprite. loadSprite
 * must run before the critical sprite can appear, and unloadSprite disables it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Screen shake, sweep and critical-hit effects
public final class ScreenShake {

    public static boolean sweeping = false;
    private static boolean shakingX = false;
    private static boolean shakingY = false;
    /**
     * Sweep x starts at -30 and is reset to -30 and speed 21 when a sweep passes the right edge.
     */
    public static int sweepX = -30;
    /**
     * Frames counted since the sweep stopped slowing down; after 5 it accelerates.
     */
    private static int sweepHold;
    public static int sweepSpeed = 21;
    private static byte shakeXFrames = 0;
    private static byte shakeYFrames = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    private static AnimatedSprite critSprite;
    public static boolean showSprite = false;

    public static void loadSprite() {
        critSprite = new AnimatedSprite("/spritex/baoji2.sprite", "/spritex/baoji2.png");
    }

    /**
     * Calls during an active shake are ignored. One pending frame gives two jittered ticks, then
     * offset 0 on the third.
     */
    public static void startShakeX() {
        if (!shakingX) {
            shakingX = true;
            shakeXFrames = 1;
        }
    }

    public static void startShakeY() {
        if (!shakingY) {
            shakingY = true;
            shakeYFrames = 1;
        }
    }

    public static void tick() {
        if (shakingX) {
            if (shakeXFrames > 0) {
                --shakeXFrames;
            } else {
                shakingX = false;
            }
            // The jitter is also applied on the tick that ends the shake.
            offsetX = FrameClock.randomRange(-2, 3);
        } else {
            offsetX = 0;
        }

        if (shakingY) {
            if (shakeYFrames > 0) {
                --shakeYFrames;
            } else {
                shakingY = false;
            }
            offsetY = FrameClock.randomRange(-2, 3);
        } else {
            offsetY = 0;
        }
        // The critical sprite is rewound and hidden when it reaches its last frame.
        if (showSprite && critSprite != null) {
            if (critSprite.getFrame() == critSprite.getFrameCount() - 1) {
                showSprite = false;
                critSprite.setFrame(0);
            }
            critSprite.nextFrame();
        }
        if (sweeping) {
            // Speed drops 21, 19, … down to 1 over 10 ticks. After that the hold counts up, and
            // past 5 the speed grows by 4 per tick until the sweep leaves the screen.
            if (sweepSpeed > 1 && sweepHold == 0) {
                sweepSpeed -= 2;
            } else {
                ++sweepHold;
            }

            if (sweepHold > 5) {
                sweepSpeed += 4;
            }
            sweepX += sweepSpeed;
            if (sweepX > Screen.width + 10) {
                GameScreen.setStarfieldActive(false);
                sweepX = -30;
                sweepHold = 0;
                sweepSpeed = 21;
            }
        }
    }

    public static void render(Graphics g) {
        if (showSprite && critSprite != null) {
            critSprite.draw(g);
        }
    }

    public static void unloadSprite() {
        critSprite = null;
    }
}
