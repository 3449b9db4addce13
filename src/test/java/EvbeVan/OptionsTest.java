/*
 * Changes every option through the keys and checks the record written on leaving the options. It
 * then restarts on the same record stores to see the options loaded again.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the options, stored on leaving them and loaded at the next start. */
public class OptionsTest {
    @Test
    public void optionsAreStoredOnLeavingAndLoadedAtTheNextStart() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu();
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals(35, game.state());
        // Right soft switches music off, down moves to sound effects, right soft switches those
        // off, and left soft goes back.
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.LEFT_SOFT);
        assertEquals(0, game.get("musicOn"));
        assertEquals(0, game.get("sfxOn"));
        assertEquals(3, game.state());

        game.press(GameHost.DOWN);
        // Nine presses take the round count from 3 to 12.
        for (int i = 0; i < 9; i++)
            game.press(GameHost.RIGHT_SOFT);
        assertEquals((byte) 12, game.get("roundCount"));
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals("after 12 come 3, then 4", (byte) 4, game.get("roundCount"));

        game.press(GameHost.DOWN);
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals((byte) 90, game.get("roundTime"));
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals("after 90 come 20, then 30", (byte) 30, game.get("roundTime"));

        game.press(GameHost.LEFT_SOFT);
        assertEquals(2, game.state());
        // The record is music 0, effects 0, then round count and round time as two digits each: 0,
        // 0, 04, 30.
        assertEquals("000430", new String(game.record("tysonset")));

        game = GameHost.start().toMainMenu();
        assertEquals(0, game.get("musicOn"));
        assertEquals(0, game.get("sfxOn"));
        assertEquals((byte) 4, game.get("roundCount"));
        assertEquals((byte) 30, game.get("roundTime"));
    }
}
