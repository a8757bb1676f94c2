/*
 * Static game helpers: a tick counter, half-open random ranges, point and rectangle hit tests
 * excluding right and bottom edges, and integer square root.
 */
package unnamed;

import java.util.Random;

public final class FrameClock {
    public static int ticks = 0;
    private static final Random rand = new Random();

    // [0, n)
    public static int random(int n) {
        // The unsigned shift makes the value non-negative, so the remainder lies in [0, n); n of 0
        // throws.
        return (rand.nextInt() >>> 1) % n;
    }

    // [a, b)
    public static int randomRange(int a, int b) {
        return a + random(b - a);
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static long sqrt(long n) {
        return (long) Math.sqrt(n);
    }
}
