/*
 * Pins FrameClock's contracts with sampled and edge-case inputs: random values cover their whole
 * half-open range, rectangle tests include the left and top edges but not the right and bottom,
 * the 1x1 intersection agrees with the point test, and sqrt rounds down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameClockTest {

    private static final int SAMPLES = 20000;

    @Test
    public void randomStaysInZeroToNAndReachesEveryValue() {
        boolean[] seen = new boolean[5];
        // Twenty thousand draws over five values make a missed value practically impossible unless
        // the range is wrong.
        for (int i = 0; i < SAMPLES; i++) {
            int r = FrameClock.random(5);
            assertTrue("random(5) gave " + r, r >= 0 && r < 5);
            seen[r] = true;
        }
        for (int v = 0; v < seen.length; v++) {
            assertTrue("random(5) never gave " + v, seen[v]);
        }
        // Any non-negative value modulo 1 is 0.
        for (int i = 0; i < 100; i++) {
            assertEquals(0, FrameClock.random(1));
        }
    }

    @Test
    public void randomRangeStaysInAToBExcludingB() {
        boolean[] seen = new boolean[2];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < SAMPLES; i++) {
            int coin = FrameClock.randomRange(0, 2);
            assertTrue("randomRange(0,2) gave " + coin, coin == 0 || coin == 1);
            seen[coin] = true;
            // A range crossing zero checks that the offset a is added: results must reach both
            // signs and stay within -100..100.
            int roll = FrameClock.randomRange(-100, 101);
            assertTrue("randomRange(-100,101) gave " + roll, roll >= -100 && roll <= 100);
            min = Math.min(min, roll);
            max = Math.max(max, roll);
        }
        assertTrue(seen[0] && seen[1]);
        assertTrue("no negative rolls", min < 0);
        assertTrue("no positive rolls", max > 0);
    }

    @Test
    public void inRectIncludesLeftTopEdgesAndExcludesRightBottom() {
        // rectangle x 10..39, y 20..69
        assertTrue(FrameClock.inRect(10, 20, 10, 20, 30, 50));
        assertTrue(FrameClock.inRect(39, 69, 10, 20, 30, 50));
        // x 40 equals x + w, the first column outside.
        assertFalse(FrameClock.inRect(40, 30, 10, 20, 30, 50));
        assertFalse(FrameClock.inRect(20, 70, 10, 20, 30, 50));
        assertFalse(FrameClock.inRect(9, 30, 10, 20, 30, 50));
        assertFalse(FrameClock.inRect(20, 19, 10, 20, 30, 50));
    }

    @Test
    public void rectsIntersectOnOverlapButNotOnTouchingEdges() {
        assertTrue(FrameClock.rectsIntersect(0, 0, 10, 10, 5, 5, 10, 10));
        assertTrue(FrameClock.rectsIntersect(0, 0, 100, 100, 40, 40, 2, 2));
        assertTrue(FrameClock.rectsIntersect(40, 40, 2, 2, 0, 0, 100, 100));
        // Edge-to-edge neighbours: 0 + 10 equals 10, and the strict comparison rejects it.
        assertFalse(FrameClock.rectsIntersect(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(FrameClock.rectsIntersect(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(FrameClock.rectsIntersect(0, 0, 10, 10, 20, 20, 5, 5));
    }

    @Test
    public void rectsIntersectWithA1x1TargetAgreesWithInRect() {
        // The grid runs two past each side of the 11x6 rectangle, so both sides of each edge are
        // tried.
        for (int px = -2; px <= 13; px++) {
            for (int py = -2; py <= 8; py++) {
                assertEquals("point " + px + "," + py, FrameClock.inRect(px, py, 0, 0, 11, 6),
                        FrameClock.rectsIntersect(px, py, 1, 1, 0, 0, 11, 6));
            }
        }
    }

    @Test
    public void sqrtIsTheIntegerSquareRoot() {
        assertEquals(0, FrameClock.sqrt(0));
        assertEquals(1, FrameClock.sqrt(1));
        assertEquals(1, FrameClock.sqrt(3));
        assertEquals(2, FrameClock.sqrt(4));
        assertEquals(3, FrameClock.sqrt(15));
        assertEquals(4, FrameClock.sqrt(16));
        // 251000 is one below 501 squared, so the result must round down to 500.
        assertEquals(500, FrameClock.sqrt(250000 + 1000));
        // A square far past int range still yields its exact root 1000000.
        assertEquals(1000000, FrameClock.sqrt(1000000000000L));
    }
}
