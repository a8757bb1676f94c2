/*
 * Checks AnimatedSprite against the test sprite file: frame stepping and wraparound, per-copy
 * action and frame, box collisions and drawing, plus frame sizes cut from a sprite sheet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedSpriteTest {

    private static final String PATH = "/spritex/test.sprite";

    @BeforeClass
    public static void startDevice() {
        Device.start();
    }

    @Test
    public void parsesAndPlays() {
        // A null image is enough here: parsing, stepping and boxes never touch the png.
        AnimatedSprite s = new AnimatedSprite(PATH, (Image) null);
        assertEquals(3, s.getFrameCount());
        s.nextFrame();
        s.nextFrame();
        assertEquals(2, s.getFrame());
        s.nextFrame();
        assertEquals(0, s.getFrame());
        s.setAnimation(1);
        assertEquals(1, s.getFrameCount());
        // Action 5 does not exist in the file, so it has no frames.
        s.setAnimation(5);
        assertEquals(0, s.getFrameCount());
    }

    @Test
    public void copyKeepsItsOwnFrameAndAction() {
        AnimatedSprite a = new AnimatedSprite(PATH, (Image) null);
        a.nextFrame();
        // The copy shares the parsed frames but keeps its own action and frame from here on.
        AnimatedSprite b = new AnimatedSprite(a);
        assertEquals(1, b.getFrame());
        b.setAnimation(1);
        a.nextFrame();
        assertEquals(2, a.getFrame());
        assertEquals(3, a.getFrameCount());
        assertEquals(0, b.getFrame());
        assertEquals(1, b.getFrameCount());
    }

    @Test
    public void collisions() {
        AnimatedSprite attacker = new AnimatedSprite(PATH, (Image) null);
        AnimatedSprite target = new AnimatedSprite(PATH, (Image) null);
        attacker.setFrame(1);
        attacker.setPosition(0, 0);
        target.setPosition(100, 0);
        // Attacker's box 1 on frame 1 against the target's box 0: no hit at x 100, a hit at x 10,
        // none on frame 0 or once the target shows action 1.
        assertFalse(attacker.collidesWith(target, 0, 1, 1));
        target.setPosition(10, 0);
        assertTrue(attacker.collidesWith(target, 0, 1, 1));
        attacker.setFrame(0);
        assertFalse(attacker.collidesWith(target, 0, 1, 1));
        attacker.setFrame(1);
        target.setAnimation(1);
        assertFalse(attacker.collidesWith(target, 0, 1, 1));
    }

    @Test
    public void draws() {
        Image img = Image.createImage(8, 24);
        Image screen = Image.createImage(32, 32);
        AnimatedSprite s = new AnimatedSprite(PATH, img);
        for (int i = 0; i < 3; i++) {
            s.setPosition(16, 16);
            s.draw(screen.getGraphics());
            s.nextFrame();
        }
        // Drawing must not throw when the png cannot be loaded.
        new AnimatedSprite(PATH, "/spritex/missing.png").draw(screen.getGraphics(), 0, 0);
    }

    /** A sheet of 10 frames in 2 rows of 5 (/numbers/lianji1.png is 160x20): each frame is a row high. */
    @Test
    public void sheetFramesRunOnToTheNextRow() {
        // A 160x20 sheet in 2 rows of 5 gives 32x10 frames; frame 9 ends the second row.
        Image[] frames = ImageLoader.loadSheet("/numbers/lianji1.png", 2, 5, 10);
        assertEquals(32, frames[9].getWidth());
        assertEquals(10, frames[9].getHeight());
    }
}
