/*
 * Loads MIDP images from resource paths, either whole or cut into equal frames. When an
 * IOException occurs, load prints the path and returns null, while both slicers return arrays
 * whose slots stay null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	public static Image load(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
			System.out.println(String.valueOf(path) + "错误,附图失败");
		}
		return img;
	}

	public static Image[] loadSheet(String path, int rows, int cols,
			int count) {
		Image[] frames = new Image[count];
		try {
			Image src = Image.createImage(path);
			int w = src.getWidth() / cols;
			int h = src.getHeight() / rows;
			// Frames are cut row-major. With a 64×32 source, rows 2 and cols 4, each frame is
			// 16×16, and frame 5 comes from (16,16).
			for (int i = 0; i < count; i++) {
				frames[i] = Image
						.createImage(src, w * (i % cols), h * (i / cols), w, h,
								0);
			}
		} catch (IOException e) {
		}
		return frames;
	}

	public static Image[] loadTiles(String path, int unused, int total) {
		Image[] frames = new Image[total];
		int idx = 0;
		try {
			Image src = Image.createImage(path);
			// Tiles are a fixed 16 pixels. A 48×32 image gives 3 columns and 2 rows; with total 4
			// it keeps the whole first row plus the first tile of the second.
			int cols = src.getWidth() >> 4;
			int rows = src.getHeight() >> 4;
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					if (idx < total) {
						frames[idx] = Image.createImage(src, col << 4,
								row << 4, 16, 16, 0);
						idx++;
					}
				}
			}
		} catch (IOException e) {
		}
		return frames;
	}
}
