package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapParserTest {

    // header =2,2,3= in arr[3]; the data in arr[4]: CRLF lines, a space, ',' and ';' as terminators
    private static final String MAP = "/test/map_2x2x3.txt";

    @Test
    public void headerGivesLayersRowsColumns() {
        byte[][][] data = MapParser.parseMapData(MAP);
        // The result is indexed [layer][row][column], sized from the header.
        assertEquals(2, data.length);
        assertEquals(2, data[0].length);
        assertEquals(3, data[0][0].length);
    }

    @Test
    public void fillsLayerByLayerThenRowByRowStoringValueMinusOne() {
        byte[][][] data = MapParser.parseMapData(MAP);
        assertArrayEquals(new byte[] {0, 1, 2}, data[0][0]);
        assertArrayEquals(new byte[] {3, -1, -2}, data[0][1]);
        // 238 wraps to the same byte as -18
        assertArrayEquals(new byte[] {-1, -19, 6}, data[1][0]);
        assertArrayEquals(new byte[] {7, 8, 9}, data[1][1]);
    }

    /** The stage loaded is the one asked for, not the one shown before: map 15's tile set map1 knows its start marker. */
    @Test
    public void stageTakesTheTileSetOfTheMapItLoads() {
        Device.start();
        MapRenderer.mapId = 1;
        MapRenderer.playerX = 0;
        MapRenderer.loadStage(15);
        // Tiles are 16 pixels. A marker at column 3, row 16 gives x = 3*16+8 = 56, the middle of
        // the tile, and y = 16*16 = 256.
        assertEquals(3 * 16 + 8, MapRenderer.playerX);
        assertEquals(16 * 16, MapRenderer.playerY);
    }
}
