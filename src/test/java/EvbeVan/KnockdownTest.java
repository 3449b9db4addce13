/*
 * Plays knockdowns in a real exhibition. It empties the opponent's meter to one point, lands a
 * jab, and follows the count until he gets up. It then repeats with two knockdowns already set, so
 * the third one ends the fight.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: an emptied meter knocks a fighter down; the count runs; the third knockdown ends the fight. */
public class KnockdownTest {
    @Test
    public void emptiedMeterKnocksDownCountsAndTheThirdKnockdownEndsTheFight() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu().startExhibition();
        Object opponent = game.get("opponentFighter");

        game.set(opponent, "health", 1);
        game.landJab();
        assertEquals(23, game.state());
        assertEquals(1, game.get(opponent, "knockdowns"));
        assertEquals((byte) 1, ((byte[]) game.get("knockdownLog"))[0]);
        game.await(24, 9000);
        // By the time the count moves to its next state, at least three have been counted.
        assertTrue((Integer) game.get("countdown") >= 3);
        game.await(9, 2000);
        assertEquals("he got up", (byte) 2, game.get(opponent, "state"));

        game.set(opponent, "knockdowns", 2);
        game.set(opponent, "health", 1);
        game.landJab();
        assertEquals(23, game.state());
        assertEquals(14, game.get("countdownLimit"));
        game.await(10, 16000);
        assertEquals("knockout", 65, game.get("resultTextIndex"));
        // Winner 0 is the player, who landed the jab.
        assertEquals(0, game.get("winnerIndex"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(2, game.state());
    }
}
