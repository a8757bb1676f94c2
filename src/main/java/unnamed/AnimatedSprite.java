package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Frame animation drawn from one png, with collision boxes.
 *
 * The .sprite file is UTF-8 text, read from the classpath, one item per line
 * (CRLF like the other data files; a lone LF works too):
 *
 *   # a comment                   lines starting with '#' and blank lines are ignored
 *   @ idle right                  '@' starts the next action; the rest of the line is a comment
 *   sx,sy,w,h,dx,dy               one frame
 *   sx,sy,w,h,dx,dy,bx,by,bw,bh   one frame with box 0
 *   sx,sy,w,h,dx,dy,bx,by,bw,bh,ax,ay,aw,ah   one frame with box 0 and box 1
 *
 * Actions are numbered 0,1,2... in the order of their '@' lines (frame lines
 * before the first '@' go to action 0). Even actions face right, the next odd
 * action faces left: there is no mirroring and no timing (one frame per
 * nextFrame()).
 * sx,sy,w,h  the source rectangle in the png.
 * dx,dy      where its top-left corner is drawn, relative to the anchor at the
 *            feet (so a 32x48 frame standing on the anchor is -16,-48).
 * bx,by,bw,bh  box 0 (body), ax,ay,aw,ah  box 1 (attack): rectangles relative
 *            to the anchor. A box with a width or height of 0 is absent, so a
 *            frame with box 1 only is written with 0,0,0,0 as box 0.
 * Missing actions or frames have no image and no boxes.
 */
public class AnimatedSprite {

    /**
     * One entry per action, each a list of 14-int frames in file order. The table is filled by
     * parse and not written afterwards, so copies can share it.
     */
    private int[][][] actions;
    private Image image;
    private int action;
    private int frame;
    private int x;
    private int y;

    public AnimatedSprite(String spritePath, Image img) {
        // If readText gives null there are no actions: every action has zero frames, draw paints
        // nothing and collisions are false.
        this.actions = parse(TextResources.instance.readText(spritePath));
        this.image = img;
    }

    public AnimatedSprite(String spritePath, String pngPath) {
        this(spritePath, ImageLoader.load(pngPath));
    }

    /**
     * Copies share the frame table and the image; only action, frame and position belong to the
     * copy.
     */
    public AnimatedSprite(AnimatedSprite src) {
        this.actions = src.actions;
        this.image = src.image;
        this.action = src.action;
        this.frame = src.frame;
        this.x = src.x;
        this.y = src.y;
    }

    private static int[][][] parse(String text) {
        if (text == null) {
            return new int[0][][];
        }
        java.util.Vector acts = new java.util.Vector();
        java.util.Vector cur = null;
        // Splitting on LF leaves the CR of a CRLF line at its end; the trim below removes it.
        String[] lines = TextResources.split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // trim() does not remove a byte order mark, so a leading U+FEFF is cut by hand and the
            // rest is trimmed again.
            if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                line = line.substring(1).trim();
            }
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // A frame line before any '@' opens action 0 by itself. Two '@' lines in a row keep an
            // empty action, so numbering still follows the '@' lines.
            if (line.charAt(0) == '@' || cur == null) {
                cur = new java.util.Vector();
                acts.addElement(cur);
                if (line.charAt(0) == '@') {
                    continue;
                }
            }
            String[] f = TextResources.split(line, ",");
            // Lines with fewer than six fields are skipped without notice.
            if (f.length < 6) {
                continue;
            }
            // Always 14 ints, zero-filled, so indexes 6..13 can be read for every frame and an
            // absent box has width 0.
            int[] fr = new int[14];
            // Only 6, 10 or 14 fields are read: 8 fields count as 6, 12 count as 10, and fields
            // past 14 are ignored.
            int n = f.length >= 14 ? 14 : f.length >= 10 ? 10 : 6;
            for (int k = 0; k < n; k++) {
                // A field that is not a number throws NumberFormatException out of the
                // constructor.
                fr[k] = Integer.parseInt(f[k].trim());
            }
            cur.addElement(fr);
        }
        int[][][] out = new int[acts.size()][][];
        for (int a = 0; a < out.length; a++) {
            java.util.Vector v = (java.util.Vector) acts.elementAt(a);
            out[a] = new int[v.size()][];
            v.copyInto(out[a]);
        }
        return out;
    }

    // the current frame's data, or null
    private int[] current() {
        // setAnimation and setFrame accept any value; an out-of-range pair ends up here as null.
        if (action < 0 || action >= actions.length || frame < 0 || frame >= actions[action].length) {
            return null;
        }
        return actions[action][frame];
    }

    public void setAnimation(int a) {
        this.action = a;
        this.frame = 0;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        if (action < 0 || action >= actions.length) {
            return 0;
        }
        return actions[action].length;
    }

    public void setFrame(int f) {
        this.frame = f;
    }

    public void nextFrame() {
        frame++;
        // With no frames the count is 0 and frame stays 0. With 3 frames the order is 0,1,2,0.
        if (frame >= getFrameCount()) {
            frame = 0;
        }
    }

    public void draw(Graphics g, int px, int py) {
        int[] fr = current();
        // A frame with a zero width or height draws nothing.
        if (fr == null || image == null || fr[2] <= 0 || fr[3] <= 0) {
            return;
        }
        // Drawn at the anchor plus dx,dy. An anchor of (16,16) with -16,-48 puts the top-left
        // corner at (0,-32).
        g.drawRegion(image, fr[0], fr[1], fr[2], fr[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                px + fr[4], py + fr[5], Graphics.TOP | Graphics.LEFT);
    }

    public void draw(Graphics g) {
        draw(g, x, y);
    }

    public void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
    }

    public int getX() {
        return x;
    }

    // box thisBox of this frame against box otherBox of other's frame; mode is unused (always 1)
    public boolean collidesWith(AnimatedSprite other, int otherBox, int thisBox, int mode) {
        // otherBox comes before thisBox, so this sprite's box 1 against the other's box 0 is
        // collidesWith(other, 0, 1, 1). Only boxes 0 and 1 exist.
        if (other == null || thisBox < 0 || thisBox > 1 || otherBox < 0 || otherBox > 1) {
            return false;
        }
        int[] a = current();
        int[] b = other.current();
        if (a == null || b == null) {
            return false;
        }
        // Box 0 is at indexes 6..9 and box 1 at 10..13.
        int i = 6 + thisBox * 4;
        int j = 6 + otherBox * 4;
        if (a[i + 2] <= 0 || a[i + 3] <= 0 || b[j + 2] <= 0 || b[j + 3] <= 0) {
            return false;
        }
        // Boxes are placed from the setPosition coordinates, not from where draw(g, px, py) drew.
        // Touching edges do not count.
        return FrameClock.rectsIntersect(x + a[i], y + a[i + 1], a[i + 2], a[i + 3],
                other.x + b[j], other.y + b[j + 1], b[j + 2], b[j + 3]);
    }
}
