/*
 * Runs a whole exhibition through the keys. It shortens the rounds in the options and picks a
 * boxer in the carousel. It then checks that a few keys change the player's state and position
 * while the round clock runs. Finally it lets three rounds run out to the decision and back to the
 * main menu.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 2: an exhibition fight from the boxer carousel to the decision. */
public class ExhibitionTest {
    @Test
    public void picksAnUnlockedBoxerAndFightsAllRoundsToTheDecision() throws Exception {
        final GameHost game = GameHost.fresh().toMainMenu();
        // Shortest rounds: the round time option cycles 60, 70, 80, 90, 20.
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.DOWN);
        // Four presses move the round time from 60 to 20; LEFT_SOFT leaves the options.
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT, GameHost.LEFT_SOFT);
        assertEquals((byte) 20, game.get("roundTime"));

        game.press(GameHost.RIGHT_SOFT);
        assertEquals(4, game.state());
        game.scroll(GameHost.RIGHT);
        game.scroll(GameHost.RIGHT);
        game.scroll(GameHost.RIGHT);
        assertEquals(4, game.get("selectedIndex"));
        // Slot 4 is locked on a fresh start, so the key does nothing here.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("a locked boxer cannot be picked", 4, game.state());
        game.scroll(GameHost.LEFT);
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(8, game.state());
        Object player = game.get("playerFighter");
        final Object opponent = game.get("opponentFighter");
        // The boxer picked in the carousel becomes the opponent.
        assertEquals(3, game.get(opponent, "boxerIndex"));

        game.press(GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());
        int clock = (Integer) game.get("roundTimer");
        final String opponentAt = game.get(opponent, "owner").toString();
        // Waits until the text of the opponent's owner changes, so the fight has begun to update
        // before any key goes in.
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !opponentAt.equals(game.get(opponent, "owner").toString());
            }
        }, 5000);
        game.hold('1', 100);
        game.awaitValue(player, "state", (byte) 6, 1000);
        game.press('5');
        game.awaitValue(player, "state", (byte) 12, 1000);
        Object position = game.get(player, "owner").toString();
        game.hold(GameHost.UP, 400);
        assertNotEquals(position, game.get(player, "owner").toString());
        // The opponent is put into state 17 by hand, so the '2' key meets a known opponent state.
        game.call(opponent, "setState", (byte) 17);
        game.hold('2', 100);
        game.awaitValue(player, "state", (byte) 16, 1000);
        assertTrue((Integer) game.get("roundTimer") < clock);

        for (int round = 0; round < 3; round++) {
            // Twenty-second rounds end well within 30 seconds, and each side's score for the round
            // must be 1 to 10.
            game.await(10, 30000);
            int[][] scores = (int[][]) game.get("roundScores");
            assertTrue(scores[0][round] > 0 && scores[0][round] <= 10);
            assertTrue(scores[1][round] > 0 && scores[1][round] <= 10);
            if (round < 2) {
                game.press(GameHost.RIGHT_SOFT);
                assertEquals(9, game.state());
            }
        }
        int result = (Integer) game.get("resultTextIndex");
        // With no knockdowns forced, only 66 or 67 is accepted.
        assertTrue("a decision or a draw", result == 66 || result == 67);
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(2, game.state());
    }
}
