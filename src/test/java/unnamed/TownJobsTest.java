package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10: the town (map 5) and the quest-gated map 11, played from the title menu as the device does.
 * The tests run in name order on one game: talks, quests, shop, upgrade, save, continue.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownJobsTest {
    // NPC anchors in mapAI_5: save point col 9, shop 15, upgrade 21, quest giver 27, villager 33, sign 45
    static final int SAVE = 152, SHOP = 248, UPGRADE = 344, GIVER = 440, VILLAGER = 536, SIGN = 728;
    // the second quest giver, col 20 of mapAI_32
    static final int SISTER = 328;

    static Hero hero() {
        return main.GameCanvas.gameWorld.activeScreen.hero;
    }

    static void waitFor(String what, int frames, BooleanSupplier done) {
        assertTrue(what, Device.until(frames, done));
    }

    static void press(int key) {
        Device.press(key);
    }

    /** FIRE held for two frames, as a finger does: the NPCs read the hero's queued action in the next update. */
    static void fire() {
        main.GameCanvas.instance.keyPressed(-5);
        Device.frames(2);
        main.GameCanvas.instance.keyReleased(-5);
        Device.frames(1);
    }

    /**
     * Always returns false, so inside a waitFor condition such as `scene == 7 || pressed(-7)` it
     * presses the key once per polled frame until the left side holds.
     */
    static boolean pressed(int key) {
        Device.press(key);
        return false;
    }

    /** Waits for map's loading panel to reach 100 %, then leaves it with a key. */
    static void arrive(int map) {
        waitFor("loading map " + map, 80, () -> main.GameCanvas.scene == 2 && GameCanvas.screenState == -1
                && TipPanel.progress == 100 && MapRenderer.mapId == map);
        press(-5);
        waitFor("map " + map, 10, () -> GameCanvas.screenState != -1);
    }

    /** Holds a direction until the map changes to map, then arrives there. */
    static void walkOut(int key, int map) {
        main.GameCanvas.instance.keyPressed(key);
        waitFor("exit to " + map, 200, () -> MapRenderer.mapId == map);
        main.GameCanvas.instance.keyReleased(key);
        arrive(map);
    }

    /** FIRE at the NPC standing at x; the talk it opens is paged to its end. */
    static void talkTo(int x) {
        walkTo(x);
        fire();
        waitFor("talk at " + x, 20, () -> GameCanvas.screenState == 1);
        pageToEnd();
    }

    /**
     * The monster stands beside the hero (added as GameState.rebuildScene adds it); the hero keeps just left of it,
     * facing it, wherever it moves, and strikes until the kill counts.
     */
    static void kill(Sprite monster, int[] task) {
        ActorList.add(monster);
        waitFor("kill counted", 400, () -> {
            PlayJobsTest.strike(monster);
            return task[1] == 1;
        });
        Device.frames(30);
    }

    static void quitToTitle() {
        press(-7);
        Device.frames(10);
        press(-2);
        press(-2);
        press(-2);
        press(-6); // the system tab
        press(-1); // quit
        press(-6);
        press(-6); // yes
        waitFor("title", 40, () -> main.GameCanvas.scene == 1 && TipPanel.progress == 100);
        press(-5);
        Device.frames(2);
    }

    static void walkTo(int x) {
        int key = hero().width < x ? -4 : -3;
        main.GameCanvas.instance.keyPressed(key);
        // This stops within 4 of x on the side the hero comes from. A hero that is already further
        // past x finishes at once.
        waitFor("walk to " + x, 150, () -> key == -4 ? hero().width >= x - 4 : hero().width <= x + 4);
        main.GameCanvas.instance.keyReleased(key);
        Device.frames(2);
    }

    /** Pages the open talk to its end (each press shows the whole page, the next one turns it). */
    static void pageToEnd() {
        waitFor("talk closed", 200, () -> {
            // The key is pressed only while the page is fully shown (state 0), so each press turns
            // exactly one page. Polling stops once the talk is closed (screenState 0).
            if (GameCanvas.screenState == 1 && MessageBox.getState() == 0) {
                press(-5);
            }
            return GameCanvas.screenState == 0;
        });
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * Device.WIDTH + x];
    }

    @BeforeClass
    public static void newGameInTown() {
        Device.game();
        // This skips the prologue and turns the music off by pressing -7 until each scene is
        // reached.
        waitFor("prologue, music off", 20, () -> main.GameCanvas.scene == 7 || pressed(-7));
        waitFor("title menu", 20, () -> main.GameCanvas.scene == 1 || pressed(-7));
        waitFor("title loaded", 30, () -> TipPanel.progress == 100);
        press(-5);
        // Set between the two presses, so the new game loads map 5 instead of map 1.
        MapRenderer.mapId = 5; // new game, but starting in the town instead of map 1
        press(-5);
        arrive(5);
    }

    @Test
    public void a_talksOpenWithFaceAndTextPageAndOnceOnlyStayDone() throws Exception {
        // the area talk at the start marker opened by itself: box, face_0, then face_3 on the next line
        waitFor("welcome talk shown", 40, () -> GameCanvas.screenState == 1 && MessageBox.getState() == 0);
        Device.frames(50);
        int[] screen = Device.screen();
        assertEquals("face_0 beside the box", 0x5D388C, pixel(screen, 200, 200));
        assertEquals("kk frame of the box", 0x1E1E50, pixel(screen, 4, 300));
        int white = 0;
        // This scans rows 244 to 279 across the full width. A pixel counts as white when every
        // channel is at least 0xC0.
        for (int i = 244 * Device.WIDTH; i < 280 * Device.WIDTH; i++) {
            white += (screen[i] & 0xC0C0C0) == 0xC0C0C0 ? 1 : 0;
        }
        assertTrue("white text in the box", white > 20);
        press(-5);
        Device.frames(2);
        waitFor("second line", 30, () -> MessageBox.getState() == 0);
        Device.frames(5);
        assertEquals("face_3 with the next line", 0xA29941, pixel(Device.screen(), 200, 200));
        pageToEnd();
        // -1 marks the once-only welcome talk as done. f_ checks that a save carries it and that a
        // new game clears it to 0.
        assertEquals(-1, GameCanvas.scene.dialogFlags[508]);

        // once-only: back inside its rectangle after the cooldown, it stays closed
        walkTo(120);
        // Leaving the talk's rectangle and coming back, then waiting 110 frames, lets the cooldown
        // run out before checking that the talk stays closed.
        walkTo(72);
        Device.frames(110);
        assertEquals(0, GameCanvas.screenState);

        // FIRE at the sign opens a repeatable talk; the villager opens one of rows 4..6
        walkTo(SIGN);
        press(-5);
        waitFor("sign talk", 20, () -> GameCanvas.screenState == 1);
        pageToEnd();
        walkTo(VILLAGER);
        fire();
        waitFor("villager talk", 20, () -> GameCanvas.screenState == 1);
        pageToEnd();
        assertEquals(0, GameCanvas.scene.dialogFlags[509]);

        // a talk's ordinary letters count as text: only '$' and the letter after it set a colour
        byte state = MessageBox.state;
        MessageBox box = new MessageBox();
        box.show(MessageBox.smallFont, "$a击败boss$c吧", -1, null, 0, 240, 240, 80);
        MessageBox.state = state;
        // Only the visible letters count: "击败boss" gives 6 and "吧" gives 1, making 7. "$a" and
        // "$c" add nothing.
        assertEquals(7, ((Number) BossJobsTest.field(box, "totalChars")).intValue());
    }

    @Test
    public void b_questGiverHandsOutTasksInOrderKillTasksCountAndTheGateOpensAtThree() {
        // the gate to map 11 refuses first
        main.GameCanvas.instance.keyPressed(-4);
        waitFor("gate refuses", 250, () -> main.GameCanvas.showingMessage);
        main.GameCanvas.instance.keyReleased(-4);
        assertEquals("请先完成任务!", main.GameCanvas.message);
        assertEquals(5, MapRenderer.mapId);

        int banner = 0x1E0D4B; // the HUD's task line: "消灭僵尸0/20"
        int bx = GameData.fontHeight * 7 - 3, by = 120 - GameData.fontHeight + 1;
        // Before the task is taken, the HUD task line is not drawn at this pixel.
        assertFalse(pixel(Device.screen(), bx, by) == banner);
        talkTo(GIVER);
        assertEquals(1, GameData.questIndex);
        assertArrayEquals(new int[] {1, 0, 20, 0}, GameData.activeTasks[0]);
        assertEquals("task progress on the HUD", banner, pixel(Device.screen(), bx, by));
        talkTo(GIVER); // not done yet: the reminder
        assertEquals(1, GameData.questIndex);

        // task 1: 19 zombies down already; the 20th falls on map 4
        GameData.activeTasks[0][3] = 19;
        walkOut(-3, 4);
        // The zombie is placed 40 to the left of the hero and bound to it, so it comes toward the
        // strikes.
        Monster4 zombie = new Monster4((byte) 1, 90, hero().width - 40, hero().height);
        zombie.bindTarget(hero());
        kill(zombie, GameData.activeTasks[0]);
        assertArrayEquals(new int[] {1, 1, 20, 20}, GameData.activeTasks[0]);
        walkOut(-4, 5);
        assertEquals("reward", 2000, paid(() -> talkTo(GIVER))[0]); // whatever the zombie dropped was picked up before
        assertEquals(2, GameData.questIndex);
        talkTo(GIVER); // task 2
        assertArrayEquals(new int[] {2, 0, 10, 0}, GameData.activeTasks[1]);

        GameData.activeTasks[1][3] = 9;
        walkOut(-3, 4);
        Enemy4 knight = new Enemy4(2, 91, hero().width - 40, hero().height);
        knight.setTarget(hero());
        kill(knight, GameData.activeTasks[1]);
        assertArrayEquals(new int[] {2, 1, 10, 10}, GameData.activeTasks[1]);
        walkOut(-4, 5);
        talkTo(GIVER); // reward
        assertEquals(3, GameData.questIndex);
        talkTo(GIVER); // task 3, the messenger: done as it is handed over
        assertArrayEquals(new int[] {3, 1, 1, 1}, GameData.activeTasks[2]);
        talkTo(GIVER); // nothing more
        assertEquals(3, GameData.activeTasks.length);

        // now the gate lets the hero through to map 11, and its left exit leads back
        walkOut(-4, 11);
        assertEquals(56, hero().width);
        walkOut(-3, 5);
        assertEquals(11, MapRenderer.areaId);
        assertEquals(808, hero().width);
    }

    @Test
    public void c_shopSellsEachItemRefusesWithoutGoldAndAt99() {
        GameScreen.pendingCoins = 0;
        GameScreen.coins = 0;
        GameData.itemCounts = new int[12][1];
        walkTo(SHOP);
        fire();
        assertTrue(GameScreen.shopOpen);
        press(-6); // "金币不足"
        Device.frames(22);
        assertEquals(0, GameData.itemCounts[0][0]);

        GameScreen.coins = 15500;
        for (int i = 0; i < 7; i++) {
            // Slot 0 is already selected, so key 0 presses nothing. Slots 1 to 5 are reached with
            // -4 and slot 6 with -2. The 15500 coins are exactly enough for all seven, leaving 0.
            press(i == 6 ? -2 : i > 0 ? -4 : 0);
            press(-6); // "购买成功"
            Device.frames(22);
            // itemCodes maps a shop slot to its index in itemCounts.
            assertEquals("item " + GameData.itemCodes[i], 1, GameData.itemCounts[GameData.itemCodes[i]][0]);
        }
        assertEquals(0, GameScreen.coins);

        GameScreen.coins = 5000;
        // A count of 99 is full, so the purchase is refused and no coins are taken.
        GameData.itemCounts[11][0] = 99;
        press(-6); // "背包已满"
        Device.frames(22);
        assertEquals(99, GameData.itemCounts[11][0]);
        assertEquals(5000, GameScreen.coins);
        press(-7);
        assertFalse(GameScreen.shopOpen);
    }

    @Test
    public void d_upgradeRaisesComboAndAttackForCoinsSoulsAndGems() {
        Hero h = hero();
        h.comboCount = 1; // as after the Ghost on map 3
        h.attackPower = 1;
        GameScreen.pendingCoins = 0;
        GameScreen.coins = 0;
        GameScreen.spirit = 0;
        GameData.itemCounts = new int[12][1];
        walkTo(UPGRADE);
        fire();
        assertTrue(GameScreen.upgradeDialogOpen);
        press(-6); // combo level
        press(-6); // "材料不足"
        Device.frames(22);
        assertEquals(1, h.comboCount);
        // 700 coins plus 3 of item 7 pay for exactly one combo level, since both end at 0.
        GameScreen.coins = 700;
        GameData.itemCounts[7][0] = 3;
        press(-6); // "升级成功"
        Device.frames(22);
        assertEquals(2, h.comboCount);
        assertEquals(0, GameScreen.coins + GameData.itemCounts[7][0]);

        press(-7);
        press(-2);
        press(-6); // attack level
        // 500 coins and 200 souls pay for exactly one attack level.
        GameScreen.coins = 500;
        GameScreen.spirit = 200;
        press(-6);
        Device.frames(22);
        assertEquals(2, h.attackPower);
        assertEquals(0, GameScreen.coins + GameScreen.spirit);

        // 9 is the top attack level, so this press takes nothing.
        h.attackPower = 9; // "等级已升满!": nothing is taken
        GameScreen.coins = 9000;
        GameScreen.spirit = 9000;
        press(-6);
        Device.frames(22);
        assertEquals(9, h.attackPower);
        assertEquals(18000, GameScreen.coins + GameScreen.spirit);
        press(-7);
        press(-7);
        assertFalse(GameScreen.upgradeDialogOpen);
    }

    static int[] saved;

    @Test
    public void e_savePointHealsAndSavesTheGameAndScriptProgress() throws Exception {
        Hero h = hero();
        h.hp = 5;
        h.mp = 0;
        h.comboCount = 3;
        h.attackPower = 4;
        GameScreen.coins = 4321;
        GameScreen.spirit = 65;
        GameData.itemCounts[0][0] = 7;
        GameCanvas.game.script.finished[1][0] = true; // map 1's intro was played
        walkTo(SAVE);
        fire();
        assertTrue(GameScreen.saveDialogOpen);
        // Opening the save point heals fully before anything is saved.
        assertEquals(h.maxHp, h.hp);
        assertEquals(h.maxMp, h.mp);
        press(-6); // "保存成功"
        waitFor("saved", 40, () -> !GameScreen.saveDialogOpen);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("evilhunter", false).getRecord(1)));
        // Record 1 begins with an int 0 and then ten ints in this order: map, area, hp, maxHp, mp,
        // maxMp, combo, attack, coins, souls. After those come an int, a boolean, the 12 item
        // counts and a final int.
        assertEquals(0, in.readInt());
        saved = new int[10];
        for (int i = 0; i < 10; i++) {
            saved[i] = in.readInt();
        }
        // The mapId and areaId are 5 and 11 because b_ came back into the town from map 11.
        assertArrayEquals(new int[] {5, 11, h.maxHp, h.maxHp, h.maxMp, h.maxMp, 3, 4, 4321, 65}, saved);
        assertEquals(3, in.readInt());
        assertFalse(in.readBoolean());
        for (int i = 0; i < 12; i++) {
            assertEquals(GameData.itemCounts[i][0], in.readInt());
        }
        assertEquals(3, in.readInt());
        // Byte i of the script record mirrors finished[i][0], so byte 1 is set by the flag raised
        // above.
        assertEquals(1, RecordStore.openRecordStore("evilhunter_script", false).getRecord(1)[1]);

        // a save the store refuses records no script progress either
        RecordStore refusing = RecordStore.openRecordStore("evilhunter_closed", true);
        refusing.closeRecordStore();
        RecordStore store = main.MyMIDlet.saveStore.store;
        main.MyMIDlet.saveStore.store = refusing;
        GameCanvas.game.script.finished[3][0] = true;
        fire();
        press(-6);
        waitFor("refused", 40, () -> !GameScreen.saveDialogOpen);
        main.MyMIDlet.saveStore.store = store;
        // Reset so f_ does not see map 3 as played. The assert checks that the refused save left
        // byte 3 of the script record at 0.
        GameCanvas.game.script.finished[3][0] = false;
        assertEquals(0, RecordStore.openRecordStore("evilhunter_script", false).getRecord(1)[3]);
    }

    @Test
    public void f_continueRestoresTheSaveAndNewGameAsksThenStartsAfresh() {
        int[] items = new int[12];
        for (int i = 0; i < 12; i++) {
            items[i] = GameData.itemCounts[i][0];
        }
        quitToTitle();
        press(-5); // Continue is the default item when a save exists
        arrive(5);
        Hero h = hero();
        assertArrayEquals(saved, new int[] {MapRenderer.mapId, MapRenderer.areaId, h.hp, h.maxHp, h.mp, h.maxMp,
                h.comboCount, h.attackPower, GameScreen.coins, GameScreen.spirit});
        for (int i = 0; i < 12; i++) {
            assertEquals(items[i], GameData.itemCounts[i][0]);
        }
        assertEquals(3, GameData.questIndex);
        assertArrayEquals(new int[] {3, 1, 1, 1}, GameData.activeTasks[2]);
        assertEquals(-1, GameCanvas.scene.dialogFlags[508]);
        assertTrue(GameCanvas.game.script.finished[1][0]);
        Device.frames(5);
        assertEquals("the done welcome talk stays closed", 0, GameCanvas.screenState);

        quitToTitle();
        // -3 moves to New game. With a save present it asks first: -7 keeps the save, and the
        // second -5 then -6 starts afresh and deletes it.
        press(-3); // New game
        press(-5); // asks first
        Device.frames(5);
        assertEquals(1, main.GameCanvas.scene);
        press(-7); // no
        assertTrue(main.MyMIDlet.saveStore.hasSave());
        press(-5);
        press(-6); // yes
        arrive(1);
        assertFalse(main.MyMIDlet.saveStore.hasSave());
        assertEquals(0, GameScreen.coins + GameData.questIndex + GameData.itemCounts[0][0]);
        assertArrayEquals(new int[4], GameData.activeTasks[0]);
        assertEquals(0, GameCanvas.scene.dialogFlags[508]);
        assertFalse(GameCanvas.game.script.finished[1][0]);
        assertEquals(9, hero().comboCount);
    }

    /** What the hero owns that a reward adds to: coins, souls, gems 7..11. */
    static int[] purse() {
        // pendingCoins is added in so coins that have not been banked yet still count as paid.
        return new int[] {GameScreen.coins + GameScreen.pendingCoins, GameScreen.spirit, GameData.itemCounts[7][0],
                GameData.itemCounts[8][0], GameData.itemCounts[9][0], GameData.itemCounts[10][0], GameData.itemCounts[11][0]};
    }

    /** Talks to a quest giver and returns what it paid: coins, souls, gems 7..11. */
    static int[] paid(Runnable talk) {
        int[] before = purse();
        talk.run();
        int[] after = purse();
        for (int i = 0; i < after.length; i++) {
            // `after` is a new array from purse(), so subtracting in place leaves `before`
            // untouched.
            after[i] -= before[i];
        }
        return after;
    }

    /** Issue 15: town map 32, between 15 and 34, where the second giver hands out tasks 4 to 8 and pays each. */
    @Test
    public void g_secondGiverOn32HandsOutTasks4To8AndPaysEach() {
        // f_ left a new game on map 1: its intro is played through; the quests stand where b_ left them
        PlayJobsTest.playScript();
        // f_ ended in a new game, so the quest state that b_ reached is put back by hand.
        GameData.questIndex = 3;
        GameData.activeTasks = new int[][] {{1, 1, 20, 20}, {2, 1, 10, 10}, {3, 1, 1, 1}};
        GameCanvas.game.script.finished[15][0] = GameCanvas.game.script.finished[34][0] = true; // bosses beaten
        MapRenderer.areaId = 11;
        MapRenderer.mapId = 15;
        // -1 lets arrive see the loading panel for map 15.
        GameCanvas.screenState = -1;
        arrive(15);
        // 37 * 16 = 592, near the exit to map 32.
        hero().width = 37 * 16;
        walkOut(-4, 32);
        assertEquals("at 32's start marker", 56, hero().width);
        Runnable talk = () -> talkTo(SISTER);

        // Index 2 of the payout is item 7. This task pays 3000 coins and three of item 7.
        assertArrayEquals(new int[] {3000, 0, 3, 0, 0, 0, 0}, paid(talk)); // task 4, done as it is handed over
        assertArrayEquals(new int[] {4, 1, 1, 1}, GameData.activeTasks[3]);
        assertArrayEquals(new int[7], paid(talk)); // task 5, the same
        assertArrayEquals(new int[] {5, 1, 1, 1}, GameData.activeTasks[4]);
        assertEquals(5, GameData.questIndex);

        talk.run(); // task 6: the red shoes
        assertArrayEquals(new int[] {6, 0, 1, 0}, GameData.activeTasks[5]);
        talk.run(); // the reminder
        assertEquals(5, GameData.questIndex);
        Hero h = hero();
        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, h.width, h.height, (byte) 10, 1); // as Monster6 drops them
        // The shoes drop as a Monster3 that may land away from the hero. The hero is moved onto it
        // each frame until item 6 is counted.
        waitFor("shoes picked up", 100, () -> {
            Sprite shoes = (Sprite) ActorList.entities.lastElement();
            if (shoes instanceof Monster3) {
                h.width = shoes.width;
            }
            return GameData.itemCounts[6][0] == 1;
        });
        assertEquals(1, GameData.activeTasks[5][1]);
        assertArrayEquals(new int[] {5000, 300, 0, 0, 0, 0, 0}, paid(talk));
        assertEquals(6, GameData.questIndex);

        talk.run(); // task 7: 15 mummies, the 15th falls on map 34
        assertArrayEquals(new int[] {7, 0, 15, 0}, GameData.activeTasks[6]);
        GameData.activeTasks[6][3] = 14;
        walkOut(-4, 34);
        walkTo(200);
        Monster5 mummy = new Monster5((byte) 4, 92, 260, h.height);
        mummy.setPlayer(h);
        kill(mummy, GameData.activeTasks[6]);
        assertEquals(15, GameData.activeTasks[6][3]);
        walkOut(-3, 32);
        // 31 * 16 + 8 - 16 = 488, one tile left of the exit to map 34.
        assertEquals("beside the exit to 34", 31 * 16 + 8 - 16, hero().width);
        assertArrayEquals(new int[] {8000, 1000, 0, 0, 0, 0, 0}, paid(talk));

        talk.run(); // task 8: 20 bone dragons
        assertArrayEquals(new int[] {8, 0, 20, 0}, GameData.activeTasks[7]);
        GameData.activeTasks[7][3] = 19;
        walkOut(-4, 34);
        walkTo(200);
        // spawnItem puts the dragon at the end of ActorList.entities. It is taken out there
        // because kill adds it again, and leaving it would put it in the list twice.
        main.GameCanvas.gameWorld.activeScreen.spawnItem((byte) 6, 260, h.height);
        Sprite dragon = (Sprite) ActorList.entities.lastElement();
        ActorList.entities.removeElement(dragon);
        kill(dragon, GameData.activeTasks[7]);
        walkOut(-3, 32);
        assertArrayEquals(new int[] {8000, 1600, 6, 3, 6, 4, 4}, paid(talk));
        assertEquals(8, GameData.questIndex);
        fire(); // nothing more
        Device.frames(5);
        assertEquals(0, GameCanvas.screenState);
        assertEquals(8, GameData.activeTasks.length);
        for (int[] task : GameData.activeTasks) {
            assertEquals("task " + task[0] + " done", 1, task[1]);
        }
    }
}
