/*
 * Runs the title menu in two states: a loading phase that paints a TipPanel overlay and loads the
 * menu images partway through its progress, and the menu itself with a seven-entry carousel,
 * bouncing arrows and a bobbing title image. paint also advances the loading progress and the
 * bounce offset, so both move once per paint call. pointerPressed turns taps into the same key
 * codes keyPressed handles, so touch and keys share one path. Boolean flags lay prompts over the
 * menu, and paint and keyPressed test the web, exit and connect prompts in the same order, so the
 * prompt that is drawn is also the one that takes the keys.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMIDlet;

public final class MainMenu {
    /**
     * -1 is the loading phase and 0 is the menu; keyPressed moves from -1 to 0 only once loading
     * progress has reached 100.
     */
    private int state = -1;
    /**
     * Index into menuImages and the entry keyPressed acts on; it wraps within 0 to 6.
     */
    private int selectedIndex = 0;
    
    /**
     * Confirming the exit question does not clear this flag but sets showWebPrompt, which paint
     * and keyPressed test first, so the web prompt takes over.
     */
    private boolean exitConfirm;
    private boolean showWebPrompt;
    private boolean showConnectPrompt;
    
    /**
     * Pixel offset shared by the arrows and the title image; it climbs to 7 and falls back to 0,
     * one step per paint call.
     */
    private int bounceOffset;
    private boolean bounceUp;
    
    private Image backgroundImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image selectFrameImage;
    private Image newImage;
    private Image nameImage;
    private Image logoImage;
    private Image[] menuImages;
    
    /**
     * Set while asking whether to overwrite an existing save for a new game; keyPressed handles it
     * before anything else, even the loading state.
     */
    private boolean showNew = false;
    
    public MainMenu() {
        // With a save present the menu opens on entry 1, the continue path, instead of entry 0.
        if (MyMIDlet.saveStore.hasSave()) {
            this.selectedIndex = 1;
        }
    }
    
    public final void paint(Graphics g) {
        switch (this.state) {
            case -1:
                if (GameCanvas.instance.overlay != null) {
                    GameCanvas.instance.overlay.paint(g);
                    
                    // The images load once, on the paint where progress is exactly 50; the extra
                    // += 10 moves progress past 50 so the load never repeats, and the menu cannot
                    // show before it because leaving state -1 needs progress 100.
                    if (TipPanel.progress == 50) {
                        int i = 0;
                        this.menuImages = new Image[7];
                        
                        // Seven frames, menu_0 through menu_6, one per entry; their count sets the
                        // wrap-around in keyPressed.
                        for (i = 0; i < this.menuImages.length; i++) {
                            this.menuImages[i] = ImageLoader.load(
                                new StringBuffer()
                                    .append("/menu/menu_")
                                    .append(i)
                                    .append(".png")
                                    .toString());
                        }
                        
                        this.backgroundImage = ImageLoader.load("/menu/background.png");
                        this.arrowLeftImage = ImageLoader.load("/menu/jiantou1.png");
                        this.arrowRightImage = ImageLoader.load("/menu/jiantou2.png");
                        this.selectFrameImage = ImageLoader.load("/menu/xuankuang.png");
                        this.newImage = ImageLoader.load("/menu/new.png");
                        this.nameImage = ImageLoader.load("/menu/name.png");
                        this.logoImage = ImageLoader.load("/logo/last.png");
                        
                        TipPanel.progress += 10;
                    } else if (TipPanel.progress < 100) {
                        TipPanel.progress += 10;
                    }
                } else {
                    // The first loading paint only creates the overlay; drawing starts on the next
                    // call.
                    GameCanvas.instance.overlay = new TipPanel();
                }
                break;
                
            case 0:
                // Each prompt replaces the whole menu and returns early, so the bounce does not
                // advance while a prompt is up.
                if (this.showWebPrompt) {
                    // Anchor 3 centres the image both ways; the string anchors combine HCENTER,
                    // LEFT or RIGHT with BASELINE, TOP or BOTTOM, so text sits at screen centre or
                    // in the bottom corners over the soft keys.
                    g.drawImage(this.logoImage, Screen.centerX, Screen.centerY, 3);
                    g.setColor(16777215);
                    g.drawString("更多精彩游戏", Screen.centerX, Screen.centerY - 8, 65);
                    g.drawString("尽在游戏频道", Screen.centerX, Screen.centerY + 8, 17);
                    // Small plain system font.
                    g.setFont(Font.getFont(0, 0, 8));
                    g.drawString("    ", Screen.centerX, Screen.centerY + 20 + 8, 17);
                    g.drawString("确认", 4, Screen.height - 8, 68);
                    g.drawString("退出", Screen.width - 4, Screen.height - 8, 72);
                    return;
                }
                
                if (this.exitConfirm) {
                    g.setColor(16777215);
                    g.drawString("是否退出游戏?", Screen.centerX, Screen.centerY, 33);
                    g.drawString("确定", 0, Screen.height, 36);
                    g.drawString("返回", Screen.width, Screen.height, 40);
                    return;
                }
                
                if (this.showConnectPrompt) {
                    g.setColor(16777215);
                    g.setFont(Font.getFont(0, 0, 8));
                    g.drawString("连接到更多游戏", Screen.centerX, Screen.centerY, 65);
                    g.drawString("确认", 0, Screen.height - 8, 68);
                    g.drawString("返回", Screen.width, Screen.height - 8, 72);
                    return;
                }
                
                // Anchor 20 is top-left for the full-screen background; 33 is bottom-centre, so
                // the frame, arrows and selected entry line up along the bottom edge.
                g.drawImage(this.backgroundImage, 0, 0, 20);
                g.drawImage(this.selectFrameImage, Screen.centerX, Screen.height - 20 - 10, 33);
                // The arrows move apart as bounceOffset grows, while the title image rises by the
                // same amount.
                g.drawImage(this.arrowLeftImage, Screen.centerX - 65 - this.bounceOffset, Screen.height - 24 - 10, 33);
                g.drawImage(this.arrowRightImage, Screen.centerX + 64 + this.bounceOffset, Screen.height - 24 - 10, 33);
                g.drawImage(this.menuImages[this.selectedIndex], Screen.centerX, Screen.height - 27 - 10, 33);
                g.drawImage(this.nameImage, Screen.centerX, Screen.centerY - 80 - this.bounceOffset, 3);
                
                if (this.showNew) {
                    g.drawImage(this.newImage, Screen.centerX, Screen.centerY, 3);
                }
                
                // The offset changes after drawing, so the next paint shows it. Starting from 0
                // with bounceUp false, the first call goes to -1 and flips upward; after that it
                // climbs to 7, flips, falls to 0 and flips again.
                if (this.bounceUp) {
                    this.bounceOffset++;
                    if (this.bounceOffset > 6) {
                        this.bounceUp = false;
                    }
                } else {
                    this.bounceOffset--;
                    if (this.bounceOffset <= 0) {
                        this.bounceUp = true;
                    }
                }
                break;
                
            default:
                break;
        }
    }
    
    public final void keyPressed(int key) {
        // In the overwrite prompt -6 confirms and -7 cancels; any other key is ignored.
        if (this.showNew) {
            switch (key) {
                case -7:
                    this.showNew = false;
                    break;
                case -6:
                    // Wipes the stored data, then sets up and opens a fresh store before switching
                    // to scene 2, the same start sequence a new game uses when no save exists.
                    MyMIDlet.saveStore.deleteStores();
                    MyMIDlet.saveStore.initScript();
                    MyMIDlet.saveStore.open();
                    GameCanvas.setScene((byte) 2);
                    GameCanvas.instance.clearMenu();
                    return;
            }
            return;
        }
        
        if (this.state == -1) {
            // Any key leaves loading once progress is 100; earlier keys are dropped.
            if (GameCanvas.instance.overlay != null && TipPanel.progress == 100) {
                TipPanel.resetMusic();
                this.state = 0;
            }
            return;
        }
        
        if (this.showWebPrompt) {
            switch (key) {
                case -6:
                    try {
                        // Opens the address through the MIDlet and quits whether or not the
                        // request failed; the catch only prints a message.
                        GameCanvas.midlet.platformRequest("  ");
                    } catch (ConnectionNotFoundException ex) {
                        System.out.println("打开网页出错");
                    }
                    GameCanvas.midlet.quit();
                    return;
                case -7:
                    // Backing out of the web prompt also quits, so every key that acts here ends
                    // the app.
                    GameCanvas.midlet.quit();
                    break;
            }
            return;
        }
        
        if (this.exitConfirm) {
            switch (key) {
                case -6:
                    // Confirming exit leads to the web prompt rather than quitting at once.
                    this.showWebPrompt = true;
                    return;
                case -7:
                    // The music was stopped when this prompt opened, so cancelling resumes it.
                    GameCanvas.instance.music.play();
                    this.exitConfirm = false;
                    break;
            }
            return;
        }
        
        if (this.showConnectPrompt) {
            switch (key) {
                case -6:
                    try {
                        GameCanvas.midlet.platformRequest("  ");
                    } catch (ConnectionNotFoundException ex) {
                        System.out.println("打开网页出错");
                    }
                    GameCanvas.midlet.quit();
                    return;
                case -7:
                    GameCanvas.instance.music.play();
                    this.showConnectPrompt = false;
                    break;
            }
            return;
        }
        
        switch (key) {
            // Right (-4 or '6') and left (-3 or '4') step through the entries with wrap-around:
            // right from 6 goes to 0, left from 0 goes to 6.
            case -4:
            case 54:
                this.selectedIndex++;
                if (this.selectedIndex > this.menuImages.length - 1) {
                    this.selectedIndex = 0;
                }
                break;
            case -3:
            case 52:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.menuImages.length - 1;
                }
                break;
            // Fire or '5' acts on the selected entry.
            case -5:
            case 53:
                switch (this.selectedIndex) {
                    case 0:
                        // With a save, a new game asks first through showNew; without one it
                        // starts at once.
                        if (MyMIDlet.saveStore.hasSave()) {
                            this.showNew = true;
                        } else {
                            MyMIDlet.saveStore.initScript();
                            MyMIDlet.saveStore.open();
                            GameCanvas.setScene((byte) 2);
                            GameCanvas.instance.clearMenu();
                        }
                        break;
                    case 1:
                        if (MyMIDlet.saveStore.hasSave()) {
                            // Continue with a save sets GameData.loaded; without a save it sets up
                            // a fresh store like a new game.
                            GameData.loaded= true;
                        } else {
                            MyMIDlet.saveStore.initScript();
                            MyMIDlet.saveStore.open();
                        }
                        GameCanvas.setScene((byte) 2);
                        GameCanvas.instance.clearMenu();
                        break;
                    case 2:
                        // The music stops while the connect or exit prompt is up; backing out of
                        // either resumes it.
                        this.showConnectPrompt = true;
                        GameCanvas.instance.music.stop();
                        break;
                    case 3:
                        GameCanvas.setScene((byte) 6);
                        break;
                    case 4:
                        GameCanvas.setScene((byte) 4);
                        break;
                    case 5:
                        GameCanvas.setScene((byte) 5);
                        break;
                    case 6:
                        this.exitConfirm = true;
                        GameCanvas.instance.music.stop();
                        break;
                }
                break;
        }
    }
    
    public final void pointerPressed(int x, int y) {
        // While loading, any tap counts as a key press, which leaves loading when progress is 100.
        if (this.state == -1) {
            keyPressed(-5);
            return;
        }
        
        if (this.showNew) {
            // Each tapped box is forwarded as the key code keyPressed already handles; these
            // overwrite boxes use fixed pixel positions, while the soft-key corners below follow
            // the Screen size.
            if (FrameClock.inRect(x, y, 36, 182, 34, 30)) {
                keyPressed(-6);
            }
            
            if (FrameClock.inRect(x, y, 171, 182, 34, 30)) {
                keyPressed(-7);
            }
        } else if (this.showConnectPrompt || this.showWebPrompt) {
            if (FrameClock.inRect(x, y, 0, Screen.height - 20, 30, 20)) {
                keyPressed(-6);
            }
            
            if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
                keyPressed(-7);
            }
        } else if (this.exitConfirm) {
            if (FrameClock.inRect(x, y, 0, Screen.height - 20, 30, 20)) {
                keyPressed(-6);
            }
            
            if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
                keyPressed(-7);
            }
        } else {
            // Bottom row: the middle box selects and the boxes either side step left and right,
            // matching where the frame and arrows are drawn.
            if (FrameClock.inRect(x, y, 60, 260, 115, 30)) {
                keyPressed(-5);
            }
            
            if (FrameClock.inRect(x, y, 20, 260, 35, 30)) {
                keyPressed(-3);
            }
            
            if (FrameClock.inRect(x, y, 180, 260, 35, 30)) {
                keyPressed(-4);
            }
        }
    }
}
