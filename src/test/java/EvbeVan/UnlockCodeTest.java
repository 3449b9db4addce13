/*
 * Checks that typing 7, 8, 6, 1 on the main menu unlocks every boxer for the running game but
 * writes no career record. A game started afresh with GameHost.start has the last boxer locked
 * again.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 13: the unlock code on the main menu. */
public class UnlockCodeTest {
    @Test
    public void typingTheCodeUnlocksEveryBoxerForThisRunOnly() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu();
        game.pressAll('7', '8', '6', '1');
        assertArrayEquals(new boolean[10], (boolean[]) game.get(game.type("BoxerAnimation"), "locked"));

        // The code's keys also move the menu selection.
        while ((Integer) game.get("selectedIndex") != 1)
            game.press(GameHost.DOWN);
        // Entry 1 opens state 5, and no career record may exist after it.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(5, game.state());
        assertNull("the unlock is never saved", game.record("tysongame"));

        game = GameHost.start().toMainMenu();
        assertEquals(true, ((boolean[]) game.get(game.type("BoxerAnimation"), "locked"))[9]);
    }
}
