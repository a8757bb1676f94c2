/*
 * Plays a new game on the emulated device through keys, frame steps and taps, and checks the hero,
 * monsters, maps and menus after each step. All tests share one game brought to the title menu
 * once in title(), and run in name order. Each starts where the previous one stopped, so removing
 * or reordering one breaks the next. Small helpers carry the shared moves: stepping frames until a
 * condition holds, sending raw key downs and ups, finding actors by type, parking the hero,
 * leaving loading panels and paging scripts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Issue 9: a new game on maps 1-4, played as the device does. The tests run in name order on one game:
 * the new game and its intro, the hero's moves, the monsters, the exits and map 3's Ghost scene, death, the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {

    /**
     * The hero of the world's active screen; this fails outside a map, which waitFor checks before
     * building its message.
     */
    static Hero hero() {
        return main.GameCanvas.gameWorld.activeScreen.hero;
    }

    static void waitFor(String what, int frames, BooleanSupplier done) {
        // Device.until reports whether done held within the frame budget. The hero's width and
        // height fields hold his x and y, which the failure message shows.
        boolean held = Device.until(frames, done);
        boolean inWorld = main.GameCanvas.gameWorld != null && main.GameCanvas.gameWorld.activeScreen != null;
        assertTrue(inWorld ? what + " (hero state " + hero().state + " at " + hero().width + "," + hero().height + ")"
                : what, held);
    }

    /**
     * This sends a key down without its release, so a key such as running stays held across frames
     * until up is called.
     */
    static void down(int key) {
        main.GameCanvas.instance.keyPressed(key);
    }

    static void up(int key) {
        main.GameCanvas.instance.keyReleased(key);
    }

    /**
     * Types 1 to 7 count only while their health is above 0, so a dead zombie of type 1 is skipped
     * in favour of a live one. Any other type, negative ones or drops of type 30, matches by type
     * alone; null means none.
     */
    static Sprite find(int type) {
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            if (s.type == type && (type < 1 || type > 7 || s.health > 0)) {
                return s;
            }
        }
        return null;
    }

    /** Pages every talk the running script opens until the script has ended. */
    static void playScript() {
        // The first wait makes sure the script has begun. The second presses -5 whenever screen
        // state 1 shows a message box in state 0, until ScriptPlayer.enabled is false.
        waitFor("script started", 20, () -> ScriptPlayer.enabled);
        waitFor("script ended", 900, () -> {
            if (GameCanvas.screenState == 1 && MessageBox.getState() == 0) {
                Device.press(-5);
            }
            return !ScriptPlayer.enabled;
        });
    }

    /** Stands the hero, idle, on the ground at x of the current map. */
    static void place(int x) {
        // A height of 272 is the ground level these tests use throughout, and state 0 is idle; two
        // frames let him settle.
        hero().width = x;
        hero().height = 272;
        hero().setState((byte) 0);
        Device.frames(2);
    }

    /** Leaves the loading panel of the map being loaded. */
    static void enterMap(int map) {
        // This waits until loading has reached 100 for this very map id, then -5 leaves the panel;
        // screen state -1 marks the panel, so any other value means the map is shown.
        waitFor("map " + map + " loaded", 60, () -> TipPanel.progress == 100 && MapRenderer.mapId == map);
        Device.press(-5);
        waitFor("map " + map + " shown", 10, () -> GameCanvas.screenState != -1);
    }

    @BeforeClass
    public static void title() {
        // -7 is pressed on the music prompt (scene 0) and the prologue (scene 7) until the title
        // (scene 1) has loaded; -5 then leaves its panel.
        Device.game();
        waitFor("title loaded", 100, () -> {
            if (main.GameCanvas.scene == 0 || main.GameCanvas.scene == 7) {
                Device.press(-7); // music off, then skip the prologue
            }
            return main.GameCanvas.scene == 1 && TipPanel.progress == 100;
        });
        Device.press(-5);
    }

    @Test
    public void a_newGameLoadsWithTipsThenPlaysTheIntro() {
        // Scene 2 with screen state -1 is the world behind its loading panel.
        Device.press(-5); // new game
        assertEquals(2, main.GameCanvas.scene);
        assertEquals(-1, GameCanvas.screenState);
        waitFor("percentage", 20, () -> TipPanel.progress > 0 && TipPanel.progress < 100);
        assertNotNull(main.GameCanvas.instance.overlay);
        // Captured while loading, then compared with the map's pixel at the end to show the panel
        // was replaced.
        int[] loading = Device.screen();
        waitFor("loaded", 60, () -> TipPanel.progress == 100);
        assertEquals(-1, GameCanvas.screenState); // waits for a key
        enterMap(1);
        assertEquals(1, MapRenderer.mapId);
        // With 16-pixel tiles, column 19 starts at x 304.
        assertTrue("hero at the start marker, column >= 19", hero().width >= 19 * 16);
        Sprite ally = find(-20);
        assertNotNull("the ally BossEntity", ally);
        int allyX = ally.width;
        playScript();
        assertTrue("the ally walked", ally.width > allyX);
        // d_ later relies on this intro not playing again when the hero returns to map 1.
        assertTrue(GameCanvas.game.script.finished[1][0]);
        assertEquals(null, find(-20)); // it flew away
        assertEquals(0, GameCanvas.screenState);
        assertNotEquals("loading panel was not the map", loading[160 * 240 + 120], Device.screen()[160 * 240 + 120]);
    }

    @Test
    public void b_heroMoves() {
        Hero h = hero();
        // Holding -4 for six frames must carry him right of x 400.
        place(400);
        down(-4);
        Device.frames(6);
        up(-4);
        assertTrue("runs", h.width > 400);
        Device.frames(3);
        // Two presses in quick succession give the dash, state 12.
        Device.press(-4);
        Device.press(-4);
        assertEquals("double tap dashes", 12, h.state);
        waitFor("dash over", 40, () -> h.state == 0);
        int y = h.height;
        // A jump is state 17, and a second jump three frames later, still in the air, is state 30.
        // Waiting for height to return to y checks that he lands where he started.
        down(-1);
        up(-1);
        assertEquals("jump", 17, h.state);
        Device.frames(3);
        down(-1);
        up(-1);
        assertEquals("double jump", 30, h.state);
        waitFor("landed", 80, () -> h.state == 0 && h.height == y);
        // Number keys 51 and 49 jump right and left, setting direction to 1 and -1.
        Device.press(51);
        assertEquals("jump right", 1, h.direction);
        waitFor("landed", 80, () -> h.state == 0);
        Device.press(49);
        assertEquals("jump left", -1, h.direction);
        waitFor("landed", 80, () -> h.state == 0);
        // the drop-through platform of map 1: row 13, columns 26-30
        h.width = 28 * 16 + 8;
        h.height = 13 * 16;
        h.setState((byte) 0);
        Device.frames(3);
        assertEquals("stands on the platform", 13 * 16, h.height);
        Device.press(-2);
        waitFor("dropped to the ground", 60, () -> h.height == 272 && h.state == 0);
        // the combo: presses in the second half of a hit chain the next
        place(360);
        // One attack press every third frame over 40 frames; each change into a state from 5 to 15
        // counts as a new hit, and two or more show a chain.
        int[] seen = new int[40];
        for (int i = 0; i < 40; i++) {
            if (i % 3 == 0) {
                down(-5);
                up(-5);
            }
            Device.frames(1);
            seen[i] = h.state;
        }
        int attacks = 0;
        for (int i = 1; i < seen.length; i++) {
            if (seen[i] != seen[i - 1] && seen[i] >= 5 && seen[i] <= 15) {
                attacks++;
            }
        }
        assertTrue("combo chains several hits", attacks >= 2);
        waitFor("idle", 60, () -> h.state == 0);
        // A jump followed by an attack gives a state from 19 to 22.
        down(-1);
        up(-1);
        Device.press(-5);
        assertTrue("jump attack", h.state >= 19 && h.state <= 22);
        waitFor("landed", 80, () -> h.state == 0);
        // A double tap followed by an attack is the dash attack, state 16.
        Device.press(-4);
        Device.press(-4);
        Device.press(-5);
        assertEquals("dash attack", 16, h.state);
        waitFor("idle", 80, () -> h.state == 0);
        // skills spend MP, and are refused without it
        h.mp = 100;
        // Key 42 costs 20 MP (100 to 80) and key 35 costs 60 (80 to 20). With 20 left, 35 is
        // refused, and with 10, so is 42, which leaves him idle.
        Device.press(42);
        assertEquals(80, h.mp);
        waitFor("skill over", 120, () -> h.state == 0 && !Hero.busy);
        Device.press(35);
        assertEquals(20, h.mp);
        waitFor("slam over", 160, () -> h.state == 0 && !Hero.busy);
        Device.press(35);
        assertEquals("refused", 20, h.mp);
        h.mp = 10;
        Device.press(42);
        assertEquals("refused", 10, h.mp);
        assertEquals(0, h.state);
        // potions on 7 and 9, only when owned
        h.hp = 10;
        GameData.itemCounts[0][0] = 0;
        Device.press(55);
        assertEquals(10, h.hp);
        GameData.itemCounts[0][0] = 1;
        GameData.itemCounts[2][0] = 1;
        Device.press(55);
        Device.press(57);
        assertEquals(40, h.hp);
        assertEquals(60, h.mp);
        assertEquals(0, GameData.itemCounts[0][0]);
        assertEquals(0, GameData.itemCounts[2][0]);
        // Full HP and MP are restored so the next test starts fresh.
        h.hp = h.maxHp;
        h.mp = h.maxMp;
    }

    /** Fights each monster: it is hit (numbers, combo), dies and drops what the HUD then counts. */
    @Test
    public void c_monstersFightDieAndDrop() {
        // The zombie task is accepted last, so the last entry of activeTasks is the one whose
        // fourth value must rise with the kill.
        GameData.acceptTask(1); // kill zombies
        // Gold may still be pending, so both counters are summed before and after.
        int coins = GameScreen.coins + GameScreen.pendingCoins;
        int spirit = GameScreen.spirit;
        Sprite zombie = find(1);
        assertNotNull(zombie);
        fight(zombie);
        assertTrue("zombie task counted", GameData.activeTasks[GameData.activeTasks.length - 1][3] > 0);
        fight(find(2));
        assertTrue("souls rose", GameScreen.spirit > spirit);
        // map 2 holds the others and the spikes
        place(59 * 16);
        waitFor("to map 2", 40, () -> GameCanvas.screenState == -1);
        enterMap(2);
        Hero h = hero();
        for (int type : new int[] {4, 6, 7}) {
            fight(find(type));
        }
        // gold is 80 % of each drop: of the five monsters, at least one is all but sure to have dropped some
        assertTrue("coins rose", GameScreen.coins + GameScreen.pendingCoins > coins);
        // The flyer is only watched: the hero stands under it and it must dive below y 200 or hurt
        // him within 100 frames.
        Sprite flyer = find(3);
        int hp = flyer.health;
        h.width = flyer.width;
        h.height = 272;
        h.setState((byte) 0);
        waitFor("the flyer dives", 100, () -> flyer.height > 200 || h.hp < h.maxHp);
        h.hp = h.maxHp;
        // Starting at x 154 and running right must reach the spikes and cost HP.
        place(11 * 16 + 8 - 30);
        down(-4);
        waitFor("spikes hurt", 40, () -> h.hp < h.maxHp);
        up(-4);
        h.hp = h.maxHp;
        assertTrue(hp > 0);
    }

    /** When the hero is free, he stands just left of monster m, facing it, and strikes; he is kept at full HP. */
    static void strike(Sprite m) {
        // He is moved and made to attack only in state 0 or 1, so an attack or other action
        // already under way is not interrupted.
        Hero h = hero();
        h.hp = h.maxHp;
        if (h.state == 0 || h.state == 1) {
            h.width = m.width - 30;
            h.direction = 1;
            Device.press(-5);
        }
    }

    /**
     * The monster has to be hit, then killed by repeated strikes, then removed, each within its
     * own frame budget. After that the hero is moved onto every type-30 drop that is not an axe
     * until spirit rises above its count at removal.
     */
    static void fight(Sprite m) {
        assertNotNull(m);
        Hero h = hero();
        int hp = m.health;
        h.hp = h.maxHp;
        h.direction = 1;
        place(m.width - 30);
        waitFor("type " + m.type + " hit", 300, () -> { strike(m); return m.health < hp; });
        waitFor("type " + m.type + " died", 600, () -> { strike(m); return m.health <= 0; });
        // A dead monster counts as gone once it is invisible or out of the entity list.
        waitFor("type " + m.type + " gone", 100, () -> !m.visible || !ActorList.entities.contains(m));
        int souls = GameScreen.spirit;
        waitFor("drops picked up", 200, () -> {
            h.hp = h.maxHp;
            Sprite drop = find(30);
            if (drop != null && ((Monster3) drop).kind != 2) { // not a thrown axe
                h.width = drop.width;
                h.height = drop.height;
                return false;
            }
            return GameScreen.spirit > souls;
        });
    }

    @Test
    public void d_exitsLoadTheNamedMapAndPlaceTheHeroAtTheWayBack() {
        Hero h = hero();
        // x 56 is near map 2's left edge, so holding -3 walks through its exit.
        place(3 * 16 + 8);
        assertEquals(2, MapRenderer.mapId);
        down(-3);
        waitFor("left exit", 40, () -> GameCanvas.screenState == -1);
        up(-3);
        enterMap(1);
        // Coming from map 2 sets areaId to 2, and the hero lands beside map 1's exit to map 2, at
        // x 936.
        assertEquals(2, MapRenderer.areaId);
        assertEquals("beside the exit to 2", 58 * 16 + 8, h.width);
        assertFalse("no second intro", ScriptPlayer.enabled);
        down(-4);
        waitFor("right exit", 40, () -> GameCanvas.screenState == -1);
        up(-4);
        enterMap(2);
        assertEquals("at the start marker", 2 * 16 + 8, h.width);
        h.width = 59 * 16;
        waitFor("to map 3", 40, () -> GameCanvas.screenState == -1);
        enterMap(3);
        // map 3: the Ghost's scene resets the hero's levels and summons Monster8
        assertNotNull(find(-19));
        assertNotNull(find(-20));
        // blocked keeps the exits shut during the Ghost's scene; killing Monster8 clears it.
        assertTrue(GameState.blocked);
        playScript();
        assertEquals(1, h.attackPower);
        assertEquals(1, h.comboCount);
        Sprite boss = find(-10);
        assertNotNull("Monster8 summoned", boss);
        // One HP lets a single strike kill the boss.
        boss.health = 1;
        waitFor("Monster8 dead, exits open", 300, () -> {
            if (h.state == 0 || h.state == 1) {
                h.width = boss.width - 30;
                h.height = boss.height;
                h.direction = 1;
                Device.press(-5);
            }
            return !GameState.blocked;
        });
        // x 624 reaches map 3's exit to map 4; x 8 on map 4 is its way back.
        h.width = 39 * 16;
        h.height = 272;
        waitFor("to map 4", 40, () -> GameCanvas.screenState == -1);
        enterMap(4);
        h.width = 8;
        waitFor("back to map 3", 40, () -> GameCanvas.screenState == -1);
        enterMap(3);
        assertEquals("beside the exit to 4", 38 * 16 + 8, h.width);
        // The Ghost, type -19, is gone on return.
        assertEquals(null, find(-19));
    }

    @Test
    public void e_deathThenReviveOrQuit() {
        Hero h = hero();
        // Each frame he is knocked back by his current HP until he reaches state 4 with curtains
        // covering half the screen. -6 then revives him at full HP and MP at the map's start x,
        // and -7 after a second death quits to the title.
        waitFor("curtains closed", 200, () -> {
            h.knockBack(h.hp); // a monster's blow takes the last HP
            return h.state == 4 && h.curtainHeight >= Screen.height / 2;
        });
        Device.press(-6);
        waitFor("revived", 60, () -> h.state == 0 && h.hp == h.maxHp && h.mp == h.maxMp);
        assertEquals(MapRenderer.playerX, h.width);
        waitFor("curtains closed", 200, () -> {
            h.knockBack(h.hp);
            return h.state == 4 && h.curtainHeight >= Screen.height / 2;
        });
        Device.press(-7);
        assertEquals("title menu", 1, main.GameCanvas.scene);
    }

    @Test
    public void f_menuByKeysAndTouch() {
        // After e_'s quit the title reloads. The first -5 clears its panel and the second starts a
        // new game.
        waitFor("title loaded", 30, () -> TipPanel.progress == 100);
        Device.press(-5);
        Device.press(-5);
        enterMap(1);
        playScript();
        // hidden while he runs: the world waits behind the pause prompt, and a key lets it go on
        down(-4);
        Device.frames(2);
        MIDletBridge.getMIDletAccess(main.GameCanvas.midlet).pauseApp();
        int ran = hero().width;
        Device.frames(10);
        assertEquals("the world waits while hidden", ran, hero().width);
        Device.press(-4);
        assertTrue("and goes on after a key", hero().width > ran);
        GameScreen menu = main.GameCanvas.gameWorld.gameScreen;
        int x = hero().width;
        // -7 opens the game menu, which holds the world still; x is compared with this value after
        // closing.
        Device.press(-7);
        assertTrue("menu open", GameCanvas.dialogOpen);
        // Down then select opens the bag, and -7 backs out. Taps at x 30 pick entries by height:
        // 90 status, 165 tasks, 200 system and 240 close.
        Device.press(-2);
        Device.press(-5); // bag
        assertTrue(menu.itemSelected);
        int[] bag = Device.screen();
        Device.press(-7);
        assertFalse(menu.itemSelected);
        Device.tap(30, 90); // status
        assertFalse("status is not the bag", java.util.Arrays.equals(bag, Device.screen()));
        Device.tap(30, 165); // tasks
        assertTrue(menu.itemSelected);
        Device.press(-7);
        // From the system entry, down then select opens help, scene 4, and -7 returns to the
        // world, scene 2.
        Device.tap(30, 200); // system: help
        Device.press(-2);
        Device.press(-5);
        assertEquals(4, main.GameCanvas.scene);
        Device.press(-7);
        assertEquals(2, main.GameCanvas.scene);
        Device.press(-7);
        Device.tap(30, 240); // close
        waitFor("menu closed", 30, () -> !GameCanvas.dialogOpen);
        assertEquals("the world was paused", x, hero().width);
        Device.press(-7); // system: quit, yes
        Device.tap(30, 200);
        Device.press(-2);
        Device.press(-2);
        Device.press(-5);
        Device.press(-6);
        assertEquals("title menu", 1, main.GameCanvas.scene);
    }

    /** The colours of a frame drawn now. */
    static java.util.Set<Integer> drawn() {
        // The distinct RGB values of one frame, so a test can ask whether a colour appears
        // anywhere.
        java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
        for (int pixel : Device.screen()) {
            colours.add(pixel);
        }
        return colours;
    }

    /** Issue 16: map 2 draws its moon and near scene, map 4 its fog and mid-ground props, from their part files. */
    @Test
    public void g_mapsDrawTheirSkyNearSceneAndProps() {
        waitFor("title loaded", 30, () -> TipPanel.progress == 100);
        Device.press(-5);
        // Setting mapId before choosing a new game makes it begin on map 2.
        MapRenderer.mapId = 2; // a new game, started on map 2
        Device.press(-5);
        enterMap(2);
        waitFor("moon and near scene", 60, () -> drawn().containsAll(java.util.Arrays.asList(0xF0F0BE, 0xB8F254)));
        assertFalse("no fog on 2", drawn().contains(0xC8C8D2));
        MapRenderer.mapId = 4; // as the exit does
        // Screen state -1 with mapId 4 loads map 4 the way an exit does.
        GameCanvas.screenState = -1;
        enterMap(4);
        waitFor("fog and the prop item_0, in either of its frames", 60, () -> {
            java.util.Set<Integer> colours = drawn();
            return colours.contains(0xC8C8D2) && (colours.contains(0x9C5336) || colours.contains(0xAE5D3C));
        });
        assertFalse("no moon on 4", drawn().contains(0xF0F0BE));
        // two props of one kind (/mapPartData/mapPartID_97.txt: item_0 twice) turn one frame a draw, together
        MapPart part = new MapPart();
        part.loadTiles((byte) 97);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(Device.WIDTH, Device.HEIGHT);
        int[] first = new int[2];
        for (int i = 0; i < 2; i++) {
            part.drawTiles(img.getGraphics(), 0, 0);
            img.getRGB(first, i, 1, 8, 8, 1, 1);
        }
        assertNotEquals("the first prop moved on", first[0], first[1]);
    }
}
