/*
 * Checks two parts of BoxerAnimation directly, without a running game. One is startSpecial
 * rebuilding entry 16 of the shared frame tables from the boxer's energy. The other is
 * getDifficulty turning the boxer's third stat into a level.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** BoxerAnimation's built frame table for the special punch, and its difficulty clamp. */
public class BoxerAnimationTest {
    /**
     * frameSequences, frameDurations and stats are static, so every call here changes tables that
     * all boxers share, and each startSpecial call rebuilds entry 16.
     */
    private final BoxerAnimation boxer = new BoxerAnimation(new Vector2(), 0);

    @Test
    public void theSpecialJoinsFiveToEightRowsByEnergyWithOneMillisecondFrames() {
        boxer.energy = 45;
        boxer.startSpecial();
        assertArrayEquals(new byte[] { 23, 24, 25, 26, 23, 24, 25, 26, 19, 20, 21, 22, 31, 32, 33, 34, 27, 28, 29, 30 },
                BoxerAnimation.frameSequences[16]);
        int[] durations = new int[20];
        java.util.Arrays.fill(durations, 1);
        assertArrayEquals(durations, BoxerAnimation.frameDurations[16]);

        // Energy 0 still gives five rows (20 frames), as 45 does. A full 100 gives eight rows (32
        // frames), and the last of them equals the fourth frame of row 3.
        boxer.energy = 0;
        boxer.startSpecial();
        assertEquals(20, BoxerAnimation.frameSequences[16].length);
        boxer.energy = 100;
        boxer.startSpecial();
        assertEquals(32, BoxerAnimation.frameSequences[16].length);
        assertEquals(BoxerAnimation.frameSequences[3][3], BoxerAnimation.frameSequences[16][31]);
    }

    @Test
    public void difficultyIsTheThirdStatByTenBetweenTwoAndSeven() {
        boxer.boxerIndex = 9;
        int kept = BoxerAnimation.stats[9][2];
        int[] stat = { 90, 30, 15, 0 };
        // Example: 90 / 10 = 9 is cut down to 7, while 15 gives 1 and 0 gives 0, both raised to 2.
        int[] difficulty = { 7, 3, 2, 2 };
        for (int i = 0; i < stat.length; i++) {
            BoxerAnimation.stats[9][2] = stat[i];
            assertEquals(difficulty[i], boxer.getDifficulty());
        }
        // The stats table is static, so the old value is put back for later tests.
        BoxerAnimation.stats[9][2] = kept;
    }
}
