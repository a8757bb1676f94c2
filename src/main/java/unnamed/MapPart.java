/*
 * Loads and draws the decorative map layers of a level: a drifting image drawn twice or a moon, a
 * near scene of sprites, a grid of animated tiles, and a row of trees. Each load method reads
 * per-level data from a text resource or from the level id and sets its layer's loaded flag. The
 * matching draw method does nothing while that flag is false. The sky and scene loaders each read
 * the same per-level part file separately. Draw methods take camera, background and shake
 * positions from MapRenderer and ScreenShake, except drawTiles, which receives the camera as
 * arguments.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapPart {
    /**
     * Tile ids by row then column, taken from the first layer MapParser returns; each non-negative
     * id picks an entry in tileSprites, and negative cells are empty.
     */
    private byte[][] tiles;
    /**
     * One sprite per tile id 0 to 9, indexed by id; every cell with the same id draws through the
     * same sprite, so those cells animate in step.
     */
    private AnimatedSprite[] tileSprites;
    private boolean tilesLoaded;
    /**
     * Grows by one for each non-negative cell every time buildTileSprites runs; nothing shown
     * resets it.
     */
    private int tileCount;
    private Image skyImage;
    /**
     * skyX and skyXTwo are the x positions of the two copies of the sky image; skyPhaseA and
     * skyPhaseB say whether each copy is currently moving right.
     */
    private int skyX = 10;
    private int skySpeed = 1;
    private int skyXTwo = -20;
    private boolean skyPhaseA;
    private boolean skyPhaseB = true;
    private boolean skyLoaded;
    private boolean sceneLoaded;
    private AnimatedSprite[] sceneSprites;
    /**
     * Each row is {index into sceneSprites, x position}, read from the level's part file.
     */
    private int[][] scenePlacements;
    /**
     * Horizontal scroll of the near scene, recomputed on every drawScene call.
     */
    private long sceneOffset;
    private Image treeImage;
    private boolean treesLoaded;
    /**
     * Read from the second line of the part file: 0 selects the moving image pair drawn by
     * drawSky, and 1 selects the moon drawn by drawMoon.
     */
    private byte skyType = 0;

    //加载云朵或月亮
    public final void loadSky(byte levelId) {
        String levelInfo = TextResources.instance.readText
                ("/mapPartData/part_" + levelId + ".txt");
        // A missing part file means the level has no sky layer, so the previous level's image is
        // dropped.
        if (levelInfo == null) {
            skyImage = null;
            skyLoaded = false;
            System.out.println("当前关卡不存在附着物");
            return;
        }
        String[] levelLines = TextResources.split(levelInfo,"\r\n");
        if (Integer.parseInt(levelLines[1]) == -1) {
            skyImage = null;
            skyLoaded = false;
            System.out.println("当前关卡不存在附着物");
            return;
        }
        // A value other than 0 or 1 still marks the layer loaded but leaves skyImage unchanged,
        // and neither draw method draws anything for it.
        skyType = (byte)Integer.parseInt(levelLines[1]);
        switch (skyType) {
            case 0:
                skyImage = ImageLoader.load("/mapImage/wu.png");
                break;
            case 1:
                skyImage = ImageLoader.load("/mapImage/moon.png");
                break;
        }
        skyLoaded = true;
    }

    //加载近景
    public final void loadScene(byte levelId) {
        // Reads the same part file as loadSky; the sky type is on its second line and the scene
        // data starts on the third.
        String detailData = TextResources.instance.readText
                ("/mapPartData/part_" + levelId + ".txt");
        if (detailData == null) {
            sceneLoaded = false;
            System.out.println("当前关卡不存在近景");
            return;
        }
        String[] levelLines = TextResources.split(detailData,"\r\n"); //按行拆分
        if (Integer.parseInt(levelLines[2]) == -1) { //第三行为近景标志
            sceneLoaded = false;
            System.out.println("当前关卡不存在近景");
            return;
        }
        String[] backgroundIds = TextResources.split(levelLines[3],","); //第四行包含背景ID
        sceneSprites = new AnimatedSprite[backgroundIds.length];
        for (int i = 0; i < sceneSprites.length; i++) {
            sceneSprites[i] = new AnimatedSprite
                    ("/mapSpx/part_" + backgroundIds[i] + ".sprite",
                            "/mapSpx/part_" + backgroundIds[i] + ".png");
        }
        //只在坐标数组尚未创建时实例化
        if (scenePlacements == null) {
            scenePlacements = new int[levelLines.length - 5][2];
            for (int i = 0; i < scenePlacements.length; i++) {
                String[] backgroundPos = TextResources.split(levelLines[i + 4]
                        ,","); //第五行开始，每行包含一个背景的坐标数据
                scenePlacements[i][0] = Integer.parseInt(backgroundPos[0]);
                scenePlacements[i][1] = Integer.parseInt(backgroundPos[1]);
            }
        }
        sceneLoaded = true;
    }

    //加载中景
    public final void loadTiles(byte levelId) {
        // The text is read only to check that the file exists; MapParser then parses it again from
        // the same path.
        String staticData = TextResources.instance.readText
                ("/mapPartData/mapPartID_" + levelId + ".txt");
        if (staticData == null) {
            tilesLoaded = false;
            System.out.println("当前关卡不存在中景");
            return;
        }
        tiles = MapParser.parseMapData("/mapPartData/mapPartID_" + levelId
                + ".txt")[0];
        buildTileSprites(tiles);
        tilesLoaded = true;
    }

    //加载树林
    public final void loadTrees(byte levelId) {
        // Integer division groups level ids by tens, so ids 20 to 39 get trees; for example, 25 /
        // 10 = 2.
        switch (levelId / 10) {
            case 2:
            case 3:
                treeImage = ImageLoader.load("/mapImage/tree.png");
                treesLoaded = true;
                break;
            default:
                treesLoaded = false;
                System.out.println("当前关卡不存在树林");
                break;
        }
    }

    /**通用方法 - 确定地图所有元素后，再构建动画序列*/
    private void buildTileSprites(byte[][] terrainData) {
        // First pass: build one template sprite for each tile id that is actually used, loading
        // each id's files at most once.
        AnimatedSprite[] prebuiltSprites = new AnimatedSprite[10];
        for (int y = 0; y < terrainData.length; y++) {
            for (int x = 0; x < terrainData[0].length; x++) {
                switch (terrainData[y][x]) {
                    case 0:
                        if (prebuiltSprites[0] == null) {
                            prebuiltSprites[0] = new AnimatedSprite("/mapSpx/item_0.sprite","/mapSpx/item_0.png");
                        }
                        break;
                    case 1:
                        if (prebuiltSprites[1] == null) {
                            prebuiltSprites[1] = new AnimatedSprite("/mapSpx/item_1.sprite","/mapSpx/item_1.png");
                        }
                        break;
                    case 2:
                        if (prebuiltSprites[2] == null) {
                            prebuiltSprites[2] = new AnimatedSprite("/mapSpx/item_2.sprite","/mapSpx/item_2.png");
                        }
                        break;
                    case 3:
                        if (prebuiltSprites[3] == null) {
                            prebuiltSprites[3] = new AnimatedSprite("/mapSpx/item_3.sprite","/mapSpx/item_3.png");
                        }
                        break;
                    case 4:
                        if (prebuiltSprites[4] == null) {
                            prebuiltSprites[4] = new AnimatedSprite("/mapSpx/item_4.sprite","/mapSpx/item_4.png");
                        }
                        break;
                    case 5:
                        if (prebuiltSprites[5] == null) {
                            prebuiltSprites[5] = new AnimatedSprite("/mapSpx/item_5.sprite","/mapSpx/item_5.png");
                        }
                        break;
                    case 6:
                        if (prebuiltSprites[6] == null) {
                            prebuiltSprites[6] = new AnimatedSprite("/mapSpx/item_6.sprite","/mapSpx/item_6.png");
                        }
                        break;
                    case 7:
                        if (prebuiltSprites[7] == null) {
                            prebuiltSprites[7] = new AnimatedSprite("/mapSpx/item_7.sprite","/mapSpx/item_7.png");
                        }
                        break;
                    case 8:
                        if (prebuiltSprites[8] == null) {
                            prebuiltSprites[8] = new AnimatedSprite("/mapSpx/item_8.sprite","/mapSpx/item_8.png");
                        }
                        break;
                    case 9:
                        if (prebuiltSprites[9] == null) {
                            prebuiltSprites[9] = new AnimatedSprite("/mapSpx/item_9.sprite","/mapSpx/item_9.png");
                        }
                        break;
                }

                // Cells with negative ids are empty and are not counted.
                if (terrainData[y][x] >= 0) {
                    tileCount++;
                }
            }
        }
        // Second pass: each cell gives the slot for its id a fresh copy of the template. Later
        // cells overwrite earlier copies, so one sprite remains per id, shared by every cell with
        // that id.
        tileSprites = new AnimatedSprite[10];
        for (int y = 0; y < terrainData.length; y++) {
            for (int x = 0; x < terrainData[0].length; x++) {
                switch (terrainData[y][x]) {
                    case 0:
                        tileSprites[0] = new AnimatedSprite(prebuiltSprites[0]);
                        break;
                    case 1:
                        tileSprites[1] = new AnimatedSprite(prebuiltSprites[1]);
                        break;
                    case 2:
                        tileSprites[2] = new AnimatedSprite(prebuiltSprites[2]);
                        break;
                    case 3:
                        tileSprites[3] = new AnimatedSprite(prebuiltSprites[3]);
                        break;
                    case 4:
                        tileSprites[4] = new AnimatedSprite(prebuiltSprites[4]);
                        break;
                    case 5:
                        tileSprites[5] = new AnimatedSprite(prebuiltSprites[5]);
                        break;
                    case 6:
                        tileSprites[6] = new AnimatedSprite(prebuiltSprites[6]);
                        break;
                    case 7:
                        tileSprites[7] = new AnimatedSprite(prebuiltSprites[7]);
                        break;
                    case 8:
                        tileSprites[8] = new AnimatedSprite(prebuiltSprites[8]);
                        break;
                    case 9:
                        tileSprites[9] = new AnimatedSprite(prebuiltSprites[9]);
                        break;
                }
            }
        }
    }
    /**
     * Tiles are 16 pixels square (x << 4). A tile is drawn only when its cell lies near the
     * screen, with a margin of a few pixels left and right and 100 pixels below. Example: with
     * cameraX -100, column 3 sits at -52, and -52 + 22 is not above -16, so it is skipped. Column
     * 5 sits at -20 and is drawn.
     */
    public final void drawTiles(Graphics g, int cameraX, int cameraY) {
        if (!tilesLoaded) {
            return;
        }
        for (int y = 0; y < tiles.length; y++) {
            for (int x = 0; x < tiles[0].length; x++) {
                if (((cameraX + (x << 4) + 16 + 6) > -16) && ((cameraX +
                        (x << 4)) < Screen.width +6) && ((cameraY + (y << 4) + 16 + 6)
                        > 0) && ((cameraY + (y << 4)) < Screen.height + 100)) {
                    if (tiles[y][x] >= 0) {
                        // Each sprite is drawn one tile below the top of its cell (the +16).
                        tileSprites[tiles[y][x]].draw(g, cameraX + (x << 4), cameraY + (y << 4) + 16);
                    }
                }
            }
        }
        // Every sprite advances one frame per call, after all cells are drawn, so the animation
        // speed follows how often drawTiles runs.
        for (int i = 0; i < tileSprites.length; i++) {
            if (tileSprites[i] != null) {
                tileSprites[i].nextFrame();
            }
        }
    }
    public final void drawSky(Graphics g) {
        if (!skyLoaded) {
            return;
        }
        switch (skyType) {
            case 0:
                // The positions change only on every fourth FrameClock tick, by one skySpeed step
                // each time.
                if (FrameClock.ticks % 4 == 0) {
                    // skyX starts at 10 moving left and turns around at -41 and at 41, so it
                    // swings between those bounds.
                    if (skyPhaseA) {
                        skyX += skySpeed;
                        if (skyX > 40) {
                            skyPhaseA = false;
                        }
                    } else {
                        skyX -= skySpeed;
                        if (skyX < -40) {
                            skyPhaseA = true;
                        }
                    }
                    // skyXTwo starts at -20 moving right and turns around at 41 and at -81, so its
                    // swing reaches further left.
                    if (skyPhaseB) {
                        skyXTwo += skySpeed;
                        if (skyXTwo > 40) {
                            skyPhaseB = false;
                        }
                    } else {
                        skyXTwo -= skySpeed;
                        if (skyXTwo < -80) {
                            skyPhaseB = true;
                        }
                    }
                }
                // Both copies use the same image, drawn at y 25 and y 115.
                g.drawImage(skyImage, skyX, 25, (Graphics.TOP | Graphics.LEFT));
                g.drawImage(skyImage, skyXTwo, 115, (Graphics.TOP | Graphics.LEFT));
                break;
        }
    }
    public final void drawMoon(Graphics g) {
        if (!skyLoaded) {
            return;
        }
        switch (skyType) {
            case 1:
                // The moon sits 60 pixels right of MapRenderer.backgroundX, so it moves with the
                // background.
                g.drawImage(skyImage, 60 + MapRenderer.backgroundX, 25, (Graphics.TOP | Graphics.LEFT));
                break;
        }
    }
    public final void drawScene(Graphics g) {
        if (!sceneLoaded) {
            return;
        }
        // 按镜头滚动比例计算近景的水平偏移
        sceneOffset = MapRenderer.mapWidth == Screen.width ? 0 : (long) (MapRenderer.mapWidth + 500 - Screen.width) * MapRenderer.cameraX * 10000L / (MapRenderer.mapWidth - Screen.width) / 10000L;
        for (int i = 0; i < scenePlacements.length; i++) {
            // Each placement picks its sprite by index and adds its own x. Every placement is
            // drawn at the same y, the screen height moved by cameraY, with the shake offsets
            // added on both axes.
            sceneSprites[scenePlacements[i][0]].draw(g, scenePlacements[i][1] + (int)sceneOffset + ScreenShake.offsetX, Screen.height + MapRenderer.cameraY + ScreenShake.offsetY);
        }
    }
    public final void drawTrees(Graphics g) {
        if (!treesLoaded) {
            return;
        }
        // Three copies of the tree image, 128 pixels apart (i << 7), anchored bottom-left at y
        // 280. With backgroundX -30 they start at x -30, 98 and 226.
        for (int i = 0; i < 3; i++) {
            g.drawImage(treeImage,(-0 + MapRenderer.backgroundX) + (i << 7), 280,
                    (Graphics.BOTTOM |Graphics.LEFT));
        }
    }
    /**
     * Drops the sky image, the tile grid, the tile sprites and the scene data. treeImage,
     * tileCount and the loaded flags keep their values. Clearing scenePlacements lets the next
     * loadScene parse the placements again.
     */
    public final void release() {
        skyImage = null;
        tiles = null;
        scenePlacements = null;
        tileSprites = null;
        sceneSprites = null;
    }
}
