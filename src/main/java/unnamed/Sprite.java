/*
 * Base class for map objects, with public size, health, direction, damage and identity fields and
 * empty draw, update and input hooks for subclasses to override. Its static helpers read layer 0
 * of MapRenderer.mapData as 16-pixel tiles indexed by row, then column.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {

    public int width;
    public int height;
    public int health;
    public int direction;
    public int damage;
    public int id;
    public int type;
    public boolean visible;
    public AnimatedSprite animation;
    public byte radius;

    /**
     * True only for tile value 0 inside the map. Because integer division rounds toward zero, x
     * from -15 to -1 still counts as column 0.
     */
    public static boolean isWalkable(int x, int y) {
        if (MapRenderer.mapData != null && y / 16 >= 0 && x / 16 >= 0
                && y / 16 < MapRenderer.mapData[0].length
                && x / 16 < MapRenderer.mapData[0][0].length
                && MapRenderer.mapData[0][y / 16][x / 16] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same bounds rules as isWalkable, but true only for tile value 80.
     */
    public static boolean isPlatform(int x, int y) {
        if (MapRenderer.mapData != null && y / 16 >= 0 && x / 16 >= 0
                && y / 16 < MapRenderer.mapData[0].length
                && x / 16 < MapRenderer.mapData[0][0].length
                && MapRenderer.mapData[0][y / 16][x / 16] == 80) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the tile 8 pixels above y. Outside the map it returns 0, the same value used for
     * walkable tiles.
     */
    public static int getTile(int x, int y) {
        if ((y - 8) / 16 < MapRenderer.mapData[0].length && (y - 8) / 16 >= 0
                && x / 16 < MapRenderer.mapData[0][0].length && x / 16 >= 0) {
            return MapRenderer.mapData[0][(y - 8) / 16][x / 16];
        } else {
            return 0;
        }
    }

    /**
     * Gives the pixel where the next tile starts: x = 37 gives 2 × 16 + 16 = 48.
     */
    public static int tileCenter(int x) {
        return (x / 16 << 4) + 16;
    }

    public Sprite() { }

    /**
     * New sprites start with direction 1, visible and radius 8.
     */
    public Sprite(int type, int id, int width, int height) {
        direction = 1;
        visible = true;
        radius = 8;
        this.type = type;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public void drawAt(Graphics graphics, int x, int y) { }

    public void drawOverlayAt(Graphics graphics, int x, int y) { }

    public void draw(Graphics graphics) { }

    public void update() { }

    public void updateEffects() { }

    public void setState(byte state) { }

    public void handleKeyPressed(int key) { }

    public void handleKeyReleased(int key) { }

    public void handlePointerPressed(int x, int y) { }

    public void handlePointerReleased(int x, int y) { }
}
