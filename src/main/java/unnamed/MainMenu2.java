/*
 * Asks whether music should play: key -6 or a tap in the bottom-left 30x20 corner sets music
 * volume 66, key -7 or the bottom-right corner sets 0; both go to scene 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMIDlet;

public final class MainMenu2 {
    public MainMenu2(MyMIDlet midlet) {
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.setFont(Screen.font);
        g.drawString("是否开启音乐?", Screen.centerX, Screen.centerY, 33);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, putting the two answers in the lower
        // corners where the taps are tested.
        g.drawString("是", 0, Screen.height, 36);
        g.drawString("否", Screen.width, Screen.height, 40);
    }

    public static void keyPressed(int key) {
        switch (key) {
            case -6:
                GameData.musicVolume = 66;
                GameCanvas.setScene((byte) 7);
                break;
            case -7:
                GameData.musicVolume = 0;
                GameCanvas.setScene((byte) 7);
                break;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (FrameClock.inRect(x, y, 0, Screen.height - 20, 30, 20)) {
            keyPressed(-6);
        }

        if (FrameClock.inRect(x, y, Screen.width - 30, Screen.height - 20, 30, 20)) {
            keyPressed(-7);
        }
    }

    public final void update() {
    }
}
