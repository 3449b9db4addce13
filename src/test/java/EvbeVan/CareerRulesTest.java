/*
 * Drives the code that ends a career fight in one running game. Each test sets the fighters and
 * the state by reflection, then calls endFight, finishRound, applyStatBonus or handleBackKey. It
 * then reads the game's live ranking, lock and stat tables. The game starts only once for the
 * whole class, so newCareer must undo what the previous test changed before each test.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The career's ranking, unlocks, champion, penalties and stat limits. */
public class CareerRulesTest {
    private static GameHost game;
    private int[] ranking;
    private boolean[] locked;
    private int[][] stats;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.fresh().toMainMenu();
    }

    @Before
    public void newCareer() throws Exception {
        Class<?> boxers = game.type("BoxerAnimation");
        game.call("resetCareer");
        // These are the game's own static arrays, not copies, so writes below change the game and
        // asserts read its current values.
        ranking = (int[]) game.get(boxers, "ranking");
        locked = (boolean[]) game.get(boxers, "locked");
        stats = (int[][]) game.get(boxers, "stats");
        for (int i = 0; i < locked.length; i++)
            locked[i] = i > 3;
        game.set("careerMode", true);
        game.set("playerWon", false);
        game.set("state", (byte) 10);
    }

    private void endFight(int opponent, boolean won) throws Exception {
        game.set(game.get("opponentFighter"), "boxerIndex", opponent);
        game.set("playerWon", won);
        game.call("endFight");
    }

    @Test
    public void beatingTheBoxerAboveSwapsPlacesAndUnlocksHim() throws Exception {
        endFight(4, true);
        // After resetCareer the player (0) sits in slot 3, so beating boxer 4 in slot 4 trades
        // their two places.
        assertArrayEquals(new int[] { 1, 2, 3, 4, 0, 5, 6, 7, 8, 9 }, ranking);
        assertFalse(locked[4]);
        assertEquals(26, game.state());
    }

    @Test
    public void beatingABoxerBelowOrLosingKeepsTheRanking() throws Exception {
        int[] before = ranking.clone();
        endFight(2, true);
        assertArrayEquals(before, ranking);
        assertEquals("no climb", 5, game.state());
        // endFight moved the state to 5, so it is set back before the second fight.
        game.set("state", (byte) 10);
        endFight(4, false);
        assertArrayEquals(before, ranking);
        assertTrue(locked[4]);
    }

    @Test
    public void reachingTheTopSlotShowsTheChampion() throws Exception {
        // The player sits in slot 8, one below the top slot 9.
        System.arraycopy(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 0, 9 }, 0, ranking, 0, 10);
        locked[9] = false;
        endFight(9, true);
        assertEquals(0, ranking[9]);
        assertEquals(15, game.state());
    }

    @Test
    public void lostAndAbandonedFightsCostStats() throws Exception {
        // The player's first three stats start at 40, 50 and 30, and each must fall by at least 2
        // after a round with three knockdowns.
        game.set(game.get("playerFighter"), "knockdowns", 3);
        game.call("finishRound");
        for (int i = 0; i < 3; i++)
            assertTrue(stats[0][i] <= new int[] { 40, 50, 30 }[i] - 2);

        game.call("resetCareer");
        game.set("state", (byte) 25);
        endFight(4, false);
        for (int i = 0; i < 3; i++)
            assertTrue(stats[0][i] <= new int[] { 40, 50, 30 }[i] - 2);
        assertEquals(5, game.state());
    }

    @Test
    public void statsStayBetweenTenAndAHundred() throws Exception {
        // 500 would pass the top of the range and -500 the bottom; both are clamped.
        game.call("applyStatBonus", (byte) 1, 500);
        assertEquals(100, stats[0][1]);
        game.call("applyStatBonus", (byte) 1, -500);
        assertEquals(10, stats[0][1]);
    }

    @Test
    public void everySecondDeclineDropsThePlayerButNotFromTheBottomTwoSlots() throws Exception {
        System.arraycopy(new int[] { 1, 0, 2, 3, 4, 5, 6, 7, 8, 9 }, 0, ranking, 0, 10);
        for (int i = 0; i < 2; i++) {
            // handleBackKey leaves state 28, so it is set again before the second decline. The
            // player in slot 1 must still stay where he is.
            game.set("state", (byte) 28);
            game.call("handleBackKey");
        }
        assertArrayEquals(new int[] { 1, 0, 2, 3, 4, 5, 6, 7, 8, 9 }, ranking);
    }
}
