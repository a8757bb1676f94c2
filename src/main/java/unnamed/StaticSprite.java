package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StaticSprite extends Sprite {
	private byte state;

	public StaticSprite(int x, int y, int w, int h) {
		super(x, y, w, h);
		state = 0;
		animation = new AnimatedSprite(Resources.getNpc7SpritePath(),
				Resources.getNpc7Image());
		animation.setPosition(w, h);
		direction = -1;
		setState((byte) 0);
	}

	public final void drawAt(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		if (animation != null) {
			animation.draw(g, width + x, height + y);
			int x2 = y;
			int x1 = x;
			Graphics graphics = g;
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
			animation.setPosition(width, height);
			animation.nextFrame();
		}
	}
}
