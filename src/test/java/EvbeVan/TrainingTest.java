/*
 * Goes from the main menu into career training and plays both drills, sparring and the stat
 * choice, up to the real fight in state 8. Drills are played by reading the canvas fields: the
 * target sequence in drill 1, and the lit zones with their timing in drill 2. Each punch waits
 * until both gloves are at rest, because a key pressed while a glove moves may be lost. Stats are
 * read from row 0 of the shared stats table before and after each step to check what each one
 * pays.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 6: career training, the two drills, sparring, and the stat choice before the fight. */
public class TrainingTest {
    /** The key that punches each target, by target number. */
    private static final int[] ZONE_KEYS = { '1', '2', '3', '4', '6', '7', '0', '9' };

    private GameHost game;

    private void awaitPhase(int phase, long millis) throws Exception {
        // trainingPhase is a byte, so the wanted phase is passed as a byte to compare equal.
        game.awaitValue(game.canvas, "trainingPhase", (byte) phase, millis);
    }

    private int stat(int n) throws Exception {
        return ((int[][]) game.get(game.type("BoxerAnimation"), "stats"))[0][n];
    }

    /** Waits for both gloves to be back at rest; the gloves only move while a drill runs. */
    private void awaitGloves() throws Exception {
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int phase = ((Number) game.get("trainingPhase")).intValue();
                // Outside phases 3 and 4 no drill runs, so the wait ends at once.
                return phase != 3 && phase != 4
                        || (Integer) game.get("activePunchA") == -1 && (Integer) game.get("activePunchB") == -1;
            }
        }, 3000);
    }

    private void punch(int zone) throws Exception {
        awaitGloves();
        game.press(ZONE_KEYS[zone]);
    }

    @Test
    public void drillsSparringAndTheChosenStatLeadToTheFight() throws Exception {
        game = GameHost.fresh().toMainMenu();
        // Career is entered, the list is scrolled up, and two selections lead to state 21, then
        // training in state 11.
        game.pressAll(GameHost.DOWN, GameHost.RIGHT_SOFT);
        game.scroll(GameHost.UP);
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals(21, game.state());
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(11, game.state());

        int power = stat(1);
        game.press(GameHost.RIGHT_SOFT);
        awaitPhase(4, 8000);
        int[] sequence = (int[]) game.get("trainingSequence");
        for (int i = 0; i < 3; i++)
            punch(sequence[i]);
        awaitPhase(2, 4000);
        assertEquals("the sequence grows", 4, game.get("trainingTarget"));
        awaitPhase(4, 8000);
        // (sequence[0] + 1) % 8 always differs from sequence[0], so this first punch is wrong and
        // ends the drill in phase 6.
        punch((sequence[0] + 1) % 8);
        awaitPhase(6, 4000);
        game.press(GameHost.RIGHT_SOFT);
        awaitPhase(1, 1000);
        // The sequence reached 4 before the miss, and 4 less two gives a gain of 2.
        assertEquals("drill 1 pays its target less two", power + 2, stat(1));

        int speed = stat(2);
        game.press(GameHost.RIGHT_SOFT);
        long end = System.currentTimeMillis() + 35000;
        while (((Number) game.get("trainingPhase")).intValue() == 3 && System.currentTimeMillis() < end) {
            // Only a target that stays lit while the glove flies to it scores.
            awaitGloves();
            byte[] lit = (byte[]) game.get("punchStates");
            long[] litAt = (long[]) game.get("punchTimes");
            long[] litFor = (long[]) game.get("punchDurations");
            for (int zone = 0; zone < lit.length; zone++) {
                // Only a zone lit for more than 800 ms longer is punched, and one press per pass,
                // so the glove can reach it before it goes out.
                if (lit[zone] == 1 && litAt[zone] + litFor[zone] - System.currentTimeMillis() > 800) {
                    game.press(ZONE_KEYS[zone]);
                    break;
                }
            }
            Thread.sleep(20);
        }
        // The target key 2 is also the select key, so it may already have closed the drill.
        if (game.state() == 11)
            game.press(GameHost.RIGHT_SOFT);
        assertEquals(12, game.state());
        assertTrue("drill 2 pays a fifth of its score", stat(2) > speed);

        game.press(GameHost.RIGHT_SOFT);
        assertEquals("sparring", 9, game.state());
        assertTrue((Boolean) game.get("trainingFight"));
        assertTrue((Integer) game.get("roundTimer") >= 89);
        // The pause menu's fourth entry and two confirmations leave sparring for the stat choice
        // in state 13.
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        assertEquals("stat choice", 13, game.state());

        int before = stat(1);
        // RIGHT moves the choice to stat 1, and the wait lets it fill by 15, capped at 100.
        game.pressAll(GameHost.RIGHT, GameHost.RIGHT_SOFT);
        assertEquals(30, game.state());
        Thread.sleep(1500);
        assertEquals("the chosen stat fills up", Math.min(100, before + 15), stat(1));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("then the real fight", 8, game.state());
    }
}
