/*
 * Places a sprite with no interaction. While visible, update moves its animation to width and
 * height and advances a frame, and drawAt paints that animation offset by the given x and y.
 * setState only checks that the animation exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StaticSprite extends Sprite {
	private byte state;

	public StaticSprite(int type, int id, int x, int y) {
		super(type, id, x, y);
		state = 0;
		animation = new AnimatedSprite(Resources.getNpc7SpritePath(),
				Resources.getNpc7Image());
		animation.setPosition(x, y);
		direction = -1;
		setState((byte) 0);
	}

	public final void drawAt(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		if (animation != null) {
			animation.draw(g, width + x, height + y);
		}
	}

	public final void setState(byte newState) {
		if (animation == null) {
			return;
		}
	}

	public final void update() {
		if (!visible) {
			return;
		}
		if (animation != null) {
			// The stored position is reapplied before each frame step, so the animation stays
			// anchored to this sprite.
			animation.setPosition(width, height);
			animation.nextFrame();
		}
	}
}
