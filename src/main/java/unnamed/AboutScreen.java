/*
 * Draws a fixed about page in white: a title at the top, a loaded image centred on screen and a
 * label in the bottom-right corner. Key code -7 returns the canvas to the scene it came from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen {
   private Image aboutImage;

   public AboutScreen() {
      this.aboutImage = ImageLoader.load("/guanyu.png");
   }

   public final void render(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.drawString("关于", Screen.centerX, 30, 17);
      graphics.drawImage(this.aboutImage, Screen.centerX, Screen.centerY, 3);
      graphics.drawString("返回", Screen.width, Screen.height, 40);
   }

   /**
    * Only -7 does anything; all the other cases are empty, so its fall-through changes nothing.
    */
   public static void handleKey(int keyCode) {
      switch(keyCode) {
      case -7:
         main.GameCanvas.setScene(main.GameCanvas.previousScene);
      case -6:
      case -5:
      case 53:
      case -4:
      case 54:
      case -3:
      case 52:
      case -2:
      case 56:
      case -1:
      case 50:
      default:
      }
   }
}
