/*
 * Drives the options menu to the reset-career question and checks both answers. Answering no (left
 * soft key) returns to state 3 and keeps the changed stats. Answering yes reaches state 2, puts
 * back the default ranking and stats, and writes them to the career record.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: resetting the career from the options. */
public class ResetCareerTest {
    @Test
    public void yesRestoresAndStoresTheDefaultCareerAndNoGoesBack() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu();
        Class<?> boxers = game.type("BoxerAnimation");
        int[] ranking = (int[]) game.get(boxers, "ranking");
        int[][] stats = (int[][]) game.get(boxers, "stats");
        ranking[3] = 4;
        ranking[4] = 0;
        stats[0][1] = 99;

        // The two UP presses wrap the options selection round to the reset entry, which opens the
        // question in state 34.
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.UP, GameHost.UP, GameHost.RIGHT_SOFT);
        assertEquals(34, game.state());
        game.press(GameHost.LEFT_SOFT);
        assertEquals(3, game.state());
        assertEquals(99, stats[0][1]);

        game.pressAll(GameHost.UP, GameHost.UP, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals(2, game.state());
        assertArrayEquals(new int[] { 1, 2, 3, 0, 4, 5, 6, 7, 8, 9 }, ranking);
        assertEquals(50, stats[0][1]);
        String record = new String(game.record("tysongame"));
        // After ten leading characters come the ten ranking entries as two-digit numbers, then the
        // first boxer's stats as three-digit numbers: 40, 50 and 30.
        assertEquals("01020300040506070809" + "040050030", record.substring(10, 39));
    }
}
