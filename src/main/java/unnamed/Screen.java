/*
 * Holds shared screen metrics: a default 240×320 size centred at (120,160), zero offsets, a debug
 * flag and a small system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Screen {
	public static boolean debugMode = false;
	public static final Font font;

	public static int offsetX;
	public static int offsetY;
	public static int width;
	public static int height;

	public static int centerX;
	public static int centerY;

	static {
		font = Font.getFont(0, 0, 8);
		Font.getFont(0, 0, 0);
		Font.getFont(0, 1, 16);
		offsetX = 0;
		offsetY = 0;
		width = 240;
		height = 320;

		centerX = width / 2;
		centerY = height / 2;
	}
}
