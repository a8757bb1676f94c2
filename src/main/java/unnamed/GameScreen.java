/*
 * Draws the in-game HUD and the pause menu with its four content pages, and runs the modal save,
 * upgrade and shop dialogs that sit on top of them. Key and pointer handlers only move cursors and
 * set flags. The paint methods read those flags every frame and apply the actual purchase, upgrade
 * or save on the first frame after a result is requested. update() animates the menu sliding in
 * and out through panelX, scrollY, tabOffsets, menuOffsets and menuVelocities. The static fields
 * for coins, spirit, combo state and the dialog-open flags are shared with other classes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * 游戏内界面 负责HUD渲染和菜单系统逻辑
 */
public final class GameScreen
{
    /**
     * Hero whose hp, mp and stats the HUD and status page display, and whose comboCount and
     * attackPower the upgrade dialog raises.
     */
    private Hero player;
    /**
     * Left edge of the menu panel. -100 keeps it off screen; update() eases it to 10 while opening
     * and back to -100 while closing.
     */
    private int panelX = -100;
    /**
     * Pixel scroll of the description text on the item and task pages. It grows by one every other
     * tick when the text is long enough, then wraps to a negative value so the text re-enters from
     * below.
     */
    private int scrollOffset;
    /**
     * Frame 1 of the count is the frame on which the save, purchase or upgrade is applied. Once
     * the count passes 20, the message closes and the count returns to 0.
     */
    private int resultTimer; // 结果显示计时器
    public static boolean saveDialogOpen; // 存档对话框打开标志
    /**
     * Shared by the save, upgrade and shop dialogs. While it is true, their key and pointer
     * handlers return at once, so input cannot start a second action during the result message.
     */
    private static boolean resultVisible; // 操作结果显示标志
    /**
     * Set true before the save is written. It is cleared only when the record write succeeds and
     * saveProgress also reports success.
     */
    private boolean saveFailed; // 存档失败标志
    /**
     * Per-frame step of panelX. Opening drops it by 4 each frame so the panel decelerates, closing
     * raises it by 4 each frame so the panel accelerates, and it goes back to 32 once the panel is
     * fully closed.
     */
    private int slideSpeed = 32;
    public static boolean upgradeDialogOpen; // 升级对话框打开标志
    /**
     * Used by the upgrade dialog: false shows the two-option list, true shows the detail page
     * chosen by menuIndex.
     */
    private boolean subMenuOpen; // 子菜单打开标志
    /**
     * Upgrade option under the cursor: 0 is the comboCount page, 1 is the attackPower page.
     */
    private int menuIndex; // 主菜单选中项
    /**
     * Position inside player.comboTimings[level] of the animation the upgrade preview is playing.
     * It cycles back to 0 after the last entry.
     */
    private int skillIndex; // 技能选中索引
    /**
     * Set when the player confirms a buy or upgrade. It is read again on frame 1 of the result,
     * where it decides whether the cost is deducted.
     */
    private boolean canAfford; // 是否有足够材料
    public static boolean shopOpen; // 商店打开标志
    /**
     * With shopCol, selects shop slot shopCol + shopRow * 6, written in the code as shopCol +
     * shopRow * 5 + shopRow. Row 0 allows columns 0 to 5 and row 1 only column 0, so slots 0 to 6
     * are reachable; row 1 column 0 is slot 6.
     */
    private int shopRow; // 商店选中行
    private int shopCol; // 商店选中列
    /**
     * Set by the right soft key or by activating tab 4. While it is true, update() runs the close
     * animation instead of the open one.
     */
    private boolean exiting; // 正在关闭菜单标志
    /**
     * True when focus has moved from the tab column into the page of activeTab. handleKey then
     * routes keys to that page's cursor instead of the tab column.
     */
    public boolean itemSelected; // 是否进入子页面
    /**
     * Confirmation shown on the system page when its third action is chosen; while it is open,
     * handleKey handles only that dialog.
     */
    private boolean confirmDialogOpen; // 退出确认对话框打开标志
    /**
     * Per-tab spacing. Tab i is drawn at i * tabOffsets[i], so -38 stacks the tabs upward and 38
     * spreads them downward. Steps of 19 take four frames each way: -38, -19, 0, 19, 38.
     */
    private int[] tabOffsets; // 选项卡偏移
    /**
     * Extra downward shift of the tab column, animated between 0 and 35 in steps of 5.
     */
    private int scrollY;
    /**
     * Vertical offset of each content page. -170 pushes a page out of the clip; the active page
     * accelerates down to 0.
     */
    private int[] menuOffsets; // 子菜单列表偏移
    /**
     * Velocity per page, raised by 17 each frame so the pages accelerate. From -170 the active
     * page reaches exactly 0 in four frames: -153, -119, -68, 0.
     */
    private int[] menuVelocities; // 子菜单列表移动速度
    /**
     * Eleven images: digits 0 to 9 plus index 10, which the status page draws between the current
     * and the maximum value.
     */
    private Image[] hpDigits;
    private Image[] mpDigits;
    private Image[] levelDigits;
    /**
     * Row 0 is the set drawn by the HUD coin counter. drawNumber chooses row type - 1, so type
     * must be 1 or 2.
     */
    private static Image[][] attackDigits;
    /**
     * Two styles of combo digit. Row 0 is drawn while comboTimer is above 45, row 1 after that.
     */
    private static Image[][] comboDigits;
    private static Image comboImage; // 连击文字图片
    private static int comboCount; // 连击数
    private static int comboTimer; // 连击倒计时
    private static String comboText = "0";
    private static boolean comboVisible = false;
    public static int coins = 0; // 金币
    /**
     * Coins waiting to be added. paintHud moves them into coins in chunks so the counter rolls up
     * over several frames.
     */
    public static int pendingCoins = 0;
    public static int spirit = 0; // 魂
    /**
     * Animated icon drawn at both ends of every soul panel.
     */
    private AnimatedSprite soulSprite;
    private Image hpIcon;
    private Image mpIcon;
    private Image[] skillIcons; // 技能图标
    private Image[] buttonIcons; // 按钮图标
    private Image topBar;
    private Image bottomBar;
    private Image portrait;
    private Image systemIcon;
    private Image yesIcon;
    private Image backIcon;
    /**
     * listTop + rowCursor is the index in GameData.activeTasks of the selected task; rowCursor
     * stays within the three visible rows, 0 to 2.
     */
    private int listTop; // 任务列表顶部索引
    private int rowCursor; // 列表选中行
    /**
     * The selected inventory entry is cursorCol + 2 * cursorRow + 2 * cursorPage. Each page step
     * scrolls by one grid row, so the highest value is 1 + 6 + 4 = 11 at column 1, row 3, page 2.
     */
    private int cursorRow; // 道具行索引
    private int cursorCol; // 道具列索引
    private int cursorPage; // 道具页索引
    public Image[] itemIcons;
    private Image questionIcon;
    private Image alertIcon;
    private Image tabArrow;
    private Image selectArrow;
    private Image[] frameTiles;
    private Image scrollThumb;
    private Image[] cornerTiles;
    private Image[] menuLabels;
    private Image[] sysLabels;
    private Image[] levelLabels;
    private Image selectFrame;
    private Image yesLabel;
    private Image backLabel;
    private Image lvupLabel;
    private Image buyLabel;
    private Image[] lvupTexts;
    /**
     * Twenty speed lines, each stored as {x, y, length, speed}.
     */
    private static int[][] starField = new int[20][4]; // 速度线效果状态
    /**
     * Pixel width of the HP fill at full hp. mpBarWidth plays the same role for mp.
     */
    private int hpBarWidth = 82;
    private int mpBarWidth = 79;
    /**
     * Animation built from player.animation for the status page and the combo upgrade preview. It
     * is created on first use and set to null when those views close, so the next open rebuilds
     * it.
     */
    private AnimatedSprite skillSprite;
    /**
     * Tab under the cursor, 0 to 4 (menuLabels has five entries). Pages 0 to 3 are drawn; tab 4
     * closes the menu when activated.
     */
    private int activeTab = 0;
    /**
     * Cursor on the system page's three actions, 0 to 2, wrapping in both directions.
     */
    private int actionIndex = 0;
    /**
     * One row {itemIndex, count} for each item whose count is above 0. It is built on demand and
     * set to null when the menu finishes closing, so the next open reflects new counts.
     */
    private int[][] ownedItems; // 持有物品列表
    
    /**
     * Loads every image, then puts the tabs at -38 and the pages at -170. This is the same
     * collapsed state update() restores after a close, so the first open animates just like later
     * ones.
     */
    public GameScreen(Hero player)
    {
        tabOffsets = new int[5];
        scrollY = 0;
        menuOffsets = new int[5];
        menuVelocities = new int[5];
        this.player = player;
        loadNumberImages();
        loadUiImages();
        for (int i = 0; i < tabOffsets.length; i++)
        {
            tabOffsets[i] = -38;
        }
        for (int i = 0; i < menuOffsets.length; i++)
        {
            menuOffsets[i] = -170;
        }
    }
    
    /**
     * Loads the UI images once per GameScreen. itemIcons is indexed by item number, and frameTiles
     * and cornerTiles supply the borders used by paintFrame, paintWindow and paintPanel.
     */
    private void loadUiImages()
    {
        hpIcon = ImageLoader.load("/ui/hp.png");
        mpIcon = ImageLoader.load("/ui/mp.png");
        topBar = ImageLoader.load("/ui/ui_1.png");
        bottomBar = ImageLoader.load("/ui/ui_2.png");
        skillIcons = ImageLoader.loadSheet("/ui/skill.png", 1, 2, 2);
        buttonIcons = ImageLoader.loadSheet("/ui/anjian.png", 1, 4, 4);
        portrait = ImageLoader.load("/image/touxiang.png");
        questionIcon = ImageLoader.load("/image/wenhao.png");
        alertIcon = ImageLoader.load("/image/tanhao.png");
        ImageLoader.load("/ui/shop.png");
        systemIcon = ImageLoader.load("/ui/system.png");
        yesIcon = ImageLoader.load("/ui/yes.png");
        backIcon = ImageLoader.load("/ui/back.png");
        tabArrow = ImageLoader.load("/ui/biao1.png");
        selectArrow = ImageLoader.load("/ui/biao2.png");
        selectFrame = ImageLoader.load("/ui/xuank.png");
        yesLabel = ImageLoader.load("/wenzi/yes.png");
        backLabel = ImageLoader.load("/wenzi/back.png");
        lvupLabel = ImageLoader.load("/wenzi/lvup.png");
        buyLabel = ImageLoader.load("/wenzi/buy.png");
        lvupTexts = new Image[2];
        frameTiles = new Image[10];
        cornerTiles = new Image[4];
        menuLabels = new Image[5];
        sysLabels = new Image[3];
        levelLabels = new Image[2];
        itemIcons = new Image[12];
        lvupTexts[0] = ImageLoader.load("/wenzi/lvup_0.png");
        lvupTexts[1] = ImageLoader.load("/wenzi/lvup_1.png");
        soulSprite = new AnimatedSprite("/spritex/hun.sprite", "/spritex/hun.png");
        // Item icons come from consecutively numbered files, so itemIcons[i] matches item index i
        // in GameData.itemCounts and ownedItems.
        for (int i = 0; i < itemIcons.length; i++)
        {
            itemIcons[i] = ImageLoader.load(new StringBuffer("/item/item_").append(i).append(".png").toString());
        }
        for (int i = 0; i < frameTiles.length; i++)
        {
            frameTiles[i] = ImageLoader.load(new StringBuffer("/ui/k").append(i).append(".png").toString());
        }
        for (int i = 0; i < cornerTiles.length; i++)
        {
            cornerTiles[i] = ImageLoader.load(new StringBuffer("/ui/f").append(i).append(".png").toString());
        }
        for (int i = 0; i < menuLabels.length; i++)
        {
            menuLabels[i] = ImageLoader.load(new StringBuffer("/ui/wenzi_").append(i).append(".png").toString());
        }
        for (int i = 0; i < sysLabels.length; i++)
        {
            sysLabels[i] = ImageLoader.load(new StringBuffer("/wenzi/sys_").append(i).append(".png").toString());
        }
        for (int i = 0; i < levelLabels.length; i++)
        {
            levelLabels[i] = ImageLoader.load(new StringBuffer("/wenzi/lv").append(i).append(".png").toString());
        }
        scrollThumb = ImageLoader.load("/ui/list.png");
    }
    
    /**
     * Fills the instance and static digit tables. Because attackDigits and comboDigits are static,
     * each new GameScreen reloads them, and releaseImages clears them.
     */
    private void loadNumberImages()
    {
        hpDigits = new Image[11];
        mpDigits = new Image[11];
        levelDigits = new Image[10];
        attackDigits = new Image[2][10];
        comboDigits = new Image[2][10];
        for (int i = 0; i < attackDigits[0].length; i++)
        {
            attackDigits[0][i] = ImageLoader.load(new StringBuffer("/numbers/attputong_").append(i).append(".png").toString());
            attackDigits[1][i] = ImageLoader.load(new StringBuffer("/numbers/attbaoji_").append(i).append(".png").toString());
        }
        for (int i = 0; i < hpDigits.length; i++)
        {
            hpDigits[i] = ImageLoader.load(new StringBuffer("/numbers/hpNum_").append(i).append(".png").toString());
            mpDigits[i] = ImageLoader.load(new StringBuffer("/numbers/mpNum_").append(i).append(".png").toString());
        }
        for (int i = 0; i < levelDigits.length; i++)
        {
            levelDigits[i] = ImageLoader.load(new StringBuffer("/numbers/lvNum_").append(i).append(".png").toString());
        }
        // The two combo digit sheets are cut into ten frames each, then reordered below.
        comboDigits[0] = ImageLoader.loadSheet("/numbers/lianji1.png", 1, 10, 10);
        comboDigits[1] = ImageLoader.loadSheet("/numbers/lianji2.png", 1, 10, 10);
        comboImage = ImageLoader.load("/numbers/lianji3.png");
        // Rotates each combo array right by one so index d holds sheet frame d - 1 and index 0
        // holds frame 9. drawComboDigits indexes by digit value, so digit 3 draws frame 2 and
        // digit 0 draws frame 9. The loop bound takes the length from attackDigits[0], which is
        // also 10.
        Image temp0 = comboDigits[0][9];
        Image temp1 = comboDigits[1][9];
        for (int i = attackDigits[0].length - 1; i > 0; i--)
        {
            comboDigits[0][i] = comboDigits[0][i - 1];
            comboDigits[1][i] = comboDigits[1][i - 1];
        }
        comboDigits[0][0] = temp0;
        comboDigits[1][0] = temp1;
    }
    
    /**
     * Draws the HUD once per frame. It also advances the speed lines, the combo countdown and the
     * pending-coin transfer, so it must be called exactly once per game tick for those to run at
     * their intended speed.
     */
    public final void paintHud(Graphics g)
    {
        // During a sweep, drawing is clipped to the 80-pixel band starting at y = 120. The full
        // clip is restored before any other HUD element is drawn.
        if (ScreenShake.sweeping)
        {
            g.setClip(0, 120, Screen.width, 80);
            g.setColor(1448224);
            g.fillRect(0, 0, Screen.width, Screen.height);
            if (ScreenShake.sweeping)
            {
                // 黑底上绘制移动的速度线
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.setColor(8113402);
                // Each line moves right by its own speed every frame. Once past the right edge it
                // gets a new random length, y and speed and restarts at x = -length, so it slides
                // in from the left again.
                for (int index = 0; index < starField.length; index++)
                {
                    g.drawLine(starField[index][0], starField[index][1], starField[index][0] + starField[index][2], starField[index][1]);
                    if (starField[index][0] > Screen.width)
                    {
                        starField[index][2] = FrameClock.randomRange(20, 100);
                        starField[index][0] = -starField[index][2];
                        starField[index][1] = FrameClock.randomRange(5, Screen.height - 5);
                        starField[index][3] = FrameClock.randomRange(20, 30);
                    }
                    starField[index][0] += starField[index][3];
                }
            }
            // Anchor 20 is TOP|LEFT. The portrait moves with the shake offset plus the sweep
            // speed.
            g.drawImage(portrait, ScreenShake.offsetX + ScreenShake.sweepSpeed, 120, 20);
            g.setClip(0, 0, Screen.width, Screen.height);
        }
        int comboX = Screen.width;
        int comboY = Screen.centerY - 50;
        // The countdown drops by 2 per frame from 50, so the counter stays up for 25 frames. The
        // first two frames (48, 46) use the first digit style, and the rest use the second. The
        // frame after it reaches 0, count, text and visibility all reset.
        if (comboVisible)
        {
            if (comboTimer > 0)
            {
                comboTimer -= 2;
                // Anchor 40 is BOTTOM|RIGHT, so the combo label ends at the right screen edge; the
                // digits end 85 pixels further left.
                g.drawImage(comboImage, comboX, comboY, 40);
                if (comboTimer > 45)
                {
                    drawComboDigits(comboDigits[0], g, comboX - 85, comboY - 15);
                }
                else
                {
                    drawComboDigits(comboDigits[1], g, comboX - 85, comboY - 10);
                }
            }
            else
            {
                comboCount = 0;
                comboText = "0";
                comboVisible = false;
            }
        }
        g.drawImage(topBar, 0, 19, 20);
        // Moves pending coins in shrinking chunks: 50 while above 100, 10 while above 20, then 1.
        // For example, 130 pending takes one step to 80, six steps to 20, then 20 single steps: 27
        // frames in all.
        if (pendingCoins > 100)
        {
            pendingCoins -= 50;
            coins += 50;
        }
        else if (pendingCoins > 20)
        {
            pendingCoins -= 10;
            coins += 10;
        }
        else if (pendingCoins > 0)
        {
            pendingCoins--;
            coins++;
        }
        // Builds the coin text zero-padded to six digits, so 345 becomes "000345". Values with six
        // or more digits get no padding.
        String text = "";
        if (text.length() < 10)
        {
            String s = "";
            for (int index = 0; index < 6 - String.valueOf(coins).length(); index++)
            {
                s = new StringBuffer(String.valueOf(s)).append(0).toString();
            }
            text = new StringBuffer(String.valueOf(text)).append(s).append(text).append(coins).toString();
        }
        for (int index = 0; index < text.length(); index++)
        {
            // Each character is parsed back to a digit and drawn TOP|HCENTER from row 0 of
            // attackDigits, 11 pixels apart starting at x = 25.
            g.drawImage(attackDigits[0][Integer.parseInt(text.substring(index, index + 1))], 0 + index * 11 + 25, 14, 17);
        }
        // The clip width reveals the share of the HP icon matching displayHp / maxHp, truncated.
        // For example, displayHp 50 of maxHp 100 shows 50 * 82 / 100 = 41 pixels.
        g.setClip(46, 37, player.displayHp * hpBarWidth / player.maxHp, 10);
        g.drawImage(hpIcon, 46, 37, 20);
        // The full-screen clip is restored between the two bars so the MP clip is not intersected
        // with the HP clip.
        g.setClip(0, 0, Screen.width, Screen.height);
        // Same reveal for MP: mp 30 of maxMp 60 shows 30 * 79 / 60 = 39 pixels.
        g.setClip(50, 54, player.mp * mpBarWidth / player.maxMp, 11);
        g.drawImage(mpIcon, 50, 54, 20);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.drawImage(bottomBar, 0, Screen.height, 36);
        // Quick slots for items 0 and 2, with their live counts drawn right-aligned beside each
        // icon.
        g.drawImage(itemIcons[0], 61, 294, 3);
        g.drawImage(itemIcons[2], 91, 295, 3);
        drawNumberLeft(g, 74, 297, GameData.itemCounts[0][0], hpDigits);
        drawNumberLeft(g, 104, 297, GameData.itemCounts[2][0], mpDigits);
        g.drawImage(skillIcons[0], 137, 283, 20);
        g.drawImage(skillIcons[1], 167, 283, 20);
        g.drawImage(buttonIcons[0], 65, 308, 20);
        g.drawImage(buttonIcons[1], 95, 308, 20);
        g.drawImage(buttonIcons[2], 135, 308, 20);
        g.drawImage(buttonIcons[3], 165, 308, 20);
        g.drawImage(systemIcon, Screen.width, Screen.height, 40);
        // The flag is true while the pause menu is shown; update() clears it once the panel has
        // fully slid out. The yes and back icons then cover the bottom corners.
        if (unnamed.GameCanvas.dialogOpen)
        {
            g.drawImage(yesIcon, 0, Screen.height, 36);
            g.drawImage(backIcon, Screen.width, Screen.height, 40);
        }
        g.setFont(GameData.font);
        // Shows the last entry of activeTasks as its title followed by fields 3 and 2 separated by
        // a slash, bottom-left aligned at y = 120.
        if (GameData.questFlag && !unnamed.GameCanvas.dialogOpen)
        {
            String str = new StringBuffer().append(GameData.taskTitles[GameData.activeTasks[GameData.activeTasks.length - 1][0]]).append(GameData.activeTasks[GameData.activeTasks.length - 1][3]).append("/").append(GameData.activeTasks[GameData.activeTasks.length - 1][2]).toString();
            // This string is built only to size the backing box. Three characters are added to the
            // title, and every character is assumed to be fontHeight pixels wide.
            String text0 = new StringBuffer(String.valueOf(GameData.taskTitles[GameData.activeTasks[GameData.activeTasks.length - 1][0]])).append("111").toString();
            g.setColor(10526880);
            // The lighter rectangle is one pixel larger on each side than the darker one drawn
            // over it, which leaves a one-pixel border.
            g.fillRect(0, 120 - GameData.fontHeight - 1, GameData.fontHeight * text0.length() + 2, GameData.fontHeight + 2);
            g.setColor(1969483);
            g.fillRect(0, 120 - GameData.fontHeight, GameData.fontHeight * text0.length(), GameData.fontHeight);
            g.setColor(2731786);
            g.drawString(str, 0, 120, 36);
        }
    }
    
    /**
     * Closes black curtains from the top and bottom, each curtainHeight tall, and reopens them
     * once player.gameOver is set. It returns at once unless the hero is dying.
     */
    public final void paintDeathScreen(Graphics graphics)
    {
        if (!player.dying)
        {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, player.curtainHeight);
        graphics.fillRect(0, Screen.height - player.curtainHeight, Screen.width, player.curtainHeight);
        if (!player.gameOver)
        {
            // The curtains grow by 10 per frame until each covers half the screen; on a 320-pixel
            // screen that takes 16 frames. The prompt appears only after that.
            if (player.curtainHeight < Screen.height / 2)
            {
                player.curtainHeight += 10;
                return;
            }
            graphics.setColor(-1);
            // Two centered prompt lines, the second placed one base-font line lower, with the two
            // soft-key labels in the bottom corners.
            graphics.drawString("\u60a8\u5df2\u9635\u4ea1,\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", Screen.centerX, Screen.centerY - 20, Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString("\u53d6\u6d88\u5c06\u8fd4\u56de\u4e3b\u83dc\u5355!", Screen.centerX, Screen.centerY - 20 + MessageBox.baseFont.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString("\u590d\u6d3b", 0, Screen.height, 36);
            graphics.drawString("\u53d6\u6d88", Screen.width, Screen.height, 40);
            return;
        }
        // With gameOver set, the curtains shrink by 10 per frame. resetView runs only on the frame
        // they reach 0 or below.
        if (player.curtainHeight > 0)
        {
            player.curtainHeight -= 10;
            return;
        }
        player.resetView();
    }
    
    /**
     * Starts or stops the sweep. On start, the lines are scattered across the whole screen width
     * so the effect is full at once instead of every line entering from the left edge.
     */
    public static void setStarfieldActive(boolean shaking)
    {
        ScreenShake.sweeping = shaking;
        if (shaking)
        {
            for (int index = 0; index < starField.length; index++)
            {
                starField[index][0] = FrameClock.randomRange(-20, Screen.width - 20);
                starField[index][1] = FrameClock.randomRange(5, Screen.height - 5);
                starField[index][2] = FrameClock.randomRange(20, 100);
                starField[index][3] = FrameClock.randomRange(20, 30);
            }
            return;
        }
    }
    
    /**
     * Draws a non-negative value centered on x, digits 12 pixels apart and anchored TOP|HCENTER.
     * For 345, left is (3 - 1) * 12 / 2 = 12, so the digits land at x - 12, x and x + 12. Negative
     * values are drawn as 0.
     */
    public static void drawNumber(Graphics g, int x, int minY, int value, int type)
    {
        if (value < 0)
        {
            value = 0;
        }
        String s = new StringBuffer(String.valueOf(value)).toString();
        int left = (s.length() - 1) * 12 / 2;
        for (int right = 0; right < s.length(); right++)
        {
            g.drawImage(attackDigits[type - 1][Integer.parseInt(s.substring(right, right + 1))], x + right * 12 - left, minY, 17);
        }
    }
    
    /**
     * Right-aligns comboText so its last digit ends at x, and each earlier digit sits one
     * digit-width further left. For "27" with width w, '7' is at x and '2' at x - w. Digits are
     * found by subtracting 48, the code of '0'.
     */
    private static void drawComboDigits(Image[] digits, Graphics g, int x, int minY)
    {
        if (comboCount < 999)
        {
            for (int index = comboText.length() - 1; index >= 0; index--)
            {
                g.drawImage(digits[comboText.charAt(index) - 48], x - (comboText.length() - 1 - index) * digits[0].getWidth(), minY, 40);
            }
            return;
        }
        // From 999 upward the counter shows three nines instead of the real count.
        g.drawImage(digits[9], x, minY, 40);
        g.drawImage(digits[9], x - digits[0].getWidth(), minY, 40);
        g.drawImage(digits[9], x - (digits[0].getWidth() << 1), minY, 40);
    }
    
    /**
     * Each hit raises the count and restarts the 50-tick countdown. The counter is shown only from
     * the second hit on.
     */
    public static void addCombo()
    {
        comboText = String.valueOf(++comboCount);
        comboTimer = 50;
        if (comboCount > 1)
        {
            comboVisible = true;
        }
    }
    
    public static void addPendingCoins(int amount)
    {
        pendingCoins += 20;
    }
    
    public static void spendCoins(int amount)
    {
        coins -= 300;
        if (coins < 0)
        {
            coins = 0;
        }
    }
    
    public static void resetCoins(int amount)
    {
        coins = 0;
    }
    
    /**
     * Adds a signed amount and clamps the total at 0.
     */
    public static void addSpirit(int amount)
    {
        spirit += amount;
        if (spirit < 0)
        {
            spirit = 0;
        }
    }
    
    public static void resetSpirit(int amount)
    {
        spirit = 0;
    }
    
    /**
     * Clears the static digit images. drawNumber, drawComboDigits and paintHud need them, so a new
     * GameScreen must load them again before any of those run.
     */
    public static void releaseImages()
    {
        attackDigits = null;
        comboImage = null;
        comboDigits = null;
    }
    
    /**
     * Draws all four content pages every frame, each at its own menuOffsets value. Hidden pages
     * sit at -170 and fall outside the 156 x 169 clip, so only pages sliding in or out are
     * visible. The tab column and confirmation dialog are drawn on top afterwards.
     */
    public final void paintSkillPanel(Graphics graphics)
    {
        int pageX = panelX;
        graphics.setClip(pageX + 52, 69, 156, 169);
        for (int pageIndex = 0; pageIndex < 4; pageIndex++)
        {
            switch (pageIndex)
            {
            // Status page: an animated hero preview, current/maximum HP and MP, and attackPower
            // and comboCount as two-digit numbers.
            case 0:
                if (skillSprite == null)
                {
                    skillSprite = new AnimatedSprite(player.animation);
                    skillSprite.setFrame(0);
                }
                paintFrame(graphics, pageX, 34 + menuOffsets[0]);
                paintPanel(pageX + 60, 34 + menuOffsets[0] + 66, 46, 52, graphics);
                paintPanel(pageX + 60, 34 + menuOffsets[0] + 119, 140, 59, graphics);
                paintSmallPanel(pageX + 108, 34 + menuOffsets[0] + 80, 93, graphics);
                paintSmallPanel(pageX + 108, 34 + menuOffsets[0] + 105, 93, graphics);
                paintSmallPanel(pageX + 117, 34 + menuOffsets[0] + 178, 82, graphics);
                paintSoulPanel(pageX + 117, 34 + menuOffsets[0] + 178, graphics);
                // Current value right-aligned to end at 153, separator image at 153, maximum
                // left-aligned from 159.
                drawNumberLeft(graphics, pageX + 153, 34 + menuOffsets[0] + 82, player.hp, hpDigits);
                graphics.drawImage(hpDigits[10], pageX + 153, 34 + menuOffsets[0] + 82, 20);
                drawNumberRight(graphics, pageX + 159, 34 + menuOffsets[0] + 82, player.maxHp, hpDigits);
                drawNumberLeft(graphics, pageX + 153, 34 + menuOffsets[0] + 107, player.mp, mpDigits);
                graphics.drawImage(mpDigits[10], pageX + 153, 34 + menuOffsets[0] + 107, 20);
                drawNumberRight(graphics, pageX + 159, 34 + menuOffsets[0] + 107, player.maxMp, mpDigits);
                graphics.drawImage(levelLabels[0], pageX + 65, 34 + menuOffsets[0] + 135, 6);
                graphics.drawImage(levelLabels[1], pageX + 65, 34 + menuOffsets[0] + 158, 6);
                drawPaddedNumber(graphics, pageX + 166, 34 + menuOffsets[0] + 127, player.attackPower, levelDigits);
                drawPaddedNumber(graphics, pageX + 166, 34 + menuOffsets[0] + 151, player.comboCount, levelDigits);
                skillSprite.draw(graphics, pageX + 60 + 22, 34 + menuOffsets[0] + 66 + 45);
                skillSprite.nextFrame();
                continue;
            // Inventory page: a grid of four rows by two columns, a scroll track whose thumb moves
            // 20 pixels per row or page step, and a description box.
            case 1:
                paintFrame(graphics, pageX, 34 + menuOffsets[1]);
                for (int rowIndex = 0; rowIndex < 4; rowIndex++)
                {
                    paintPanel(pageX + 61, 34 + menuOffsets[1] + 67 + rowIndex * 28, 24, 24, graphics);
                    paintPanel(pageX + 89, 34 + menuOffsets[1] + 67 + rowIndex * 28, 24, 24, graphics);
                }
                paintPanel(pageX + 117, 34 + menuOffsets[1] + 67, 6, 108, graphics);
                graphics.drawImage(scrollThumb, pageX + 118, 34 + menuOffsets[1] + 68 + (cursorRow + cursorPage) * 20, 20);
                paintPanel(pageX + 127, 34 + menuOffsets[1] + 67, 73, 108, graphics);
                if (itemSelected && activeTab == 1)
                {
                    graphics.setClip(pageX + 127, 34 + menuOffsets[1] + 67, 73, 108);
                    // The description scrolls only when it fills six or more rows, one pixel every
                    // other tick. It wraps to -usedRows * charWidth once it passes usedRows *
                    // charWidth + charWidth; for example, 8 rows at 12 pixels wrap after 108 back
                    // to -96.
                    if (TextPager.instance.usedRows >= 6)
                    {
                        if (FrameClock.ticks % 2 == 0)
                        {
                            scrollOffset++;
                            if (scrollOffset > TextPager.instance.usedRows * TextPager.instance.charWidth + TextPager.instance.charWidth)
                            {
                                scrollOffset = -TextPager.instance.usedRows * TextPager.instance.charWidth;
                            }
                        }
                    }
                    else
                    {
                        scrollOffset = 0;
                    }
                    // The text is drawn inside the description box's own clip, which is then
                    // widened back to a page-sized clip for the rest of the page.
                    TextPager.instance.drawAt(graphics, pageX + 130, 34 + menuOffsets[1] + 68 - scrollOffset);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setClip(pageX + 52, 34 + menuOffsets[1] + 35, 156, 169);
                }
                paintSmallPanel(pageX + 117, 34 + menuOffsets[1] + 178, 82, graphics);
                paintSoulPanel(pageX + 117, 34 + menuOffsets[1] + 178, graphics);
                if (itemSelected)
                {
                    // The frame is drawn at the on-screen cursor cell; cursorPage does not move
                    // it, because paging scrolls the item rows instead.
                    graphics.drawImage(selectFrame, pageX + 61 + cursorCol * 28, 34 + menuOffsets[1] + 67 + cursorRow * 28, 20);
                }
                for (int row2 = 0; row2 < 4 && ownedItems != null; row2++)
                {
                    // Since + binds tighter than <<, this reads (row2 + cursorPage) * 2 for the
                    // left column and that plus 1 for the right column. Row 1 on page 2 shows
                    // entries 6 and 7. Counts come live from GameData, not from the ownedItems
                    // snapshot.
                    if (row2 + cursorPage << 1 < ownedItems.length)
                    {
                        graphics.drawImage(itemIcons[ownedItems[row2 + cursorPage << 1][0]], pageX + 73, 34 + menuOffsets[1] + 79 + row2 * 28, 3);
                        drawNumberLeft(graphics, pageX + 87, 34 + menuOffsets[1] + 82 + row2 * 28, GameData.itemCounts[ownedItems[row2 + cursorPage << 1][0]][0], hpDigits);
                    }
                    if ((row2 + cursorPage << 1) + 1 < ownedItems.length)
                    {
                        graphics.drawImage(itemIcons[ownedItems[(row2 + cursorPage << 1) + 1][0]], pageX + 101, 34 + menuOffsets[1] + 79 + row2 * 28, 3);
                        drawNumberLeft(graphics, pageX + 114, 34 + menuOffsets[1] + 82 + row2 * 28, GameData.itemCounts[ownedItems[(row2 + cursorPage << 1) + 1][0]][0], hpDigits);
                    }
                }
                continue;
            // Task page: three rows starting at listTop, a highlight bar on rowCursor, a
            // description box and a scroll track.
            case 2:
                paintFrame(graphics, pageX, 34 + menuOffsets[2]);
                for (int boxIndex = 0; boxIndex < 3; boxIndex++)
                {
                    paintPanel(pageX + 60, 34 + menuOffsets[2] + 64 + boxIndex * 24, 133, 23, graphics);
                }
                if (itemSelected)
                {
                    graphics.setColor(3510428);
                    graphics.fillRect(pageX + 63, 34 + menuOffsets[2] + 68 + rowCursor * 23, 126, 16);
                }
                for (int boxIndex = 0; boxIndex < 3; boxIndex++)
                {
                    if (boxIndex < GameData.activeTasks.length)
                    {
                        // Task status in field 1 picks the icon: 0 draws the question icon, 1
                        // draws the alert icon in red text. A title index of 0 in field 0 also
                        // forces red.
                        if (GameData.activeTasks[boxIndex + listTop][1] == 0)
                        {
                            graphics.setColor(-1);
                            graphics.drawImage(questionIcon, pageX + 185, 34 + menuOffsets[2] + 77 + boxIndex * 23, 3);
                        }
                        else if (GameData.activeTasks[boxIndex + listTop][1] == 1)
                        {
                            graphics.setColor(16711680);
                            graphics.drawImage(alertIcon, pageX + 185, 34 + menuOffsets[2] + 77 + boxIndex * 23, 3);
                        }
                        if (GameData.activeTasks[boxIndex + listTop][0] == 0)
                        {
                            graphics.setColor(16711680);
                        }
                        graphics.setFont(Screen.font);
                        graphics.drawString(GameData.taskTitles[GameData.activeTasks[boxIndex + listTop][0]], pageX + 63, 34 + menuOffsets[2] + 89 + boxIndex * 23, 36);
                    }
                }
                paintPanel(pageX + 60, 34 + menuOffsets[2] + 136, 140, 42, graphics);
                if (itemSelected && activeTab == 2)
                {
                    // This box is shorter, so scrolling starts at two rows, using the same wrap
                    // rule as the inventory page.
                    if (TextPager.instance.usedRows >= 2)
                    {
                        if (FrameClock.ticks % 2 == 0)
                        {
                            scrollOffset++;
                            if (scrollOffset > TextPager.instance.usedRows * TextPager.instance.charWidth + TextPager.instance.charWidth)
                            {
                                scrollOffset = -TextPager.instance.usedRows * TextPager.instance.charWidth;
                            }
                        }
                    }
                    else
                    {
                        scrollOffset = 0;
                    }
                    graphics.setClip(pageX + 60, 34 + menuOffsets[2] + 136, 140, 42);
                    TextPager.instance.drawAt(graphics, pageX + 58, 34 + menuOffsets[2] + 135 - scrollOffset);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setClip(pageX + 52, 34 + menuOffsets[2] + 35, 156, 169);
                }
                paintSmallPanel(pageX + 117, 34 + menuOffsets[2] + 178, 82, graphics);
                paintSoulPanel(pageX + 117, 34 + menuOffsets[2] + 178, graphics);
                paintPanel(pageX + 195, 34 + menuOffsets[2] + 66, 6, 68, graphics);
                // The track is 68 pixels long and split evenly across the tasks, using integer
                // division. With 4 tasks each step is 17 pixels, so selected task 2 puts the thumb
                // 34 pixels down.
                int thumbOffset = 68 / GameData.activeTasks.length * (rowCursor + listTop);
                graphics.drawImage(scrollThumb, pageX + 196, 34 + menuOffsets[2] + 67 + thumbOffset, 20);
                continue;
            // System page: three buttons labelled by sysLabels 0 to 2, with an arrow beside
            // actionIndex once focus is inside the page.
            default:
                paintFrame(graphics, pageX, 34 + menuOffsets[3]);
                for (int btnIndex = 0; btnIndex < 3; btnIndex++)
                {
                    paintPanel(pageX + 73, 34 + menuOffsets[3] + 75 + btnIndex * 30, 114, 19, graphics);
                    graphics.drawImage(sysLabels[btnIndex], pageX + 132, 34 + menuOffsets[3] + 77 + btnIndex * 30, 17);
                }
                if (itemSelected)
                {
                    graphics.drawImage(selectArrow, pageX + 100, 34 + menuOffsets[3] + 84 + actionIndex * 30, 10);
                }
                paintSmallPanel(pageX + 117, 34 + menuOffsets[3] + 178, 82, graphics);
                paintSoulPanel(pageX + 117, 34 + menuOffsets[3] + 178, graphics);
                continue;
            }
        }
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setClip(pageX - 8, 68, 70, 194);
        // Tabs are drawn from last to first so earlier tabs overlap later ones. Tab i sits at i *
        // tabOffsets[i], which puts every tab at the same spot while the offsets are 0 in
        // mid-animation.
        for (int index = menuLabels.length - 1; index >= 0; index--)
        {
            graphics.drawImage(frameTiles[8], pageX, 34 + scrollY + index * tabOffsets[index], 20);
            graphics.drawImage(menuLabels[index], pageX + 25, 34 + scrollY + 16 + index * tabOffsets[index], 17);
        }
        // Anchor 6 is VCENTER|LEFT; the arrow follows the active tab's animated position.
        graphics.drawImage(tabArrow, pageX - 8, 34 + scrollY + 24 + activeTab * tabOffsets[activeTab], 6);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.drawImage(frameTiles[9], pageX, 34, 20);
        // The exit confirmation uses sysLabels[2] as its prompt, the same label as the third
        // system button.
        if (confirmDialogOpen)
        {
            paintConfirmDialog(graphics, 42, 130);
            graphics.drawImage(sysLabels[2], 90, 150, 20);
        }
    }
    
    /**
     * Draws a page background at a given origin: a filled body with darker bands near the top and
     * bottom, tile rows of 6 across and 7 down, and four corner tiles.
     */
    private void paintFrame(Graphics graphics, int baseX, int baseY)
    {
        graphics.setColor(83, 61, 107);
        graphics.fillRect(baseX + 57, baseY + 54, 146, 144);
        graphics.setColor(56, 39, 74);
        graphics.fillRect(baseX + 57, baseY + 55, 146, 6);
        graphics.fillRect(baseX + 57, baseY + 193, 146, 6);
        graphics.setColor(69, 50, 90);
        graphics.fillRect(baseX + 57, baseY + 61, 146, 2);
        graphics.fillRect(baseX + 57, baseY + 191, 146, 2);
        graphics.drawImage(frameTiles[7], baseX + 58, baseY + 35, 20);
        graphics.drawImage(frameTiles[7], baseX + 193, baseY + 35, 20);
        for (int col = 0; col < 6; col++)
        {
            graphics.drawImage(frameTiles[4], baseX + 59 + col * 23, baseY + 51, 20);
            graphics.drawImage(frameTiles[4], baseX + 59 + col * 23, baseY + 199, 20);
        }
        for (int row = 0; row < 7; row++)
        {
            graphics.drawImage(frameTiles[5], baseX + 53, baseY + 57 + row * 20, 20);
            graphics.drawImage(frameTiles[5], baseX + 203, baseY + 57 + row * 20, 20);
        }
        graphics.drawImage(frameTiles[0], baseX + 52, baseY + 50, 20);
        graphics.drawImage(frameTiles[1], baseX + 201, baseY + 50, 20);
        graphics.drawImage(frameTiles[2], baseX + 201, baseY + 197, 20);
        graphics.drawImage(frameTiles[3], baseX + 52, baseY + 197, 20);
    }
    
    /**
     * Same style as paintFrame but sized 204 x 240, with 7 tiles across and 12 down. The upgrade
     * detail pages and the shop use it.
     */
    private void paintWindow(Graphics graphics, int baseX, int baseY)
    {
        graphics.setColor(83, 61, 107);
        graphics.fillRect(baseX + 5, baseY + 5, 194, 230);
        graphics.setColor(56, 39, 74);
        graphics.fillRect(baseX + 5, baseY + 5, 194, 6);
        graphics.fillRect(baseX + 5, baseY + 229, 194, 6);
        graphics.setColor(69, 50, 90);
        graphics.fillRect(baseX + 5, baseY + 11, 194, 2);
        graphics.fillRect(baseX + 5, baseY + 228, 194, 2);
        for (int col = 0; col < 7; col++)
        {
            graphics.drawImage(frameTiles[4], baseX + 7 + col * 27, baseY + 1, 20);
            graphics.drawImage(frameTiles[4], baseX + 7 + col * 27, baseY + 235, 20);
        }
        for (int row = 0; row < 12; row++)
        {
            graphics.drawImage(frameTiles[5], baseX + 1, baseY + 7 + row * 19, 20);
            graphics.drawImage(frameTiles[5], baseX + 199, baseY + 7 + row * 19, 20);
        }
        graphics.drawImage(frameTiles[0], baseX, baseY, 20);
        graphics.drawImage(frameTiles[1], baseX + 197, baseY, 20);
        graphics.drawImage(frameTiles[2], baseX + 197, baseY + 233, 20);
        graphics.drawImage(frameTiles[3], baseX, baseY + 233, 20);
    }
    
    /**
     * Runs the save dialog. Before confirmation it shows a prompt box. After handleSaveKey sets
     * resultVisible, frame 1 writes the save, and frames 2 to 21 show success or failure before
     * both flags and the timer reset.
     */
    public final void paintSaveDialog(Graphics graphics)
    {
        if (!saveDialogOpen)
        {
            return;
        }
        if (resultVisible)
        {
            resultTimer++;
            if (resultTimer == 1)
            {
                saveFailed = true;
                // Fields are written in this order: int 0, mapId, areaId, hero hp, maxHp, mp,
                // maxMp, comboCount, attackPower, coins, spirit, questIndex, questFlag as a
                // boolean, every itemCounts entry, the task count, then four ints per task. Any
                // loader must read them in exactly this order.
                GameSaveStore saveStore = MyMIDlet.saveStore;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream outFile = new DataOutputStream(output);
                try
                {
                    try
                    {
                        outFile.writeInt(0);
                        outFile.writeInt(MapRenderer.mapId);
                        outFile.writeInt(MapRenderer.areaId);
                        // Hero values come from the active world screen rather than the player
                        // field.
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.hp);
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.maxHp);
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.mp);
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.maxMp);
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.comboCount);
                        outFile.writeInt(GameCanvas.gameWorld.activeScreen.hero.attackPower);
                        outFile.writeInt(coins);
                        outFile.writeInt(spirit);
                        outFile.writeInt(GameData.questIndex);
                        outFile.writeBoolean(GameData.questFlag);
                        for (int index = 0; index < GameData.itemCounts.length; index++)
                        {
                            outFile.writeInt(GameData.itemCounts[index][0]);
                        }
                        outFile.writeInt(GameData.activeTasks.length);
                        for (int index = 0; index < GameData.activeTasks.length; index++)
                        {
                            outFile.writeInt(GameData.activeTasks[index][0]);
                            outFile.writeInt(GameData.activeTasks[index][1]);
                            outFile.writeInt(GameData.activeTasks[index][2]);
                            outFile.writeInt(GameData.activeTasks[index][3]);
                        }
                        byte[] bytes = output.toByteArray();
                        // Overwrites record 1 of the store. Any exception during writing or
                        // storing is caught and leaves saveFailed true.
                        saveStore.store.setRecord(1, bytes, 0, bytes.length);
                        saveFailed = false;
                        System.out.println("***游戏中数据存储完成**************");
                    }
                    catch (Exception error)
                    {
                        System.out.println("游戏数据存储出错**************");
                    }
                }
                finally
                {
                    // The stream is closed whatever happened, and close errors are ignored because
                    // the bytes are already stored or the save has failed.
                    try
                    {
                        outFile.close();
                        output.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
                // The record write alone is not enough: the script's saveProgress must also return
                // true, or failure is reported.
                if (!saveFailed)
                {
                    saveFailed = !unnamed.GameCanvas.game.script.saveProgress();
                }
            }
            else if (resultTimer > 20)
            {
                resultVisible = false;
                saveDialogOpen = false;
                resultTimer = 0;
            }
            // Only the string chosen by saveFailed is drawn, centered with BOTTOM|HCENTER
            // anchoring at y = 170.
            paintPanel(68, 150, 100, 20, graphics);
            graphics.setColor(160, 117, 105);
            graphics.drawString(saveFailed ? "\u4fdd\u5b58\u5931\u8d25" : "\u4fdd\u5b58\u6210\u529f", Screen.centerX, 170, 33);
            return;
        }
        paintConfirmDialog(graphics, 42, 130);
        graphics.setColor(160, 117, 105);
        graphics.drawString("\u662f\u5426\u5b58\u6863", Screen.centerX, 170, 33);
    }
    
    /**
     * Runs the upgrade dialog. The list view shows two options. The detail views show costs and
     * preview, and apply the upgrade on frame 1 of the result when the materials were sufficient.
     */
    public final void paintUpgradeDialog(Graphics graphics)
    {
        if (!upgradeDialogOpen)
        {
            return;
        }
        // List view: the highlight bar moves 28 pixels per option, matching the two option panels
        // at y = 106 and 134.
        if (!subMenuOpen)
        {
            graphics.setColor(83, 61, 107);
            graphics.fillRect(47, 95, 146, 95);
            graphics.setColor(56, 39, 74);
            graphics.fillRect(47, 96, 148, 6);
            graphics.fillRect(47, 184, 148, 6);
            graphics.setColor(69, 50, 90);
            graphics.fillRect(47, 102, 148, 2);
            graphics.fillRect(47, 182, 148, 2);
            paintPanel(63, 106, 114, 24, graphics);
            paintPanel(63, 134, 114, 24, graphics);
            graphics.setColor(3510428);
            graphics.fillRect(66, 109 + menuIndex * 28, 108, 18);
            paintPanel(49, 165, 34, 17, graphics);
            paintPanel(157, 165, 34, 17, graphics);
            graphics.drawImage(yesLabel, 54, 167, 20);
            graphics.drawImage(backLabel, 162, 167, 20);
            for (int col = 0; col < 6; col++)
            {
                graphics.drawImage(frameTiles[4], 49 + col * 23, 91, 20);
                graphics.drawImage(frameTiles[4], 49 + col * 23, 190, 20);
            }
            for (int row = 0; row < 5; row++)
            {
                graphics.drawImage(frameTiles[5], 43, 97 + row * 18, 20);
                graphics.drawImage(frameTiles[5], 193, 97 + row * 18, 20);
            }
            graphics.drawImage(frameTiles[0], 42, 90, 20);
            graphics.drawImage(frameTiles[1], 191, 90, 20);
            graphics.drawImage(frameTiles[2], 191, 188, 20);
            graphics.drawImage(frameTiles[3], 42, 188, 20);
            graphics.drawImage(lvupTexts[0], Screen.centerX, 126, 33);
            graphics.drawImage(lvupTexts[1], Screen.centerX, 154, 33);
            return;
        }
        switch (menuIndex)
        {
        // Combo upgrade page. skillSprite must already exist here; handleUpgradeKey creates it
        // when this page opens.
        case 0:
            paintWindow(graphics, 20, 40);
            paintPanel(32, 60, 98, 107, graphics);
            paintPanel(27, 175, 190, 72, graphics);
            skillSprite.draw(graphics, 80, 140);
            skillSprite.nextFrame();
            // The preview level is capped at 8 so that comboTimings stays in range at the maximum
            // comboCount of 9.
            int upgradeLevel;
            if (player.comboCount < 9)
            {
                upgradeLevel = player.comboCount;
            }
            else
            {
                upgradeLevel = 8;
            }
            // When the current animation reaches its last frame, the preview moves to the next
            // entry of comboTimings[level], wrapping to 0, so every move at that level is shown in
            // turn.
            if (skillSprite.getFrame() >= skillSprite.getFrameCount() - 1)
            {
                if (skillIndex < player.comboTimings[upgradeLevel].length - 1)
                {
                    skillIndex++;
                }
                else
                {
                    skillIndex = 0;
                }
                skillSprite.setAnimation(player.comboTimings[upgradeLevel][skillIndex]);
            }
            // Costs come from row comboCount - 1 of upgradeStats: column 0 is coins, column 1
            // spirit, and columns 2 to 6 are counts of items 7 to 11. For comboCount 3 that is row
            // 2.
            if (player.comboCount < 9)
            {
                graphics.setFont(Screen.font);
                graphics.setColor(160, 117, 105);
                graphics.drawString(new StringBuffer("\u5347\u7ea7\u6240\u9700\u7269\u54c1:\u91d1\u5e01x").append(GameData.upgradeStats[player.comboCount - 1][0]).toString(), 32, 180, 20);
                graphics.drawString(new StringBuffer("\u9b42x").append(GameData.upgradeStats[player.comboCount - 1][1]).toString(), 155, 200, 20);
                graphics.drawImage(itemIcons[7], 45, 205, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeStats[player.comboCount - 1][2]).toString(), 60, 205, 20);
                graphics.drawImage(itemIcons[8], 45, 225, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeStats[player.comboCount - 1][3]).toString(), 60, 225, 20);
                graphics.drawImage(itemIcons[9], 105, 205, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeStats[player.comboCount - 1][4]).toString(), 120, 205, 20);
                graphics.drawImage(itemIcons[10], 105, 225, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeStats[player.comboCount - 1][5]).toString(), 120, 225, 20);
                graphics.drawImage(itemIcons[11], 165, 225, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeStats[player.comboCount - 1][6]).toString(), 180, 225, 20);
            }
            else
            {
                graphics.setColor(160, 117, 105);
                graphics.drawString("\u7b49\u7ea7\u5df2\u5347\u6ee1!", Screen.centerX, 200, 17);
            }
            paintPanel(138, 88, levelLabels[1].getWidth() + 4, levelLabels[1].getHeight() + 4, graphics);
            graphics.drawImage(levelLabels[1], 140, 90, 20);
            // The displayed level is the capped preview level plus one, so it reads 09 at the
            // maximum.
            drawPaddedNumber(graphics, 186, 115, upgradeLevel + 1, levelDigits);
            paintSmallPanel(83, 254, 82, graphics);
            paintSoulPanel(83, 254, graphics);
            paintPanel(30, 252, 34, 17, graphics);
            paintPanel(180, 252, 34, 17, graphics);
            graphics.drawImage(lvupLabel, 35, 254, 20);
            graphics.drawImage(backLabel, 185, 254, 20);
            // Result phase. On frame 1 with canAfford, each cost is subtracted and comboCount
            // rises by one. This happens only below 9, so the row index stays 0 to 7.
            if (resultVisible)
            {
                paintPanel(68, 142, 100, GameData.fontHeight, graphics);
                graphics.setColor(160, 117, 105);
                if (canAfford)
                {
                    graphics.drawString("\u5347\u7ea7\u6210\u529f", Screen.centerX, 142 + GameData.fontHeight, 33);
                }
                else
                {
                    graphics.drawString("\u6750\u6599\u4e0d\u8db3", Screen.centerX, 142 + GameData.fontHeight, 33);
                }
                resultTimer++;
                if (resultTimer == 1 && canAfford)
                {
                    if (player.comboCount < 9)
                    {
                        coins -= GameData.upgradeStats[player.comboCount - 1][0];
                        spirit -= GameData.upgradeStats[player.comboCount - 1][1];
                        GameData.itemCounts[7][0] -= GameData.upgradeStats[player.comboCount - 1][2];
                        GameData.itemCounts[8][0] -= GameData.upgradeStats[player.comboCount - 1][3];
                        GameData.itemCounts[9][0] -= GameData.upgradeStats[player.comboCount - 1][4];
                        GameData.itemCounts[10][0] -= GameData.upgradeStats[player.comboCount - 1][5];
                        GameData.itemCounts[11][0] -= GameData.upgradeStats[player.comboCount - 1][6];
                        player.comboCount++;
                    }
                }
                else if (resultTimer > 20)
                {
                    resultVisible = false;
                    canAfford = false;
                    resultTimer = 0;
                }
            }
            return;
        // Attack upgrade page: the same flow, driven by attackPower, upgradeCosts and
        // attackBoostTexts[attackPower - 1], with the maximum also at 9.
        case 1:
            paintWindow(graphics, 20, 40);
            paintPanel(88, 58, levelLabels[0].getWidth() + 4, levelLabels[1].getHeight() + 4, graphics);
            graphics.drawImage(levelLabels[0], 90, 60, 20);
            drawPaddedNumber(graphics, 136, 90, player.attackPower, levelDigits);
            paintPanel(27, 110, 190, GameData.fontHeight + 4, graphics);
            graphics.setColor(160, 117, 105);
            graphics.drawString(GameData.attackBoostTexts[player.attackPower - 1], Screen.centerX, 112, 17);
            paintPanel(27, 140, 190, 102, graphics);
            if (player.attackPower < 9)
            {
                graphics.setColor(160, 117, 105);
                graphics.drawString("\u5347\u7ea7\u6240\u9700\u7269\u54c1:", 32, 142, 20);
                graphics.drawString(new StringBuffer("\u91d1\u5e01x").append(GameData.upgradeCosts[player.attackPower - 1][0]).toString(), 50, 170, 20);
                graphics.drawString(new StringBuffer("\u9b42x").append(GameData.upgradeCosts[player.attackPower - 1][1]).toString(), 135, 170, 20);
                graphics.drawImage(itemIcons[7], 45, 200, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeCosts[player.attackPower - 1][2]).toString(), 60, 200, 20);
                graphics.drawImage(itemIcons[8], 45, 220, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeCosts[player.attackPower - 1][3]).toString(), 60, 220, 20);
                graphics.drawImage(itemIcons[9], 105, 200, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeCosts[player.attackPower - 1][4]).toString(), 120, 200, 20);
                graphics.drawImage(itemIcons[10], 105, 220, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeCosts[player.attackPower - 1][5]).toString(), 120, 220, 20);
                graphics.drawImage(itemIcons[11], 165, 200, 17);
                graphics.drawString(new StringBuffer("x").append(GameData.upgradeCosts[player.attackPower - 1][6]).toString(), 180, 200, 20);
            }
            else
            {
                graphics.setColor(160, 117, 105);
                graphics.drawString("\u7b49\u7ea7\u5df2\u5347\u6ee1!", Screen.centerX, 180, 17);
            }
            paintSmallPanel(83, 250, 82, graphics);
            paintSoulPanel(83, 250, graphics);
            paintPanel(30, 248, 34, 17, graphics);
            paintPanel(180, 248, 34, 17, graphics);
            graphics.drawImage(lvupLabel, 35, 250, 20);
            graphics.drawImage(backLabel, 185, 250, 20);
            if (resultVisible)
            {
                paintPanel(68, 142, 100, GameData.fontHeight, graphics);
                graphics.setColor(160, 117, 105);
                if (canAfford)
                {
                    graphics.drawString("\u5347\u7ea7\u6210\u529f", Screen.centerX, 142 + GameData.fontHeight, 33);
                }
                else
                {
                    graphics.drawString("\u6750\u6599\u4e0d\u8db3", Screen.centerX, 142 + GameData.fontHeight, 33);
                }
                resultTimer++;
                if (resultTimer == 1 && canAfford)
                {
                    if (player.attackPower < 9)
                    {
                        coins -= GameData.upgradeCosts[player.attackPower - 1][0];
                        spirit -= GameData.upgradeCosts[player.attackPower - 1][1];
                        GameData.itemCounts[7][0] -= GameData.upgradeCosts[player.attackPower - 1][2];
                        GameData.itemCounts[8][0] -= GameData.upgradeCosts[player.attackPower - 1][3];
                        GameData.itemCounts[9][0] -= GameData.upgradeCosts[player.attackPower - 1][4];
                        GameData.itemCounts[10][0] -= GameData.upgradeCosts[player.attackPower - 1][5];
                        GameData.itemCounts[11][0] -= GameData.upgradeCosts[player.attackPower - 1][6];
                        player.attackPower++;
                    }
                }
                else if (resultTimer > 20)
                {
                    resultVisible = false;
                    canAfford = false;
                    resultTimer = 0;
                }
            }
            return;
        default:
        }
    }
    
    /**
     * Draws the shop: a 6 x 3 grid of slots, of which slot icons fill row 0 and the first cell of
     * row 1. The description text comes from TextPager. The purchase is applied on frame 1 of the
     * result.
     */
    public final void paintShopDialog(Graphics graphics)
    {
        if (!shopOpen)
        {
            return;
        }
        paintWindow(graphics, 20, 40);
        paintSmallPanel(83, 250, 82, graphics);
        paintSoulPanel(83, 250, graphics);
        for (int row = 0; row < 6; row++)
        {
            paintPanel(29 + row * 28, 56, 24, 24, graphics);
            paintPanel(29 + row * 28, 84, 24, 24, graphics);
            paintPanel(29 + row * 28, 112, 24, 24, graphics);
        }
        graphics.drawImage(selectFrame, 29 + shopCol * 28, 56 + shopRow * 28, 20);
        paintPanel(27, 144, 190, 103, graphics);
        TextPager.instance.drawAt(graphics, 32, 150);
        for (int row = 0; row < 6; row++)
        {
            // Row 0 shows itemCodes 0 to 5. The first cell of row 1 shows the last entry of
            // itemCodes, which is slot 6 under the shopCol + shopRow * 6 index.
            graphics.drawImage(itemIcons[GameData.itemCodes[row]], 41 + row * 28, 68, 3);
        }
        graphics.drawImage(itemIcons[GameData.itemCodes[GameData.itemCodes.length - 1]], 41, 96, 3);
        paintPanel(211, 55, 6, 83, graphics);
        graphics.drawImage(scrollThumb, 212, 56, 20);
        paintPanel(30, 248, 34, 17, graphics);
        paintPanel(180, 248, 34, 17, graphics);
        graphics.drawImage(buyLabel, 35, 250, 20);
        graphics.drawImage(backLabel, 185, 250, 20);
        if (resultVisible)
        {
            paintPanel(68, 142, 100, GameData.fontHeight, graphics);
            graphics.setColor(160, 117, 105);
            // One of three messages is chosen: the first when affordable and the stock is below
            // 99, the second when the stock is exactly 99, and the third otherwise.
            if (canAfford && GameData.itemCounts[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]][0] < 99)
            {
                graphics.drawString("\u8d2d\u4e70\u6210\u529f", Screen.centerX, 142 + GameData.fontHeight, 33);
            }
            else if (GameData.itemCounts[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]][0] == 99)
            {
                graphics.drawString("\u80cc\u5305\u5df2\u6ee1", Screen.centerX, 142 + GameData.fontHeight, 33);
            }
            else
            {
                graphics.drawString("\u91d1\u5e01\u4e0d\u8db3", Screen.centerX, 142 + GameData.fontHeight, 33);
            }
            resultTimer++;
            // The purchase adds one to the stock and subtracts the slot's price. It returns before
            // the close check, which cannot fire on frame 1 anyway.
            if (resultTimer == 1 && canAfford && GameData.itemCounts[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]][0] < 99)
            {
                GameData.itemCounts[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]][0]++;
                coins -= GameData.prices[shopCol + shopRow * 5 + shopRow];
                return;
            }
            if (resultTimer > 20)
            {
                resultVisible = false;
                canAfford = false;
                resultTimer = 0;
            }
        }
    }
    
    /**
     * Draws the shared confirmation box at fixed screen coordinates, y 130 to 197, with the yes
     * and back labels on its bottom buttons.
     */
    private void paintConfirmDialog(Graphics graphics, int baseX, int baseY)
    {
        graphics.setColor(83, 61, 107);
        graphics.fillRect(46, 134, 148, 63);
        graphics.setColor(56, 39, 74);
        graphics.fillRect(46, 135, 148, 6);
        graphics.fillRect(46, 190, 148, 6);
        graphics.setColor(69, 50, 90);
        graphics.fillRect(46, 141, 148, 2);
        graphics.fillRect(46, 188, 148, 2);
        paintPanel(63, 146, 114, 24, graphics);
        paintPanel(49, 171, 34, 17, graphics);
        paintPanel(157, 171, 34, 17, graphics);
        for (int col = 0; col < 6; col++)
        {
            graphics.drawImage(frameTiles[4], 49 + col * 23, 131, 20);
            graphics.drawImage(frameTiles[4], 49 + col * 23, 196, 20);
        }
        for (int row = 0; row < 3; row++)
        {
            graphics.drawImage(frameTiles[5], 43, 137 + row * 20, 20);
            graphics.drawImage(frameTiles[5], 193, 137 + row * 20, 20);
        }
        graphics.drawImage(frameTiles[0], 42, 130, 20);
        graphics.drawImage(frameTiles[1], 191, 130, 20);
        graphics.drawImage(frameTiles[2], 191, 194, 20);
        graphics.drawImage(frameTiles[3], 42, 194, 20);
        graphics.drawImage(yesLabel, 54, 173, 20);
        graphics.drawImage(backLabel, 162, 173, 20);
    }
    
    /**
     * Inset box: a dark fill inside a one-pixel outline, with the four corner images anchored
     * TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT and BOTTOM|LEFT so each stays inside its corner.
     */
    private void paintPanel(int baseX, int baseY, int width, int height, Graphics graphics)
    {
        graphics.setColor(35, 23, 48);
        graphics.fillRect(baseX + 1, baseY + 1, width - 2, height - 2);
        graphics.setColor(69, 50, 90);
        graphics.drawRect(baseX, baseY, width - 1, height - 1);
        graphics.drawImage(cornerTiles[0], baseX, baseY, 20);
        graphics.drawImage(cornerTiles[1], baseX + width, baseY, 24);
        graphics.drawImage(cornerTiles[2], baseX + width, baseY + height, 40);
        graphics.drawImage(cornerTiles[3], baseX, baseY + height, 36);
    }
    
    /**
     * A 13-pixel-high strip with an end-cap tile at each end; the right cap is anchored TOP|RIGHT
     * at baseX + width.
     */
    private void paintSmallPanel(int baseX, int baseY, int width, Graphics graphics)
    {
        graphics.setColor(35, 23, 48);
        graphics.fillRect(baseX + 3, baseY + 1, width - 6, 11);
        graphics.setColor(69, 50, 90);
        graphics.drawRect(baseX + 3, baseY, width - 7, 12);
        graphics.drawImage(frameTiles[6], baseX, baseY + 1, 20);
        graphics.drawImage(frameTiles[6], baseX + width, baseY + 1, 24);
    }
    
    /**
     * Fills a small panel with the soul sprite at both ends and the spirit total right-aligned to
     * end at x0 + 60. Nothing is drawn while soulSprite is null.
     */
    private void paintSoulPanel(int baseX, int baseY, Graphics graphics)
    {
        int x0 = baseX + 5;
        int y0 = baseY + 8;
        if (soulSprite != null)
        {
            soulSprite.draw(graphics, x0, y0);
            soulSprite.draw(graphics, x0 + 71, y0);
            soulSprite.nextFrame();
            drawNumberLeft(graphics, x0 + 60, y0 - 6, spirit, mpDigits);
        }
    }
    
    /**
     * Routes a key to the focused page when itemSelected is set, otherwise to the tab column. Keys
     * -1/50 and -2/56 move the cursor up and down, -3/52 and -4/54 move it left and right, -5, -6
     * and 53 confirm, and -7 backs out.
     */
    public final void handleKey(int keyCode)
    {
        if (itemSelected)
        {
            switch (activeTab)
            {
            case 1:
                switch (keyCode)
                {
                // Leaving the inventory page resets its cursor so the next entry starts at the
                // first item.
                case -7:
                    cursorRow = 0;
                    cursorCol = 0;
                    cursorPage = 0;
                    itemSelected = false;
                    break;
                case -6:
                case -5:
                case 53:
                    return;
                case -4:
                case 54:
                    // Column toggles between 0 and 1 in both directions. After every move the
                    // description is repaginated for the new entry, or the fallback text is shown
                    // when the index is past the end of ownedItems.
                    if (cursorCol < 1)
                    {
                        cursorCol++;
                    }
                    else
                    {
                        cursorCol = 0;
                    }
                    if (cursorCol + (cursorRow << 1) + (cursorPage << 1) < ownedItems.length)
                    {
                        TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[ownedItems[cursorCol + (cursorRow << 1) + (cursorPage << 1)][0]])).append("\u3002").toString(), 65, 300);
                        return;
                    }
                    TextPager.instance.paginate("\u6ca1\u6709\u7269\u54c1", 65, 100);
                    return;
                case -3:
                case 52:
                    if (cursorCol > 0)
                    {
                        cursorCol--;
                    }
                    else
                    {
                        cursorCol = 1;
                    }
                    if (cursorCol + (cursorRow << 1) + (cursorPage << 1) < ownedItems.length)
                    {
                        TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[ownedItems[cursorCol + (cursorRow << 1) + (cursorPage << 1)][0]])).append("\u3002").toString(), 65, 300);
                        return;
                    }
                    TextPager.instance.paginate("\u6ca1\u6709\u7269\u54c1", 65, 100);
                    return;
                case -2:
                case 56:
                    // Down moves the row to 3, then scrolls pages up to 2; at row 3 page 2 it
                    // stays put. Up mirrors this back to row 0 page 0.
                    if (cursorRow < 3)
                    {
                        cursorRow++;
                    }
                    else if (cursorPage < 2)
                    {
                        cursorPage++;
                    }
                    if (cursorCol + (cursorRow << 1) + (cursorPage << 1) < ownedItems.length)
                    {
                        TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[ownedItems[cursorCol + (cursorRow << 1) + (cursorPage << 1)][0]])).append("\u3002").toString(), 65, 300);
                        return;
                    }
                    TextPager.instance.paginate("\u6ca1\u6709\u7269\u54c1", 65, 100);
                    return;
                case -1:
                case 50:
                    if (cursorRow > 0)
                    {
                        cursorRow--;
                    }
                    else if (cursorPage > 0)
                    {
                        cursorPage--;
                    }
                    if (cursorCol + (cursorRow << 1) + (cursorPage << 1) < ownedItems.length)
                    {
                        TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[ownedItems[cursorCol + (cursorRow << 1) + (cursorPage << 1)][0]])).append("\u3002").toString(), 65, 300);
                        return;
                    }
                    TextPager.instance.paginate("\u6ca1\u6709\u7269\u54c1", 65, 100);
                    return;
                default:
                    break;
                }
                return;
            case 2:
                switch (keyCode)
                {
                // Leaving the task page resets its scroll and cursor.
                case -7:
                    scrollOffset = 0;
                    rowCursor = 0;
                    listTop = 0;
                    itemSelected = false;
                    break;
                case -6:
                case -5:
                case 53:
                    return;
                case -4:
                case 54:
                    return;
                case -3:
                case 52:
                    return;
                case -2:
                case 56:
                {
                    // With three or more tasks, down moves the cursor to row 2, then scrolls
                    // listTop to the last full window, then wraps to the top. With 5 tasks the
                    // steps are rows 0, 1, 2, then listTop 1, 2, then 0/0.
                    scrollOffset = 0;
                    if (GameData.activeTasks.length >= 3)
                    {
                        if (rowCursor < 2)
                        {
                            rowCursor++;
                        }
                        else if (listTop < GameData.activeTasks.length - 3)
                        {
                            listTop++;
                        }
                        else
                        {
                            rowCursor = 0;
                            listTop = 0;
                        }
                    }
                    else if (rowCursor < GameData.activeTasks.length - 1)
                    {
                        rowCursor++;
                    }
                    else if (listTop < GameData.activeTasks.length - 3)
                    {
                        listTop++;
                    }
                    else
                    {
                        rowCursor = 0;
                    }
                    // The prefix depends on field 1 equal to 1 versus anything else, and is
                    // dropped when the task's title index is 0.
                    String header;
                    if (GameData.activeTasks[rowCursor + listTop][1] == 1)
                    {
                        header = "\uff08\u5b8c\u6210\uff09";
                    }
                    else
                    {
                        header = "\uff08\u672a\u5b8c\u6210\uff09";
                    }
                    if (GameData.activeTasks[rowCursor + listTop][0] == 0)
                    {
                        header = "";
                    }
                    TextPager.instance.paginate(new StringBuffer(String.valueOf(header)).append(GameData.taskDescriptions[GameData.activeTasks[rowCursor + listTop][0]]).toString(), 135, 40);
                    return;
                }
                case -1:
                case 50:
                {
                    scrollOffset = 0;
                    // Up mirrors down: it moves the cursor, then listTop, then wraps to the last
                    // task, choosing row 2 of the final window when there are three or more tasks.
                    if (rowCursor > 0)
                    {
                        rowCursor--;
                    }
                    else if (listTop > 0)
                    {
                        listTop--;
                    }
                    else if (GameData.activeTasks.length >= 3)
                    {
                        rowCursor = 2;
                        listTop = GameData.activeTasks.length - 3;
                    }
                    else
                    {
                        rowCursor = GameData.activeTasks.length - 1;
                    }
                    String header;
                    if (GameData.activeTasks[rowCursor + listTop][1] == 1)
                    {
                        header = "\uff08\u5b8c\u6210\uff09";
                    }
                    else
                    {
                        header = "\uff08\u672a\u5b8c\u6210\uff09";
                    }
                    if (GameData.activeTasks[rowCursor + listTop][0] == 0)
                    {
                        header = "";
                    }
                    TextPager.instance.paginate(new StringBuffer(String.valueOf(header)).append(GameData.taskDescriptions[GameData.activeTasks[rowCursor + listTop][0]]).toString(), 135, 40);
                    return;
                }
                case 48:
                    return;
                default:
                    break;
                }
                return;
            case 3:
                // In the exit confirmation, confirming saves the scene's dialog flags, switches
                // scene, disposes and clears the game world, and resets GameData, in that order.
                if (confirmDialogOpen)
                {
                    switch (keyCode)
                    {
                    case -7:
                        confirmDialogOpen = false;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        MyMIDlet.saveStore.saveDialog(unnamed.GameCanvas.scene.dialogFlags);
                        GameCanvas.setScene((byte)1);
                        GameCanvas.gameWorld.dispose();
                        GameCanvas.clearGameWorld();
                        GameData.reset();
                        return;
                    default:
                        break;
                    }
                    return;
                }
                switch (keyCode)
                {
                case -7:
                    actionIndex = 0;
                    itemSelected = false;
                    return;
                case -6:
                case -5:
                case 53:
                    // Confirming runs the action under the cursor: actions 0 and 1 switch scene
                    // and action 2 opens the exit confirmation.
                    switch (actionIndex)
                    {
                    case 0:
                        GameCanvas.setScene((byte)6);
                        return;
                    case 1:
                        GameCanvas.setScene((byte)4);
                        return;
                    case 2:
                        confirmDialogOpen = true;
                        break;
                    default:
                        break;
                    }
                    return;
                case -4:
                case 54:
                    return;
                case -3:
                case 52:
                    return;
                case -2:
                case 56:
                    // The action cursor wraps: down from 2 goes to 0 and up from 0 goes to 2.
                    if (actionIndex == 2)
                    {
                        actionIndex = 0;
                        return;
                    }
                    actionIndex++;
                    return;
                case -1:
                case 50:
                    if (actionIndex == 0)
                    {
                        actionIndex = 2;
                        return;
                    }
                    actionIndex--;
                    return;
                default:
                    return;
                }
            default:
                break;
            }
            return;
        }
        // Tab column: -7 starts closing, confirm or right enters the tab's page, and up/down cycle
        // through the five tabs with wraparound.
        switch (keyCode)
        {
            case -7:
                exiting = true;
                break;
            case -6:
            case -5:
            case 53:
                activateSelection();
                break;
            case -4:
            case 54:
                activateSelection();
                break;
            case -2:
            case 56:
                if (activeTab == menuLabels.length - 1)
                {
                    activeTab = 0;
                }
                else
                {
                    activeTab++;
                }
                break;
            case -1:
            case 50:
                if (activeTab == 0)
                {
                    activeTab = menuLabels.length - 1;
                }
                else
                {
                    activeTab--;
                }
                break;
            default:
                break;
        }
        // Runs after every tab-column key; it does nothing once the list exists. This makes the
        // inventory list available before a later key enters tab 1.
        buildOwnedItems();
    }
    
    /**
     * The bottom-left and bottom-right 40 x 30 corners act as the -6 and -7 keys. Unless focus is
     * inside a page, taps on the five 50 x 30 tab zones also select and activate that tab.
     */
    public final void handlePointerPressed(int x, int y)
    {
        if (FrameClock.inRect(x, y, 0, Screen.height - 30, 40, 30))
        {
            handleKey(-6);
        }
        if (FrameClock.inRect(x, y, Screen.width - 40, Screen.height - 30, 40, 30))
        {
            handleKey(-7);
        }
        if (itemSelected)
        {
            return;
        }
        if (FrameClock.inRect(x, y, 10, 80, 50, 30))
        {
            activeTab = 0;
            activateSelection();
        }
        if (FrameClock.inRect(x, y, 10, 115, 50, 30))
        {
            activeTab = 1;
            // The inventory list is built before activation here, because activating tab 1 reads
            // ownedItems.
            buildOwnedItems();
            activateSelection();
        }
        if (FrameClock.inRect(x, y, 10, 155, 50, 30))
        {
            activeTab = 2;
            activateSelection();
        }
        if (FrameClock.inRect(x, y, 10, 190, 50, 30))
        {
            activeTab = 3;
            activateSelection();
        }
        if (FrameClock.inRect(x, y, 10, 230, 50, 30))
        {
            activeTab = 4;
            activateSelection();
        }
    }
    
    /**
     * Pointer input for the shop: the two button zones map to -6 and -7, and slot taps select row
     * 0 columns 0 to 5 or the single row 1 slot and show its description and price.
     */
    public final void handleShopPointer(int x, int y)
    {
        if (resultVisible)
        {
            return;
        }
        if (FrameClock.inRect(x, y, 30, 255, 35, 15))
        {
            handleShopKey(-6);
        }
        if (FrameClock.inRect(x, y, 180, 255, 35, 15))
        {
            handleShopKey(-7);
        }
        for (int col = 0; col < 6; col++)
        {
            if (FrameClock.inRect(x, y, 31 + col * 28, 56, 24, 24))
            {
                shopCol = col;
                shopRow = 0;
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
            }
        }
        if (FrameClock.inRect(x, y, 31, 86, 24, 24))
        {
            shopCol = 0;
            shopRow = 1;
            TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
        }
    }
    
    /**
     * Shop keys. -6 opens the result and records whether coins cover the selected price; the stock
     * limit is checked later in paintShopDialog. -7 closes the shop and resets the cursor. Arrows
     * move within the seven reachable slots.
     */
    public final void handleShopKey(int keyCode)
    {
        if (resultVisible)
        {
            return;
        }
        switch (keyCode)
        {
        case -6:
            resultVisible = true;
            if (coins >= GameData.prices[shopCol + shopRow * 5 + shopRow])
            {
                canAfford = true;
                return;
            }
            canAfford = false;
            return;
        case -7:
            shopRow = 0;
            shopCol = 0;
            shopOpen = false;
            return;
        case -4:
        case 54:
            // Right works only on row 0, so the single row 1 slot cannot move sideways.
            if (shopCol < 5 && shopRow == 0)
            {
                shopCol++;
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
            }
            return;
        case -3:
        case 52:
            if (shopCol > 0)
            {
                shopCol--;
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
            }
            return;
        case -2:
        case 56:
            if (shopRow < 1)
            {
                // Moving down always lands on column 0, the only slot in row 1; moving up keeps
                // column 0.
                shopRow++;
                shopCol = 0;
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
            }
            return;
        case -1:
        case 50:
            if (shopRow > 0)
            {
                shopRow--;
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[GameData.itemCodes[shopCol + shopRow * 5 + shopRow]])).append("\u3002\u4ef7\u683c:").append(GameData.prices[shopCol + shopRow * 5 + shopRow]).append("\u91d1\u5e01").toString(), 180, 240);
            }
            return;
        default:
        }
    }
    
    /**
     * -6 requests the save, which paintSaveDialog performs on its next frame; -7 closes the
     * dialog. Static so that code without a GameScreen instance can drive the dialog.
     */
    public static void handleSaveKey(int keyCode)
    {
        if (resultVisible)
        {
            return;
        }
        switch (keyCode)
        {
        case -6:
            resultVisible = true;
            return;
        case -7:
            saveDialogOpen = false;
            break;
        }
    }
    
    /**
     * The two 35 x 20 zones at y = 170 cover the yes and back buttons of the confirmation box.
     */
    public final void handleSavePointer(int x, int y)
    {
        if (resultVisible)
        {
            return;
        }
        if (FrameClock.inRect(x, y, 50, 170, 35, 20))
        {
            handleSaveKey(-6);
        }
        if (FrameClock.inRect(x, y, 155, 170, 35, 20))
        {
            handleSaveKey(-7);
        }
    }
    
    /**
     * In the detail view, only the two bottom buttons respond. In the list view, tapping an option
     * selects and opens it at once, and the two small buttons act as confirm and back.
     */
    public final void handleUpgradePointer(int x, int y)
    {
        if (resultVisible)
        {
            return;
        }
        if (subMenuOpen)
        {
            if (FrameClock.inRect(x, y, 30, 255, 35, 15))
            {
                handleUpgradeKey(-6);
            }
            if (FrameClock.inRect(x, y, 180, 255, 35, 15))
            {
                handleUpgradeKey(-7);
            }
            return;
        }
        if (FrameClock.inRect(x, y, 65, 110, 110, 15))
        {
            menuIndex = 0;
            handleUpgradeKey(-6);
        }
        if (FrameClock.inRect(x, y, 65, 137, 110, 15))
        {
            menuIndex = 1;
            handleUpgradeKey(-6);
        }
        if (FrameClock.inRect(x, y, 51, 166, 32, 15))
        {
            handleUpgradeKey(-6);
        }
        if (FrameClock.inRect(x, y, 158, 166, 32, 15))
        {
            handleUpgradeKey(-7);
        }
    }
    
    /**
     * In a detail view, -6 checks all seven cost columns against coins, spirit and items 7 to 11,
     * then opens the result; at level 9 or above it does nothing. -7 returns to the list.
     */
    public final void handleUpgradeKey(int keyCode)
    {
        if (resultVisible)
        {
            return;
        }
        if (subMenuOpen)
        {
            switch (menuIndex)
            {
            case 0:
                switch (keyCode)
                {
                case -6:
                    if (player.comboCount < 9)
                    {
                        resultVisible = true;
                        if (coins >= GameData.upgradeStats[player.comboCount - 1][0] && spirit >= GameData.upgradeStats[player.comboCount - 1][1] && GameData.itemCounts[7][0] >= GameData.upgradeStats[player.comboCount - 1][2] && GameData.itemCounts[8][0] >= GameData.upgradeStats[player.comboCount - 1][3] && GameData.itemCounts[9][0] >= GameData.upgradeStats[player.comboCount - 1][4] && GameData.itemCounts[10][0] >= GameData.upgradeStats[player.comboCount - 1][5] && GameData.itemCounts[11][0] >= GameData.upgradeStats[player.comboCount - 1][6])
                        {
                            canAfford = true;
                            return;
                        }
                        canAfford = false;
                        return;
                    }
                    break;
                case -7:
                    // Dropping the preview here makes the next open build a fresh sprite at the
                    // current level.
                    skillSprite = null;
                    subMenuOpen = false;
                    return;
                }
                return;
            case 1:
                switch (keyCode)
                {
                case -6:
                    if (player.attackPower < 9)
                    {
                        resultVisible = true;
                        if (coins >= GameData.upgradeCosts[player.attackPower - 1][0] && spirit >= GameData.upgradeCosts[player.attackPower - 1][1] && GameData.itemCounts[7][0] >= GameData.upgradeCosts[player.attackPower - 1][2] && GameData.itemCounts[8][0] >= GameData.upgradeCosts[player.attackPower - 1][3] && GameData.itemCounts[9][0] >= GameData.upgradeCosts[player.attackPower - 1][4] && GameData.itemCounts[10][0] >= GameData.upgradeCosts[player.attackPower - 1][5] && GameData.itemCounts[11][0] >= GameData.upgradeCosts[player.attackPower - 1][6])
                        {
                            canAfford = true;
                            return;
                        }
                        canAfford = false;
                        return;
                    }
                    break;
                case -7:
                    subMenuOpen = false;
                    return;
                }
                return;
            default:
                return;
            }
        }
        switch (keyCode)
        {
        // Opening the combo page starts the preview at the first entry of the current level's
        // timings; the sprite is created only if none exists.
        case -6:
            subMenuOpen = true;
            if (menuIndex == 0)
            {
                skillIndex = 0;
                if (skillSprite == null)
                {
                    skillSprite = new AnimatedSprite(player.animation);
                    skillSprite.setAnimation(player.comboTimings[player.comboCount - 1][skillIndex]);
                }
            }
            break;
        case -7:
            upgradeDialogOpen = false;
            menuIndex = 0;
            return;
        case -2:
        case 56:
            // The list cursor toggles between 0 and 1 in both directions.
            if (menuIndex < 1)
            {
                menuIndex++;
                return;
            }
            menuIndex = 0;
            break;
        case -1:
        case 50:
            if (menuIndex > 0)
            {
                menuIndex--;
                return;
            }
            menuIndex = 1;
            break;
        default:
            break;
        }
    }
    
    /**
     * Advances the menu animation by one frame. Opening first slides the panel in, then unfolds
     * the tabs and drops in the active page. Closing folds the pages and tabs, then slides the
     * panel out and resets all menu state.
     */
    public final void update()
    {
        if (exiting)
        {
            if (scrollY > 0)
            {
                scrollY -= 5;
            }
            for (int index = 0; index < tabOffsets.length; index++)
            {
                if (tabOffsets[index] > -38)
                {
                    tabOffsets[index] -= 19;
                }
            }
            for (int index = 0; index < menuOffsets.length; index++)
            {
                if (menuOffsets[index] > -170)
                {
                    // Pages accelerate upward. From 0 they reach exactly -170 in four frames: -17,
                    // -51, -102, -170.
                    menuVelocities[index] += 17;
                    menuOffsets[index] -= menuVelocities[index];
                }
            }
            // The panel starts sliding out only after the last tab has folded back to -38, so the
            // tabs never move off screen while unfolded.
            if (tabOffsets[tabOffsets.length - 1] == -38)
            {
                if (panelX > -100)
                {
                    slideSpeed += 4;
                    panelX -= slideSpeed;
                }
                else
                {
                    // Fully closed: the menu flag is cleared, the inventory snapshot is dropped
                    // and the pages reset, so the next open starts from the same state as the
                    // constructor leaves.
                    skillSprite = null;
                    activeTab = 0;
                    unnamed.GameCanvas.dialogOpen = false;
                    slideSpeed = 32;
                    panelX = -100;
                    exiting = false;
                    ownedItems = null;
                    for (int index = 0; index < menuOffsets.length; index++)
                    {
                        menuOffsets[index] = -170;
                        menuVelocities[index] = 0;
                    }
                }
            }
            return;
        }
        // Opening slide with a shrinking step: from -100 at speed 32 the positions are -72, -48,
        // -28, -12, 0, 8, 12, and the next frame snaps to 10. If the step goes negative it becomes
        // 1 so the panel keeps creeping right.
        if (panelX < 10)
        {
            slideSpeed -= 4;
            if (slideSpeed < 0)
            {
                slideSpeed = 1;
            }
            panelX += slideSpeed;
            return;
        }
        // Tabs and pages start animating only once the panel is in place.
        panelX = 10;
        if (scrollY < 35)
        {
            scrollY += 5;
        }
        for (int index = 0; index < tabOffsets.length; index++)
        {
            if (tabOffsets[index] < 38)
            {
                tabOffsets[index] += 19;
            }
        }
        // The active page accelerates down until its offset is no longer below 0; its velocity is
        // then cleared so the next close starts from rest.
        if (menuOffsets[activeTab] < 0)
        {
            menuVelocities[activeTab] += 17;
            menuOffsets[activeTab] += menuVelocities[activeTab];
        }
        else
        {
            menuVelocities[activeTab] = 0;
        }
        // Every page that is not active is pushed back up and clamped at -170, so switching tabs
        // swaps pages with the same acceleration.
        for (int index = 0; index < menuOffsets.length; index++)
        {
            if (activeTab != index)
            {
                if (menuOffsets[index] > -170)
                {
                    menuVelocities[index] += 17;
                    menuOffsets[index] -= menuVelocities[index];
                }
                else
                {
                    menuOffsets[index] = -170;
                    menuVelocities[index] = 0;
                }
            }
        }
    }
    
    /**
     * Acts on the chosen tab: 0 does nothing, 1 and 2 move focus into the page and load the
     * selected entry's description, 3 moves focus into the system page, and 4 starts closing the
     * menu.
     */
    private void activateSelection()
    {
        switch (activeTab)
        {
        case 0:
            return;
        case 1:
            itemSelected = true;
            // Needs ownedItems to be built already; handleKey and handlePointerPressed call
            // buildOwnedItems for this.
            if (cursorCol + (cursorRow << 1) + (cursorPage << 1) < ownedItems.length)
            {
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[ownedItems[cursorCol + (cursorRow << 1) + (cursorPage << 1)][0]])).append("\u3002").toString(), 65, 300);
                return;
            }
            TextPager.instance.paginate("\u6ca1\u6709\u7269\u54c1", 65, 100);
            return;
        case 2:
            itemSelected = true;
            String prefix = "\uff08\u672a\u5b8c\u6210\uff09";
            if (GameData.activeTasks[rowCursor + listTop][1] == 1)
            {
                prefix = "\uff08\u5b8c\u6210\uff09";
            }
            if (GameData.activeTasks[rowCursor + listTop][0] == 0)
            {
                prefix = "";
            }
            TextPager.instance.paginate(new StringBuffer(String.valueOf(prefix)).append(GameData.taskDescriptions[GameData.activeTasks[rowCursor + listTop][0]]).toString(), 135, 40);
            return;
        case 3:
            itemSelected = true;
            return;
        case 4:
            exiting = true;
            break;
        }
    }
    
    /**
     * Right-aligns the value so its last digit ends at x, taking digits from the least significant
     * end and moving 6 pixels left each time. For 305 at x = 74, '5' ends at 74, '0' at 68 and '3'
     * at 62. Negative values are drawn as 0.
     */
    private static void drawNumberLeft(Graphics g, int x, int minY, int value, Image[] numberImages)
    {
        if (value < 0)
        {
            value = 0;
        }
        int scale = 1;
        String s = new StringBuffer(String.valueOf(value)).toString();
        for (int index = s.length(); index > 0; index--)
        {
            g.drawImage(numberImages[value / scale % 10], x, minY, 24);
            scale *= 10;
            x -= 6;
        }
    }
    
    /**
     * Left-aligns the value starting at x, placing digits 6 pixels apart from the most significant
     * end. Negative values are drawn as 0.
     */
    private static void drawNumberRight(Graphics g, int x, int startY, int value, Image[] numberImages)
    {
        if (value < 0)
        {
            value = 0;
        }
        String s = new StringBuffer(String.valueOf(value)).toString();
        for (int index = 0; index < s.length(); index++)
        {
            g.drawImage(numberImages[Integer.parseInt(s.substring(index, index + 1))], x, startY, 20);
            x += 6;
        }
    }
    
    /**
     * Right-aligned like drawNumberLeft, but digits are 18 pixels apart and values below 10 get a
     * leading zero. For 7 at x, '7' ends at x and '0' at x - 18, because the padded string makes
     * the loop run twice and 7 / 10 % 10 is 0.
     */
    private static void drawPaddedNumber(Graphics g, int x, int y, int value, Image[] numberImages)
    {
        if (value < 0)
        {
            value = 0;
        }
        int scale = 1;
        String s = new StringBuffer(String.valueOf(value)).toString();
        if (value < 10)
        {
            s = new StringBuffer("0").append(s).toString();
        }
        for (int index = s.length(); index > 0; index--)
        {
            g.drawImage(numberImages[value / scale % 10], x, y, 24);
            scale *= 10;
            x -= 18;
        }
    }
    
    /**
     * Builds the inventory list in item-index order with two passes: the first counts items with a
     * positive count to size the array, the second fills it. Once built, it is kept until update()
     * clears it after the menu closes.
     */
    private void buildOwnedItems()
    {
        if (ownedItems != null)
        {
            return;
        }
        int count = 0;
        for (int index = 0; index < GameData.itemCounts.length; index++)
        {
            if (GameData.itemCounts[index][0] > 0)
            {
                count++;
            }
        }
        ownedItems = new int[count][2];
        int rowIndex = 0;
        for (int index = 0; index < GameData.itemCounts.length; index++)
        {
            if (GameData.itemCounts[index][0] > 0)
            {
                ownedItems[rowIndex][0] = index;
                ownedItems[rowIndex][1] = GameData.itemCounts[index][0];
                rowIndex++;
            }
        }
    }
}
