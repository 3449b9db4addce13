/*
 * Plays one career challenge through the keys, as a player would. It opens the ranking, chooses
 * the boxer one slot above, and wins by a third knockdown. Then it steps through the result
 * screens, checks the stored record, and checks that a restarted game loads it.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 5: the career ranking, a won challenge, and the career record across starts. */
public class CareerTest {
    @Test
    public void beatingTheBoxerAboveSwapsPlacesUnlocksHimAndIsLoadedAtTheNextStart() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu();
        game.pressAll(GameHost.DOWN, GameHost.RIGHT_SOFT);
        assertEquals(5, game.state());
        assertEquals("the player's own slot", 3, game.get("selectedIndex"));
        // This gives the ranking screen a frame to set the soft key for the player's own slot,
        // where no challenge is offered.
        Thread.sleep(150);
        assertEquals(0, game.get("softKeyRight"));
        game.scroll(GameHost.DOWN);
        assertEquals("a boxer below can be challenged", 25, game.get("softKeyRight"));
        game.scroll(GameHost.UP);
        game.scroll(GameHost.UP);
        game.scroll(GameHost.UP);
        assertEquals(5, game.get("selectedIndex"));
        assertEquals("two slots above cannot", 0, game.get("softKeyRight"));
        game.scroll(GameHost.DOWN);
        assertEquals("the one directly above can", 25, game.get("softKeyRight"));

        game.press(GameHost.RIGHT_SOFT);
        assertEquals(6, game.state());
        game.pressAll(GameHost.RIGHT, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());
        Object opponent = game.get("opponentFighter");
        assertEquals(4, game.get(opponent, "boxerIndex"));
        // The opponent already has two knockdowns, so the next emptied meter ends the fight.
        game.set(opponent, "knockdowns", 2);
        game.set(opponent, "health", 1);
        game.landJab();
        game.await(10, 16000);
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("the locked boxer is unlocked", 26, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("the player climbed", 31, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(5, game.state());

        Class<?> boxers = game.type("BoxerAnimation");
        int[] ranking = { 1, 2, 3, 4, 0, 5, 6, 7, 8, 9 };
        assertArrayEquals(ranking, (int[]) game.get(boxers, "ranking"));
        String record = new String(game.record("tysongame"));
        // The record holds ten lock flags (0 for open), then the ranking as two-digit numbers.
        // Boxers 0 to 4 are open, and boxer 0 now sits in slot 4.
        assertEquals("0000011111" + "01020304000506070809", record.substring(0, 30));

        // start keeps the record stores that fresh would delete.
        game = GameHost.start().toMainMenu();
        boxers = game.type("BoxerAnimation");
        assertArrayEquals(ranking, (int[]) game.get(boxers, "ranking"));
        assertFalse(((boolean[]) game.get(boxers, "locked"))[4]);
    }
}
