/*
 * Compares the game's TrigMath.atan2 with Math.atan2 at points in each of the eight octants and on
 * two axes. Angles are degrees in [0, 360) times 256, and the allowed error of 64 is a quarter of
 * a degree.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** TrigMath.atan2 in each octant, with the tables the game loads. */
public class TrigMathTest {
    private static GameHost game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.fresh().toMainMenu();
    }

    private static int atan2(int x, int y) throws Exception {
        // The game's method takes x before y, the reverse of Math.atan2.
        return (Integer) game.call(game.type("TrigMath"), "atan2", x, y);
    }

    @Test
    public void atan2GivesTheAngleInEachOctantInFixedPointDegrees() throws Exception {
        int[][] points = { { 200, 50 }, { 50, 200 }, { -50, 200 }, { -200, 50 }, { -200, -50 }, { -50, -200 },
                { 50, -200 }, { 200, -50 }, { 0, 100 }, { -100, 0 } };
        for (int[] p : points) {
            double degrees = Math.toDegrees(Math.atan2(p[1], p[0]));
            // For (200, 50), atan2 gives about 14.036 degrees, times 256 about 3593; negative
            // angles get 360 added first.
            int expected = (int) Math.round((degrees < 0 ? degrees + 360 : degrees) * 256);
            assertEquals(p[0] + "," + p[1], expected, atan2(p[0], p[1]), 64);
        }
        // The zero vector has no direction, yet must give 0.
        assertEquals("the zero vector", 0, atan2(0, 0));
    }
}
