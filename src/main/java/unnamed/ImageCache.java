/*
 * Loads portrait and frame images lazily and keeps them in static fields. MessageBox reads
 * faceImages by face index and draws the two icons as its frame, so loadFace and loadIcons must
 * run before it. releaseImages empties the slots but keeps the array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static Image[] faceImages = new Image[10];
    public static Image smallIcon;
    public static Image largeIcon;

    /**
     * Loads a portrait only into an empty slot; n must be 0 to 9.
     */
    public static void loadFace(int n) {
        if (faceImages == null) {
            faceImages = new Image[10];
        }
        if (faceImages[n] == null) {
            faceImages[n] = ImageLoader.load("/image/face_" + n + ".png");
        }
    }

    public static void loadIcons() {
        if (smallIcon == null) {
            smallIcon = ImageLoader.load("/ui/cdk3.png");
        }
        if (largeIcon == null) {
            largeIcon = ImageLoader.load("/ui/kk.png");
        }
    }

    public static void releaseImages() {
        if (faceImages == null) {
            return;
        }
        for (int i = 0; i < faceImages.length; ++i) {
            faceImages[i] = null;
        }
        smallIcon = null;
        largeIcon = null;
    }
}
