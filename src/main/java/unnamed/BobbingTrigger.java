/*
 * Places a sprite that works as a restore point, using the same bobbing-arrow pattern as a
 * proximity hint. Here the arrow is drawn 85 pixels up. When the player overlaps it with an action
 * queued, update passes maxHp and maxMp to the player's adjust methods, opens the save dialog and
 * clears the action. The player must be set through setPlayer before drawAt or update runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 主角接触并触发时回满生命和法力，并打开存档对话框
public final class BobbingTrigger extends Sprite {

	private AnimatedSprite arrow;

	private boolean rising;
	/**
	 * Same oscillation as the other bobbing sprites: from 0 it climbs to 3, falls to -3 and climbs
	 * again, a 12-update cycle.
	 */
	private int bobOffset;

	private Hero player;
	private byte state;

	public BobbingTrigger(int type, int id, int x, int y) {
		super(type, id, x, y);
		state = 0;
		animation = new AnimatedSprite(Resources.getNpc6SpritePath(),
				Resources.getNpc6Image());
		animation.setPosition(x, y);
		arrow = new AnimatedSprite(GameState.fuhaoSprite);
		arrow.setAnimation(3);
		direction = -1;
	}

	public final void setPlayer(Hero host) {
		player = host;
	}

	public final void drawAt(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		if (animation != null) {
			animation.draw(g, width + x, height + y);
			if (collides(this.player.animation, this.animation)) {
				// The arrow is drawn only while the player's animation overlaps this one, and its
				// frame advances only then.
				arrow.draw(g, width + x, height + y - 85 + bobOffset);
				arrow.nextFrame();
			}
		}
	}

	public final void setState(byte newState) {
		if (animation == null) {
			return;
		}
	}

	private static boolean collides(AnimatedSprite a, AnimatedSprite b) {
		return a.collidesWith(b, 0, 0, 1);
	}

	public final void update() {
		if (!visible) {
			return;
		}
		if (rising) {
			bobOffset--;
			if (bobOffset < -2) {
				rising = false;
			}
		} else {
			bobOffset++;
			if (bobOffset > 2) {
				rising = true;
			}
		}
		if (animation != null) {
			animation.setPosition(width, height);
			animation.nextFrame();
			if (collides(this.player.animation, animation) && this.player.actionQueued) {
				this.player.adjustHp(this.player.maxHp);
				this.player.adjustMp(this.player.maxMp);
				GameScreen.saveDialogOpen = true;
				// Consuming the action keeps the refill and the save dialog from firing again on
				// the next update while the player still stands here.
				this.player.actionQueued = false;
			}
		}
	}
}
