/*
 * Walks a running exhibition fight through its pause menu with simulated key presses, checking the
 * state number after each step. The round timer must not change while paused. Two menu entries
 * switch music and effects off, and a third opens state 18, from which the left soft key returns
 * to the pause menu. Resuming keeps the very same score array, and a further path through states
 * 16 and 25 ends in state 2.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 4: the pause menu of a fight. */
public class PauseTest {
    @Test
    public void pauseMenuResumesTogglesShowsHelpAndQuitsTheFight() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu().startExhibition();
        Object scores = game.get("roundScores");
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(20, game.state());
        int clock = (Integer) game.get("roundTimer");
        // A running clock would have had 1.5 seconds to change, so an equal value shows the pause
        // holds it.
        Thread.sleep(1500);
        assertEquals("the round clock stands still", clock, game.get("roundTimer"));

        // Each DOWN moves to the next entry and RIGHT_SOFT toggles it, so the first pair switches
        // music and the second switches effects.
        game.pressAll(GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.RIGHT_SOFT);
        assertEquals(0, game.get("musicOn"));
        assertEquals(0, game.get("sfxOn"));
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT);
        assertEquals(18, game.state());
        game.press(GameHost.LEFT_SOFT);
        assertEquals(20, game.state());

        game.press(GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());
        // Identity, not equality, is checked, so resuming must not build a new score array.
        assertSame("the same fight goes on", scores, game.get("roundScores"));
        assertEquals(32, game.get("softKeyRight"));

        game.pressAll(GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT);
        assertEquals(16, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(25, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(2, game.state());
    }
}
