/*
 * Checks the record-store save layer on the emulated device, driving GameSaveStore directly and
 * reading its store field. Before each test the device is started and the "evilhunter" and
 * "evilhunter_script" stores are deleted, so every test opens fresh ones. An opened store holds
 * two records, and hasSave depends on the int that starts record 1: -1 means no save, 0 means one
 * exists. gameRecord builds a record 1 in the layout loadGame reads, and wipe removes a store
 * whether or not it exists.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameSaveStoreTest {

    /**
     * Device.start runs first so the record-store calls in wipe act on a started emulator.
     */
    @Before
    public void emptyStores() throws RecordStoreException {
        Device.start();
        wipe("evilhunter");
        wipe("evilhunter_script");
    }

    @After
    public void resetGameData() {
        // loadGame fills static GameData fields, so they are reset to keep one test's quest, items
        // and tasks out of the next.
        GameData.reset();
    }

    @Test
    public void openCreatesNoSaveAndZeroTalkFlags() throws Exception {
        GameSaveStore save = new GameSaveStore();
        // The constructor already provides a store (the next test writes to save.store without
        // calling open), so it is deleted again to make open build both records from nothing.
        wipe("evilhunter");
        save.open();
        assertEquals(2, save.store.getNumRecords());
        // A new record 1 starts with the int -1, the marker that makes hasSave false.
        assertEquals(-1, new DataInputStream(new ByteArrayInputStream(save.store.getRecord(1))).readInt());
        assertArrayEquals(new byte[9999], save.loadDialog());
        assertFalse(save.hasSave());

        // A second open on a filled store must not append records, so the count stays at 2.
        save.open();
        assertEquals(2, save.store.getNumRecords());
    }

    @Test
    public void writtenSaveIsSeenAndReadBack() throws Exception {
        GameSaveStore save = new GameSaveStore();
        byte[] game = gameRecord();
        // A marker of 0 instead of -1 is what makes hasSave report a save.
        save.store.setRecord(1, game, 0, game.length);
        assertTrue(save.hasSave());

        save.loadGame();
        assertArrayEquals(new int[] {3, 2, 80, 100, 40, 60, 5, 4, 1234, 56}, save.values);
        assertEquals(7, GameData.questIndex);
        assertTrue(GameData.questFlag);
        assertEquals(2, GameData.itemCounts[0][0]);
        // Item counts were written as i + 2, so index 11, the last of 12, reads 13.
        assertEquals(13, GameData.itemCounts[11][0]);
        assertEquals(1, GameData.activeTasks.length);
        assertArrayEquals(new int[] {1, 0, 20, 9}, GameData.activeTasks[0]);
    }

    @Test
    public void newGameOverASaveRemovesIt() throws Exception {
        GameSaveStore save = new GameSaveStore();
        // initScript creates the script store that the new-game path below must leave holding one
        // zeroed 99-byte record.
        save.initScript();
        byte[] game = gameRecord();
        save.store.setRecord(1, game, 0, game.length);
        byte[] flags = new byte[9999];
        flags[105] = -1;
        save.saveDialog(flags);
        assertTrue(save.hasSave());

        // MainMenu: deleteSave, resetData, saveData
        save.deleteStores();
        save.initScript();
        save.open();
        // After deleting and re-creating, no save remains, and the flag written at index 105 is
        // zero again.
        assertFalse(save.hasSave());
        assertArrayEquals(new byte[9999], save.loadDialog());
        assertEquals(2, save.store.getNumRecords());
        RecordStore script = RecordStore.openRecordStore("evilhunter_script", false);
        assertEquals(1, script.getNumRecords());
        assertArrayEquals(new byte[99], script.getRecord(1));
        script.closeRecordStore();
    }

    // record 1 as GameScreen writes it: marker 0, 10 values, quest index and flag, 12 item counts, the tasks
    private static byte[] gameRecord() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        int[] values = {3, 2, 80, 100, 40, 60, 5, 4, 1234, 56};
        for (int v : values) {
            out.writeInt(v);
        }
        out.writeInt(7);
        out.writeBoolean(true);
        for (int i = 0; i < 12; i++) {
            out.writeInt(i + 2);
        }
        // A task count of 1, then that task's four ints 1, 0, 20 and 9.
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(20);
        out.writeInt(9);
        return bytes.toByteArray();
    }

    // the game never closes its stores; close the shared instance, then delete
    private static void wipe(String name) throws RecordStoreException {
        try {
            // Opening without create throws RecordStoreNotFoundException when the store is absent,
            // the one case skipped. It is closed first because deleteRecordStore fails while the
            // store is still open.
            RecordStore store = RecordStore.openRecordStore(name, false);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // nothing to delete
        }
    }
}
