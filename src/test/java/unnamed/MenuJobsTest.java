/*
 * Drives the game's shell on the emulated device with key presses, screen taps and frame steps,
 * and checks each step by the scene number, the music volume and pixels of the captured screen.
 * All tests share one game started once and run in name order, each continuing from where the
 * previous one left it. The prologue and toTitle helpers get back to a known point by forcing
 * scene 0. item identifies the selected title entry by the colour at one pixel, and lit reports
 * whether anything other than black was drawn in a rectangle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import main.GameCanvas;

/** The shell: the music prompt, the prologue, the title menu and its screens, pause. The exit page ends the run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /** The flat colours of /menu/menu_0..6.png and /menu/background.png. */
    private static final int[] ITEMS = {0x8C3883, 0xB84952, 0xE5C25B, 0x6BA241, 0x52CF83, 0x387A8C, 0x4D49B8};
    /**
     * Colour at pixel 5,5 while the title menu shows; the tests compare against it to tell the
     * menu from prompts that paint that corner black.
     */
    private static final int BACKGROUND = 0x28285A;

    @BeforeClass
    public static void start() {
        // The game is started once for the whole class, so each test inherits the state the
        // previous one leaves.
        Device.game();
    }

    @Test
    public void a_startScreenMusicChoiceLeadsToPrologue() {
        assertEquals(0, GameCanvas.scene);
        assertTrue("prompt drawn", lit(screen(), 60, 140, 120, 25));
        // On the music prompt (scene 0), -6 turns music on at volume 66 and moves to scene 7, the
        // prologue; each later answer resets the scene to 0 so the prompt asks again.
        Device.press(-6);
        assertEquals(66, GameData.musicVolume);
        assertEquals(7, GameCanvas.scene);
        GameCanvas.scene = 0;
        // A tap at the bottom-right corner answers like -7 with volume 0, and one at the
        // bottom-left answers like -6 with volume 66.
        Device.tap(Screen.width - 5, Screen.height - 5);
        assertEquals(0, GameData.musicVolume);
        assertEquals(7, GameCanvas.scene);
        GameCanvas.scene = 0;
        Device.tap(5, Screen.height - 5);
        assertEquals(66, GameData.musicVolume);
        GameCanvas.scene = 0;
        Device.press(-7);
        assertEquals(0, GameData.musicVolume);
        assertEquals(7, GameCanvas.scene);
        assertTrue("进入游戏 drawn", lit(screen(), 180, 300, 60, 20));
    }

    @Test
    public void b_prologueLeadsToTitleByKeyTouchAndItsEnd() {
        prologue();
        Device.press(-7);
        assertEquals(1, GameCanvas.scene);
        prologue();
        Device.tap(Screen.width - 10, Screen.height - 5);
        assertEquals(1, GameCanvas.scene);
        prologue();
        // The text scrolls only as it is painted, on even frames: paint it back to back between frames (the game waits
        // for the test meanwhile, so none of the device's own paints overlaps).
        Image img = Image.createImage(Screen.width, Screen.height);
        // Up to a thousand paints run between frame steps until the scene leaves 7; the
        // two-million bound ends the loop if the text never finishes.
        for (int i = 0; i < 2000000 && GameCanvas.scene == 7; i++) {
            GameCanvas.instance.paint(img.getGraphics());
            if (i % 1000 == 999) {
                Device.frames(1);
            }
        }
        assertEquals(1, GameCanvas.scene);
    }

    @Test
    public void c_titleMenuLoadsThenMovesByKeysAndTouch() throws Exception {
        // Clearing the menu makes it new again, so entering it passes through the loading overlay
        // checked next.
        GameCanvas.instance.clearMenu();
        prologue();
        Device.press(-7);
        screen();
        assertNotNull(GameCanvas.instance.overlay);
        // Keys are ignored until TipPanel.progress reaches 100; the three extra frames check that
        // it stays at 100.
        Device.press(-5);
        assertNotNull("a key before 100% is ignored", GameCanvas.instance.overlay);
        for (int i = 0; i < 30 && TipPanel.progress < 100; i++) {
            Device.frames(1);
        }
        assertEquals(100, TipPanel.progress);
        Device.frames(3);
        assertEquals(100, TipPanel.progress);
        Device.press(-5);
        // The menu screen's state field is read by reflection through BossJobsTest's field helper.
        assertEquals("the title menu", 0, ((Number) BossJobsTest.field(BossJobsTest.field(GameCanvas.instance, "menuScreen"), "state")).intValue());
        assertEquals(0, TipPanel.progress);
        assertEquals(BACKGROUND, screen()[5 * Screen.width + 5]);

        int i0 = item();
        // -4 and 54 each move one item right, and -3 and 52 one item left, so i0 + 2 back by two
        // is i0. With seven items the index wraps mod 7.
        Device.press(-4);
        assertEquals((i0 + 1) % 7, item());
        Device.press(54);
        assertEquals((i0 + 2) % 7, item());
        Device.press(-3);
        Device.press(52);
        assertEquals(i0, item());
        // Taps on the item row move right at x 190 and left at x 30, so one right and then two
        // lefts give i0 + 6 mod 7.
        Device.tap(190, 270);
        assertEquals((i0 + 1) % 7, item());
        Device.tap(30, 270);
        Device.tap(30, 270);
        assertEquals((i0 + 6) % 7, item());
        // This walks to the last item so that the next right press has to wrap to 0.
        while (item() != 6) {
            Device.press(-4);
        }
        Device.press(-4);
        assertEquals("wraps right", 0, item());
        Device.press(-3);
        assertEquals("wraps left", 6, item());
    }

    @Test
    public void d_pauseShowsPromptAndAKeyContinues() {
        toTitle();
        int item = item();
        // pauseApp through the emulator's MIDlet access hides the game; the prompt it leaves
        // paints the corner black.
        MIDletBridge.getMIDletAccess(GameCanvas.midlet).pauseApp();
        int[] paused = screen();
        assertEquals(0, paused[5 * Screen.width + 5]);
        assertTrue("任意键继续 drawn", lit(paused, 60, 140, 120, 25));
        Device.press(-4);
        assertEquals(BACKGROUND, screen()[5 * Screen.width + 5]);
        assertEquals("the key only continues", item, item());
    }

    @Test
    public void e_menuScreensAndTheirBackKeys() {
        toTitle();
        // Item 3 opens scene 6, where -5, the number key 53 and a tap at 100,150 each toggle the
        // volume between 66 and 0.
        choose(3);
        assertEquals(6, GameCanvas.scene);
        assertTrue("音乐 drawn", lit(screen(), 80, 140, 80, 25));
        Device.press(-5);
        assertEquals(66, GameData.musicVolume);
        Device.tap(100, 150);
        assertEquals(0, GameData.musicVolume);
        Device.press(53);
        assertEquals(66, GameData.musicVolume);
        Device.press(53);
        assertEquals(0, GameData.musicVolume);
        Device.press(-7);
        assertEquals(1, GameCanvas.scene);

        choose(4);
        assertEquals(4, GameCanvas.scene);
        assertTrue("help text drawn", lit(screen(), 20, 60, 200, 100));
        TextPager pager = TextPager.instance; // a text that fills its page to the last place: 2 rows of 10
        pager.paginate("国国国国国国国国国国国国国国国国国国国国", 10 * pager.charWidth, 2 * (pager.charWidth + 2));
        assertEquals(2, pager.usedRows);
        Device.tap(Screen.width - 5, Screen.height - 5);
        assertEquals(1, GameCanvas.scene);

        while (item() != 5) {
            Device.press(-4);
        }
        // A tap at the middle of the item row selects item 5, opening scene 5, whose image leaves
        // 0x323C32 at pixel 120,160.
        Device.tap(100, 270);
        assertEquals(5, GameCanvas.scene);
        assertEquals("/guanyu.png", 0x323C32, screen()[160 * Screen.width + 120]);
        Device.press(-7);
        assertEquals(1, GameCanvas.scene);

        choose(2);
        int[] prompt = screen();
        assertEquals(0, prompt[5 * Screen.width + 5]);
        assertTrue("连接到更多游戏 drawn", lit(prompt, 60, 140, 120, 25));
        // -7 declines item 2's prompt and returns to the menu background.
        Device.press(-7);
        assertEquals(BACKGROUND, screen()[5 * Screen.width + 5]);

        choose(6);
        assertTrue("是否退出游戏 drawn", lit(screen(), 60, 140, 120, 25));
        // A bottom-right tap declines the exit prompt and keeps the menu; -6 then confirms,
        // showing the last logo. This test runs last in name order because the exit ends the run.
        Device.tap(Screen.width - 5, Screen.height - 5);
        assertEquals(BACKGROUND, screen()[5 * Screen.width + 5]);
        choose(6);
        Device.press(-6);
        assertEquals("/logo/last.png", 0x321E3C, screen()[110 * Screen.width + 40]);
    }

    /** From any menu screen to the prologue through the start screen's right soft key (music off). */
    private static void prologue() {
        // Forcing scene 0 works from any screen; the two frames let the prompt be built and drawn
        // before the key arrives.
        GameCanvas.scene = 0;
        Device.frames(2);
        Device.press(-7);
        Device.frames(2);
        assertEquals(7, GameCanvas.scene);
    }

    /** To the title menu by the prologue's key, through the loading panel if it is new. */
    private static void toTitle() {
        prologue();
        Device.press(-7);
        // The overlay exists only while the menu is loading; up to 40 frames are stepped, pressing
        // -5 once progress is 100 to dismiss it.
        for (int i = 0; i < 40 && GameCanvas.instance.overlay != null; i++) {
            Device.frames(1);
            if (TipPanel.progress == 100) {
                Device.press(-5);
            }
        }
        assertEquals(BACKGROUND, screen()[5 * Screen.width + 5]);
    }

    /** Moves right to item k and selects it. */
    private static void choose(int k) {
        // At most seven presses, one lap of the menu, so an item that never appears cannot loop
        // forever.
        for (int i = 0; i < 7 && item() != k; i++) {
            Device.press(-4);
        }
        Device.press(-5);
    }

    /** The selected title item, known by the colour of its image. */
    private static int item() {
        // Pixel 120,272 lies inside the selected item's image.
        int rgb = screen()[272 * Screen.width + 120];
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i] == rgb) {
                return i;
            }
        }
        throw new AssertionError("no menu item on screen: " + Integer.toHexString(rgb));
    }

    /** The next screen; a screen object is built at its first paint and draws from the second. */
    private static int[] screen() {
        // The first capture lets a new screen object be built, and the second holds its drawing.
        Device.screen();
        return Device.screen();
    }

    /**
     * Scans the w by h rectangle at x,y and returns true at the first pixel that is not 0.
     */
    private static boolean lit(int[] rgb, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (rgb[j * Screen.width + i] != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
