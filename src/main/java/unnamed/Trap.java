/*
 * A stationary hazard that replays its animation while visible. Each update in which its animation
 * overlaps the hero's, the hero is knocked back by 10 damage and the hero's crit effect starts.
 * setTarget must run before update, because update reads the hero's animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Trap extends Sprite {
   private Hero target;

   public Trap(int kind, int variant, int startX, int startY) {
      super(kind, variant, startX, startY);
      this.animation = new AnimatedSprite("/spritex/dici.sprite", Resources.getDiciImage());
      this.animation.setPosition(startX, startY);
      this.damage = 10;
   }

   public final void setTarget(Hero hero) {
      this.target = hero;
   }

   public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
      if (!this.visible) {
         return;
      } else {
         if (this.animation != null) {
            this.animation.draw(graphics, this.width + offsetX, this.height + offsetY);
         }

      }
   }

   public final void update() {
      if (!this.visible) {
         return;
      } else {
         if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            // The check runs every update, so the hero is hit again on each update it stays in
            // contact.
            if (this.animation.collidesWith(this.target.animation, 0, 1, 1)) {
               this.target.knockBack(this.damage);
               this.target.startCritEffect();
            }

         }
      }
   }
}
