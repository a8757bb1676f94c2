/*
 * Loading-screen panel: the constructor stops the music and shows a random tip, and paint draws
 * either the load percentage or, once progress is exactly 100, a blinking prompt, rotating the tip
 * every 151 paints. resetMusic is the static counterpart that clears the overlay, zeroes progress
 * and restarts the music from the beginning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import main.GameCanvas;

public final class TipPanel {
    /**
     * Visibility of the prompt at 100 percent; starts false, so the prompt first appears after the
     * first toggle.
     */
    private boolean blink;
    /**
     * Percentage drawn by paint; only exactly 100 switches to the prompt, and resetMusic sets it
     * back to 0.
     */
    public static int progress;
    private int tipTimer;
    private static String[] tips;

    static {
        progress = 0;
        tips = new String[]{"游戏中双击前进角色会进行冲刺,冲刺中可进行冲刺攻击!", "游戏熟练运用杀技能够快速通关", "关闭游戏音乐会使游戏更加流畅", "晚间娱乐请关闭游戏音效,不要打扰到他人休息", "菜单栏可随时察看角色成长信息和调整游戏音乐开关", "打死敌人会掉落金币和魂魄或宝石", "加血道具,恢复10体力", "加魔道具,恢复10魔力"};
    }

    public TipPanel() {
        this.tipTimer = 0;
        // The music stays stopped until resetMusic plays it again.
        GameCanvas.instance.music.stop();

        // Tip text box starts at (16, 80) and leaves 16 pixels at each side and 120 pixels of
        // height for the label and percentage.
        TextPager.instance.showText(tips[FrameClock.random(tips.length)], 16, 80, Screen.width - 32, Screen.height - 120);
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        // White text anchored BOTTOM|LEFT (36), 30 pixels above the bottom edge.
        if (progress != 100) {
            g.drawString(new StringBuffer(String.valueOf(progress)).append("%").toString(), 20, Screen.height - 30, 36);
        } else {
            if (this.blink) {
                g.drawString("按任意键继续", 20, Screen.height - 30, 36);
            }

            // Toggles on every tick divisible by 20, so the prompt blinks at a 40-tick period.
            if (FrameClock.ticks % 20 == 0) {
                this.blink = !this.blink;
            }
        }

        g.setColor(16711680);
        g.drawString("提示:", 16, 60, 68);
        // A new random tip every 151 paints; the random pick may repeat the current tip.
        if (this.tipTimer++ > 150) {
            TextPager.instance.showText(tips[FrameClock.random(tips.length)], 16, 80, Screen.width - 32, Screen.height - 120);
            this.tipTimer = 0;
        }

        TextPager.instance.draw(g);
    }

    /**
     * Clears the canvas overlay, resets progress, rewinds the player when there is one (MMAPI
     * treats a negative media time as 0) and plays.
     */
    public static void resetMusic() {
        GameCanvas.instance.clearOverlay();
        progress = 0;
        if (GameCanvas.instance.music.player != null) {
            try {
                // A failed rewind is ignored and play still runs from wherever the player stands.
                GameCanvas.instance.music.player.setMediaTime(-1L);
            } catch (MediaException e) {
            }
        }


        GameCanvas.instance.music.play();
    }
}
