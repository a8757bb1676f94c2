/*
 * Loads and draws a tile map made of 16-pixel tiles. loadStage picks the tile set and background
 * from the map ID's tens digit. It then parses the tile layers and an AI layer, puts the player at
 * the start marker and sets the camera. After that, extractObjects turns the other AI markers into
 * [type, x, y] entries and frees the AI data. drawMap draws the visible tiles of layers 1 and 2
 * plus the edge images, and drawBackground scrolls the background at a rate scaled from cameraX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer 
{
   
  
    public static int playerX = 0; // 主角在地圖上的X坐標
    public static int playerY = 0; // 主角在地圖上的Y坐標
    
    /**
     * Set by loadMapData; drawBackground scales cameraX into the background offset.
     */
    public static int cameraX = 0; //
    public static int cameraY = 0; //
    
    public static int mapWidth = 0; // 地圖的寬度
    public static int mapHeight = 0; // 地圖的高度
    
    public static int mapId = 1; // 地圖現在的ID
    public static int areaId = 1; // 地圖所屬的區域
    
    /**
     * Indexed by the area digit, so only areas 0 to 2 have an entry.
     */
    private static final int[] tileCounts = {32, 51, 99}; // 各圖塊集的圖塊數
    
    private static byte[][][] aiData; // aiData 是byte的三維数組，用來存儲mapAI.txt文件的内容。
    public static byte[][][] mapData; // mapData 是byte的三維數組，它的值在加载时初始化并在之后的代码中使用。
    private static Image[] tileImages; // 地圖圖塊圖片
    private static Image leftEdgeImage; // 地圖左邊緣的圖片
    private static Image rightEdgeImage; // 地圖右邊緣的圖片
    private static Image backgroundImage; // 背景圖片
    
    public static int backgroundX = 0; // 背景的X坐標
    private static int backgroundWidth = 0;
    public static void loadStage(final int mapid) // 加載地图，并根据地图ID的不同变化
    {
        if (leftEdgeImage == null)
        {
             leftEdgeImage = ImageLoader.load("/image/jtl.png");
        }
        if (rightEdgeImage == null)
        {
             rightEdgeImage = ImageLoader.load("/image/jtr.png");
        }
        /*
         * 地圖背景圖設置
         */
        switch (mapid /10)
        { // 偵測地圖id首數字
        case 2:case 3:case 4:
        	switch(mapid) {
        	default:
        		tileImages = ImageLoader.loadTiles("/mapImage/map2.png", 16, tileCounts[2]);
	            backgroundImage = ImageLoader.load("/mapImage/bg_2.png");
	            backgroundWidth = backgroundImage.getWidth() * 6;
	            break;
        	case 34:case 38:case 41:
        		tileImages = ImageLoader.loadTiles("/mapImage/map2.png", 16, tileCounts[2]);
	            backgroundImage = ImageLoader.load("/mapImage/bg_2.png");
	            backgroundWidth = backgroundImage.getWidth() << 2;
	            break;
	       case 21:
	    	   tileImages = ImageLoader.loadTiles("/mapImage/map0.png", 16, tileCounts[0]);
	           backgroundImage = ImageLoader.load("/mapImage/bg_"+(mapid/10)+".png");
	           backgroundWidth = backgroundImage.getWidth() * 6;
	           break;
	       case 47: 	
	    	   tileImages = ImageLoader.loadTiles("/mapImage/map0.png", 16, tileCounts[0]);
	           backgroundImage = ImageLoader.load("/mapImage/bg_2.png");
	           backgroundWidth = backgroundImage.getWidth() << 2;
	           break;
	       case 22:
	    	   tileImages = ImageLoader.loadTiles("/mapImage/map0.png", 16, tileCounts[0]);
	           backgroundImage = ImageLoader.load("/mapImage/bg_"+(mapid/10)+".png");
	           backgroundWidth = backgroundImage.getWidth() << 2;
	           break;
        	}
        	break;
        default:
            // tileCounts has three entries, so this branch can serve only IDs below 20 (areas 0
            // and 1).
            tileImages = ImageLoader.loadTiles("/mapImage/map" + (mapid /10)+ ".png", 16, tileCounts[mapid /10]);
            backgroundImage = ImageLoader.load("/mapImage/bg_" + (mapid /10)+ ".png");
            backgroundWidth = backgroundImage.getWidth() * 6;
            break;
        }
        loadMapData(mapid);
    }
    private static void loadMapData(int id)
    {
        mapData = MapParser.parseMapData("/mapData/mapID_" + id + ".txt");
        /*
         * 怪物以及陷阱的数据
         */
        aiData = MapParser.parseMapData("/aiData/mapAI_" + id + ".txt");
        // Columns and rows times 16 give the map size in pixels.
        mapWidth = mapData[0][0].length << 4; // 地圖的X軸的大小
        mapHeight= mapData[0].length << 4;
        // The start marker is the last tile index of the loaded set. break leaves only the inner
        // loop, so when several rows hold the marker, the first one in the lowest such row sets
        // the start.
        for (int i = 0; i < aiData[0].length; ++i)
        {
            for (int j = 0; j < aiData[0][0].length; ++j)
            {
                if (aiData[0][i][j] == tileImages.length - 1)
                {
                    // 将方块索引转换为像素，作为主角的起始位置
                    playerX = (j << 4) + 8;// 
                    playerY = i << 4;
                    break;
                }
            }
        }
        // Camera offsets are zero or negative here. Near the right edge the map's right side is
        // aligned to the screen: a 640-pixel map on a 240-pixel screen gives cameraX = -400.
        if(playerX + (Screen.centerX + 10) > mapWidth){
            cameraX = -(mapWidth - Screen.width);
        }else if(playerX > Screen.centerX+ 10){
            cameraX = (Screen.centerX/ 2) + 10 - playerX;
        }else {
            cameraX = 0;
        }
        if (id == 1) {

            cameraX = -300;
        }
        if (playerY + Screen.centerY > mapHeight) {
            cameraY = -(mapHeight - Screen.height+30);
        } else if (playerY < Screen.centerY ) {
            cameraY = 20;
        } else {
            // The tile row is scaled by 10, not 16: playerY 160 is row 10, which gives cameraY =
            // -100.
            cameraY = -((playerY) / 16 * (10));
        }
        // 设置地图摄像机的坐标
    }
    /**
     * Two passes over the AI layer: the first counts the non-empty cells other than the start
     * marker, and the second fills [type, centre x, top y] for each one. aiData is then cleared,
     * so call this once after each loadStage.
     */
    public static int[][] extractObjects()
    {
        int idx = 0; // 提取得到的物品数目
        for (int i = 0; i < aiData[0].length; ++i)
        {
            for (int j = 0; j < aiData[0][0].length; ++j)
            {
                if (aiData[0][i][j] != tileImages.length - 1 && aiData[0][i][j] != -1)
                {
                    ++idx;
                }
            }
        }
        int[][] objs = new int[idx][3];
        idx = 0;
        for (int i = 0; i < aiData[0].length; ++i)
        {
            for (int j = 0; j < aiData[0][0].length; ++j)
            {
                if (aiData[0][i][j] != tileImages.length - 1 && aiData[0][i][j] != -1)
                {
                    objs[idx][0] = aiData[0][i][j];
                    objs[idx][1] = (j << 4) + 8;
                    objs[idx][2] = i << 4;
                    ++idx;
                }
            }
        }
        aiData = null;
        return objs;
    } 
    /**
     * Scans layer 0 row by row and returns the first match as [centre x, bottom y]. A real match
     * always has x ≥ 8 and y ≥ 16, so the {0, 0} returned when nothing is found cannot be mistaken
     * for a result.
     */
    public static int[] findTilePosition(int tile)
    {
        int[] position = new int[2];
        for (int i = 0; i < mapData[0].length; ++i)
        {
            for (int j = 0; j < mapData[0][0].length; ++j)
            {
                if (mapData[0][i][j] == tile)
                {
                    position[0] = (j << 4) + 8;
                    position[1] = (i << 4) + 16;
                    return position;
                }
            }
        }
        return position;
    }
    public static void drawMap(Graphics g, int mx, int my)
    {
        if (tileImages == null)
        {
            return;
        }
        if (mapData == null)
        {
            return;
        }
        // Layer 0 is not drawn as tiles here. Layer 1 is always drawn, and layer 2 only if the map
        // has a third layer.
        for (int i = 0; i < mapData[0].length; ++i)
        {
            for (int j = 0; j < mapData[0][0].length; ++j)
            {
                // Keeps tiles whose 16-pixel extent, with a 6-pixel margin, overlaps the screen
                // after adding the offsets mx and my.
                if ((j << 4) + 16 + 6 + mx > 0 && (j << 4) + mx < Screen.width + 6
                    && (i << 4) + 16 + 6 + my > 0 && (i << 4) + my < Screen.height + 6)
                {
                    // 圖层1
                    if (mapData[1][i][j] != -1)
                    {
                        g.drawImage(tileImages[mapData[1][i][j]], (j << 4) + mx, (i << 4) + my, Graphics.TOP | Graphics.LEFT);
                    }
                    // 圖层2
                    if (mapData.length > 2 && mapData[2][i][j] != -1)
                    {
                        g.drawImage(tileImages[mapData[2][i][j]], (j << 4) + mx, (i << 4) + my, Graphics.TOP | Graphics.LEFT);
                    }
                    // （圖层0）繪製邊緣
                    if (mapData[0][i][j] > 1 && mapData[0][i][j] < 80)
                    {
                        // A layer-0 value from 2 to 79 in the first or last column gets an edge
                        // image 32 pixels above the tile, unless GameState.blocked is set.
                        if (j == 0 && !GameState.blocked)
                        {
                            g.drawImage(leftEdgeImage, (j << 4) + mx + 16, (i << 4) + my - 32, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (j == mapData[0][i].length - 1 && !GameState.blocked)
                        {
                            g.drawImage(rightEdgeImage, (j << 4) + mx, (i << 4) + my - 32, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }
        }
    }
    public static void drawBackground(Graphics g) 
    {
        // Maps the camera range onto the background's spare width: with backgroundWidth 480,
        // screen 240, map 640 and cameraX -200, this is 240 × -200 / 400 = -120. The long
        // arithmetic keeps the product from overflowing, and the equality test avoids dividing by
        // zero. Six copies are then drawn 64 pixels apart at y = 30.
        backgroundX = mapWidth == Screen.width ? 0 : (int) (10000L * (backgroundWidth - Screen.width) * cameraX / (mapWidth - Screen.width) / 10000);
        for (int i = 0; i < 6; ++i)
        {
            g.drawImage(backgroundImage, backgroundX + (i << 6), 30, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * The edge images are kept, because loadStage loads them only when they are null. drawMap
     * returns early while the tiles or map data are null.
     */
    public static void unload() 
    {
        mapData = null;
        tileImages = null;
        backgroundImage = null;
    }
}
