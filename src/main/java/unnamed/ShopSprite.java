/*
 * A stationary sprite that opens the shop when the hero overlaps it with an action queued. It sets
 * GameScreen.shopOpen and passes TextPager.instance a line built from the first item description
 * and the first price. While the hero overlaps, drawAt also shows GameState.fuhaoSprite bobbing 40
 * pixels above the sprite. update moves the bob offset and the animation forward each call.
 * setPlayer must be called before the first visible update or draw, because both dereference the
 * player with no null check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopSprite extends Sprite {
    private AnimatedSprite effectSprite;
    private boolean rising;
    /**
     * Moves by one per update between -3 and 3, turning after it passes ±2. drawAt adds it to the
     * effect's height.
     */
    private int bobOffset;
    private Hero player;
    private byte state = 0;

    public ShopSprite(int type, int id, int x, int y) {
        super(type, id, x, y);
        this.animation = new AnimatedSprite(Resources.getNpc4SpritePath(), Resources.getNpc4Image());
        this.animation.setPosition(x, y);
        this.effectSprite = new AnimatedSprite(GameState.fuhaoSprite);
        this.effectSprite.setAnimation(3);
        // A negative direction makes setState pick sequence 1 for state 0 and sequence 3 for state
        // 1.
        this.direction = -1;
        setState((byte) 0);
    }

    public final void setPlayer(Hero hero) {
        this.player = hero;
    }

    public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
        if (this.visible && this.animation != null) {
            this.animation.draw(graphics, this.width + offsetX, this.height + offsetY);
            if (collides(this.player.animation, this.animation)) {
                this.effectSprite.draw(graphics, this.width + offsetX, (this.height + offsetY) + -40 + this.bobOffset);
                this.effectSprite.nextFrame();
            }
        }
    }

    public final void setState(byte b) {
        if (this.animation == null) {
            return;
        }
        this.state = b;
        int i = 0;
        if (this.direction < 0) {
            i = 1;
        }
        switch (this.state) {
            case 0:
                this.animation.setAnimation(i + 0);
                return;
            case 1:
                this.animation.setAnimation(i + 2);
                return;
            default:
                return;
        }
    }

    private static boolean collides(AnimatedSprite animatedSprite, AnimatedSprite animatedSprite2) {
        return animatedSprite.collidesWith(animatedSprite2, 0, 0, 1);
    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.rising) {
            this.bobOffset--;
            if (this.bobOffset < -2) {
                this.rising = false;
            }
        } else {
            this.bobOffset++;
            if (this.bobOffset > 2) {
                this.rising = true;
            }
        }
        if (this.animation != null) {
            // The width and height fields hold the position. Syncing them here keeps the collision
            // test on the current spot.
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            if (collides(this.player.animation, this.animation) && this.player.actionQueued) {
                GameScreen.shopOpen = true;
                // Clearing the action prevents the text from being paginated again on the next
                // frame while the hero stays in contact.
                this.player.actionQueued = false;
                // The text is itemDescriptions[0], a price label, prices[0] and a coin suffix. The
                // values 180 and 240 are passed through unchanged to paginate.
                TextPager.instance.paginate(new StringBuffer(String.valueOf(GameData.itemDescriptions[0])).append("。价格:").append(GameData.prices[0]).append("金币").toString(), 180, 240);
            }
        }
    }
}
