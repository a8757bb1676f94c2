package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs run in name order and share one running game, so later jobs rely on the maps and flags
 * left by earlier ones.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossJobsTest {

    @BeforeClass
    public static void start() {
        Device.game();
        // Key -7 is pressed each frame until scene 1 appears, and loading must reach 100 before
        // fire is pressed.
        assertTrue(waitFor(() -> { if (main.GameCanvas.scene != 1) Device.press(-7); return main.GameCanvas.scene == 1; }, 50));
        assertTrue(waitFor(() -> TipPanel.progress == 100, 100));
        Device.press(-5);
        Device.frames(3);
    }

    /**
     * The condition is checked once a frame, at most frames + 1 times.
     */
    static boolean waitFor(java.util.function.BooleanSupplier c, int frames) {
        return Device.until(frames, c);
    }

    static GameState world() { return main.GameCanvas.gameWorld.activeScreen; }

    /**
     * Returns the first entity with the id, or null once it has been removed.
     */
    static Sprite actor(int id) {
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            if (s.id == id) return s;
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Job 1: each knight boss appears by its script, shows its health bar, fights, dies by script 1, drops and opens the exits. */
    @Test
    public void job1_bossesFightDieAndOpenTheExits() throws Exception {
        // Each row holds the map, the area it is entered from, the boss id, and the screen row
        // sampled at x 24 for the red 0xFA0000 health bar.
        int[][] bosses = {{15, 11, -11, 233}, {34, 32, -12, 273}, {38, 34, -13, 273}, {41, 38, -14, 273}};
        for (int[] m : bosses) {
            enter(m[0], m[1]);
            assertEquals(m[0], MapRenderer.mapId);
            Sprite b = actor(m[2]);
            assertTrue("boss visible on " + m[0], b.visible);
            assertTrue("health bar on " + m[0], waitFor(() -> pixel(24, m[3]) == 0xFA0000, 40));
            // Spirit is taken before the fight, so the drops must raise it.
            int spirit = GameScreen.spirit;
            fight(m[2]);
            assertNull("boss gone on " + m[0], actor(m[2]));
            assertFalse("exits open on " + m[0], GameState.blocked);
            assertTrue("cleared " + m[0], GameCanvas.game.script.finished[m[0]][0]);
            assertTrue("drops collected on " + m[0], waitFor(() -> GameScreen.spirit > spirit, 200));
            assertTrue("no health bar on " + m[0], pixel(24, m[3]) != 0xFA0000);
        }
        // Map 15 is entered again, from 32, after it has been cleared.
        enter(15, 32);
        assertNull("the cleared boss does not come back", actor(-11));
        assertFalse(GameState.blocked);
    }

    /** Job 2: map 15's exit to 46 refuses until the three knights are cleared, then leads to 46. */
    @Test
    public void job2_gateOf46() {
        enter(15, 11);
        if (actor(-11) != null) fight(-11);
        boolean[][] fin = GameCanvas.game.script.finished;
        // The other three knights are marked uncleared; map 15's own flag stays set from job 1 or
        // the fight above.
        fin[34][0] = fin[38][0] = fin[41][0] = false;
        Hero h = world().hero;
        // width and height are used as the hero's position here: 39*16+8 = 632, and 144.
        h.width = 39 * 16 + 8; h.height = 144;
        assertTrue(waitFor(() -> main.GameCanvas.showingMessage, 10));
        assertEquals("请先打败三个元素骑士!", main.GameCanvas.message);
        assertEquals(15, MapRenderer.mapId);
        // The hero is moved off the exit and back, so the exit is reached again with all three
        // flags set.
        h.width = 600;
        fin[34][0] = fin[38][0] = fin[41][0] = true;
        h.width = 39 * 16 + 8; h.height = 144;
        assertTrue(waitFor(() -> MapRenderer.mapId == 46 && GameCanvas.screenState == -1, 10));
        assertEquals(15, MapRenderer.areaId);
    }

    /** Job 3: the intro scripts of 1, 3, 15, 34, 38 and 41 move, talk, pan, shake, flash, change the focus and drive the hero. */
    @Test
    public void job3_cutscenes() {
        seen.clear();
        int[][] maps = {{1, 0}, {3, 2}, {15, 11}, {34, 32}, {38, 34}, {41, 38}};
        for (int[] m : maps) {
            // The intro flag is reset so enter() plays the intro again.
            GameCanvas.game.script.finished[m[0]][0] = false;
            enter(m[0], m[1]);
            assertTrue(GameCanvas.game.script.finished[m[0]][0]);
        }
        for (String a : new String[] {"moveright", "setfocus", "zhendong", "talknum", "gotoxy", "zhen", "heiping", "flash", "jump",
                "moveup", "movedown", "attacktime", "playskill", "keypressed", "keyreleased", "juqing_1", "go"}) {
            assertTrue(a + " in " + seen, seen.contains(a));
        }
        assertEquals(-1, world().focus.id);
        assertEquals(0, world().moveState);
        // map 1's intro once more: after the playskill of its first run, its attacktime still strikes its first blow
        seen.clear();
        GameCanvas.game.script.finished[1][0] = false;
        enter(1, 0);
        assertTrue("first blow in " + seen, seen.contains("attack 1"));
        // remove takes every actor with the id, side by side too
        ActorList.add(new Sprite(-3, 777, 0, 0));
        ActorList.add(new Sprite(-3, 777, 0, 0));
        GameState.removeActorsById(777);
        assertNull(actor(777));
        // a scene with three trigger areas (/script/script_97.txt): the third is found
        ScriptManager three = new ScriptManager();
        three.loadScene((byte) 97);
        int map = MapRenderer.mapId;
        // MapRenderer.mapId is switched to 97 only for this call and then restored. 2 is the third
        // area, counted from 0.
        MapRenderer.mapId = 97;
        assertEquals(2, three.findAt(5, 5));
        MapRenderer.mapId = map;
    }

    /** Job 4: 46's boss falls, the ally arrives, gomap leads to 47; its boss falls and gameover fades to the ending, then the title. */
    @Test
    public void job4_lastFightsAndEnding() throws Exception {
        // Lets job 4 run on its own.
        if (GameCanvas.game == null) enter(41, 38);
        boolean[][] fin = GameCanvas.game.script.finished;
        fin[34][0] = fin[38][0] = fin[41][0] = true;
        // Both scripts of maps 46 and 47 are reopened so they play.
        fin[46][0] = fin[46][1] = fin[47][0] = fin[47][1] = false;
        seen.clear();
        enter(46, 41);
        assertEquals(165, world().hero.width);
        fight(-15);
        assertTrue("ally BossEntity arrives", seen.contains("ally"));
        assertTrue(seen.contains("moveleft"));
        waitFor(() -> ScriptPlayer.enabled, 10);
        playScript();
        assertEquals(47, MapRenderer.mapId);
        assertEquals(40, world().hero.width);
        assertTrue(GameState.blocked);
        fight(-16);
        boolean black = false;
        // Up to 400 frames while scene 2 lasts. Talks are passed with fire; otherwise two black
        // sample pixels count as the fade.
        for (int i = 0; i < 400 && main.GameCanvas.scene == 2; i++) {
            Device.frames(1);
            if (GameCanvas.screenState == 1) Device.press(-5);
            else black |= main.GameCanvas.scene == 2 && pixel(120, 100) == 0 && pixel(10, 200) == 0;
        }
        assertTrue("faded to black", black);
        assertEquals(7, main.GameCanvas.scene);
        // cutscene.state is private, so it is read through reflection.
        assertEquals(-5, ((Number) field(field(main.GameCanvas.instance, "cutscene"), "state")).intValue());
        assertTrue(waitFor(() -> { Device.press(-7); return main.GameCanvas.scene == 1; }, 20));
    }

    /** Loads map id as the exits do, then plays its intro script through (talks advanced by fire). */
    static void enter(int map, int from) {
        // In scene 2, screenState -1 starts the load; elsewhere fire starts it from the current
        // screen.
        if (main.GameCanvas.scene == 2) {
            MapRenderer.areaId = from;
            MapRenderer.mapId = map;
            GameCanvas.screenState = -1;
        } else {
            MapRenderer.mapId = map;
            MapRenderer.areaId = from;
            Device.press(-5);
        }
        assertTrue("loading " + map, waitFor(() -> GameCanvas.screenState == -1 && TipPanel.progress == 100, 100));
        // Fire leaves the finished loading screen.
        Device.press(-5);
        assertTrue(waitFor(() -> GameCanvas.screenState != -1, 20));
        waitFor(() -> ScriptPlayer.enabled, 10);
        playScript();
    }

    static java.util.Set<String> seen = new java.util.HashSet<String>();

    /** Runs the current script to its end; talks and loading are passed with fire; what each action did is noted in seen. */
    static void playScript() {
        Sprite f = world().focus; // each check compares with the last frame the test saw
        // x, y and cam hold the last frame's values. ground holds the focus's height from before
        // the current moveup or movedown began.
        int x = f.width, y = f.height, ground = y, cam = MapRenderer.cameraX;
        // Stops after 900 frames, or once the script is off and screenState is back at 0.
        for (int i = 0; i < 900 && (ScriptPlayer.enabled || GameCanvas.screenState != 0); i++) {
            Device.frames(1);
            if (GameCanvas.screenState == -1) {
                if (TipPanel.progress == 100) Device.press(-5);
                continue;
            }
            if (GameCanvas.screenState == 1) {
                seen.add("talknum");
                Device.press(-5);
                continue;
            }
            String a = ScriptPlayer.actionNames[GameCanvas.game.script.getCurrentEventNameId()];
            Hero h = world().hero;
            f = world().focus;
            if ((a.equals("moveright") || a.equals("moveleft")) && f.width != x) seen.add(a);
            // && binds tighter than ||, so jump always counts, but fuhao counts only while the
            // hero is above 272.
            if (a.equals("jump") || a.equals("fuhao") && h.height < 272) seen.add("jump");
            if (a.startsWith("zhen") && (ScreenShake.offsetX != 0 || ScreenShake.offsetY != 0)) seen.add(a);
            if (a.equals("gotoxy") && MapRenderer.cameraX != cam) seen.add(a);
            if (a.equals("heiping") && pixel(120, 160) == 0) seen.add(a);
            if (a.equals("flash") && pixel(120, 160) == 0xFFFFFF) seen.add(a);
            if (f.id < -2) seen.add("setfocus");
            if (actor(-2) != null && MapRenderer.mapId == 46) seen.add("ally");
            if (!a.equals("moveup") && !a.equals("movedown")) ground = f.height;
            if ((a.equals("moveup") || a.equals("movedown")) && f.height < ground) seen.add("moveup"); // he rose, and is still up
            if (a.equals("movedown") && f.height > y) seen.add(a);
            if (a.equals("attacktime") && h.state >= 5 && h.state <= 9) seen.add(a);
            if (a.equals("attacktime") && h.state == 5) seen.add("attack 1");
            String before = previousStep(); // what the step before a wait did lasts through the wait
            if (a.equals("wait") && before.equals("playskill") && h.state == 26) seen.add(before);
            if (a.equals("wait") && (before.equals("keypressed") || before.equals("go")) && h.state == 1) seen.add(before); // running
            if (a.equals("wait") && before.equals("keyreleased") && h.state == 0) seen.add(before); // stopped
            if (a.equals("wait") && before.equals("juqing_1") && "能力值将为初始值".equals(main.GameCanvas.message) && h.attackPower == 1) seen.add(before);
            x = f.width;
            y = f.height;
            cam = MapRenderer.cameraX;
        }
    }

    /** The name of the step before the current one in the running script. */
    static String previousStep() {
        ScriptManager s = GameCanvas.game.script;
        try {
            // The step before the first step is "".
            return s.stepIndex == 0 ? "" : ScriptPlayer.actionNames[((int[][]) field(s, "eventNameIds"))[s.scriptIndex][s.stepIndex - 1]];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pixels are row-major: (24, 233) is index 233*240+24 = 55944. Each call paints afresh.
     */
    static int pixel(int x, int y) { return Device.screen()[y * Device.WIDTH + x]; }

    /**
     * Fights boss id: the hero stands within its melee reach, at its height (a hovering boss is met in the air),
     * where its attack lands whatever move it picks, and it must hurt him; then it is worn down to one hit and
     * struck until it dies.
     */
    static void fight(int id) {
        Hero h = world().hero;
        Sprite b = actor(id);
        assertNotNull(b);
        assertTrue(GameState.blocked);
        // At 1000 hp, any hit from the boss shows as hp below 1000.
        h.hp = 1000;
        // The hero is placed 20 to the left of the boss, at its height, every frame until the boss
        // has hit him.
        assertTrue("boss attacks", waitFor(() -> { h.width = b.width - 20; h.height = b.height; return h.hp < 1000; }, 900));
        h.hp = h.maxHp;
        // One hit left.
        b.health = 1;
        int[] frame = {0}; // the checks, one a frame
        assertTrue("boss killed", waitFor(() -> {
            if (h.height - b.height > 30) h.height = b.height; // a hovering boss: the hero meets it in the air
            h.width = b.width - 24; h.direction = 1; h.hp = h.maxHp; // its blows may stagger him, not end the fight
            // Key 53 (KEY_NUM5) is pressed on one frame in four and released on the others, so
            // each blow is a fresh press.
            if (frame[0]++ % 4 == 0) world().pressKey(53); else world().releaseKey(53);
            return b.health <= 0; }, 1500));
        world().releaseKey(53);
        // Boss -16's death leads to gameover, which job 4 follows itself.
        if (id != -16) playScript();
    }

}
