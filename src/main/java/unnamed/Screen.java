package unnamed;

import javax.microedition.lcdui.Font;

public final class Screen {
	public static boolean debugMode = false;
	public static final Font smallFont;

	public static int offsetX;
	public static int offsetY;
	public static int screenWidth;
	public static int screenHeight;

	public static int centerX;
	public static int centerY;

	static {
		smallFont = Font.getFont(0, 0, 8);
		Font.getFont(0, 0, 0);
		Font.getFont(0, 1, 16);
		offsetX = 0;
		offsetY = 0;
		screenWidth = 240;
		screenHeight = 320;

		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}
}
