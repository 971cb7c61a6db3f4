/*
 * Checks PolygonHitTest.containsPoint on a triangle and a diamond: a point inside, one past the
 * slanted edge, one outside the bounds, and a call with no polygon.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonHitTestTest {

    // a triangle in hit-box units; points are scaled by 100 and offset by the base
    private static final int[][] TRIANGLE = {{0, 0}, {10, 0}, {0, 10}};

    @Test
    public void pointInsideAndOutsideAPolygon() {
        // An offset of 200 over the base 5000 is (2, 2) in hit-box units, and 2 + 2 < 10 keeps it
        // inside the triangle.
        assertTrue(PolygonHitTest.containsPoint(5200, 5200, 5000, 5000, TRIANGLE));
        // inside the bounding box but beyond the slanted edge
        assertFalse(PolygonHitTest.containsPoint(5900, 5900, 5000, 5000, TRIANGLE));
        // outside the bounding box
        assertFalse(PolygonHitTest.containsPoint(200, 200, 5000, 5000, TRIANGLE));
        // A null polygon gives false rather than an exception.
        assertFalse(PolygonHitTest.containsPoint(5200, 5200, 5000, 5000, null));
        // level with the side corners of a diamond: its centre
        assertTrue(PolygonHitTest.containsPoint(500, 500, 0, 0, new int[][] {{5, 0}, {10, 5}, {5, 10}, {0, 5}}));
    }
}
