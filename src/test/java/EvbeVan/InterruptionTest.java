/*
 * Hides the screen by calling hideNotify, first during a fight and then during a knockdown count.
 * It checks what the game pauses and what it leaves running.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: the host hides the game's screen during a fight. */
public class InterruptionTest {
    @Test
    public void hidingPausesTheFightAndTheRightSoftKeyResumesIt() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu().startExhibition();
        game.call("hideNotify");
        assertEquals(33, game.state());
        int clock = (Integer) game.get("roundTimer");
        Thread.sleep(1500);
        assertEquals("the round clock stands still", clock, game.get("roundTimer"));

        game.press(GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());
        // After resuming, the right soft key is back to opening the fight's own pause menu.
        assertEquals(32, game.get("softKeyRight"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("the fight's own pause menu still opens", 20, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());

        Object opponent = game.get("opponentFighter");
        game.set(opponent, "health", 1);
        game.landJab();
        assertEquals(23, game.state());
        game.call("hideNotify");
        game.press(GameHost.RIGHT_SOFT);
        // Hiding during the count must not count the knockdown again, so the second log entry
        // stays -1.
        assertEquals("the count goes on", 23, game.state());
        assertEquals("the knockdown is not counted again", 1, game.get(opponent, "knockdowns"));
        assertEquals((byte) -1, ((byte[]) game.get("knockdownLog"))[1]);
        assertEquals(32, game.get("softKeyRight"));
    }
}
