/*
 * Shows the control-help text and returns to the previous scene on the right soft key. The
 * constructor splits GameData.controlHelp into pages through TextPager for a 200 by 300 area.
 */
package unnamed;

import main.GameCanvas;

public final class KeyHandler {

    public KeyHandler() {
        TextPager.instance.paginate(GameData.controlHelp, 200, 300);
    }

    /**
     * Only -7 does anything. Every arrow, centre and soft-key code is matched and then ignored, so
     * help paging gets no key input here.
     */
    public static void handleCommand(int command) {
        switch (command) {
            case -7: // Right soft key
                // clearHelp runs after the scene switch, so the help pages are dropped once the
                // canvas already points back at the earlier scene.
                GameCanvas.setScene(GameCanvas.previousScene);//返回
                GameCanvas.instance.clearHelp();
                break;
            case -1:
            case 50: // Up Arrow
                break;

            case -2:
            case 56: // Down Arrow
                break;

            case -3:
            case 52: // Left Arrow
                break;

            case -4:
            case 54: // Right Arrow
                break;

            case -5:
            case 53:
                break;

            case -6:
                break;
        }
    }
}
