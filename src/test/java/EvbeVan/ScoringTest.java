/*
 * Checks finishRound's round scoring, the points decision after the last round, and the knockout.
 * One game is shared by the class, and newFight puts every field it reads back to a fresh
 * three-round fight before each test, and again when a test calls it mid-way. round() sets both
 * current scores to 10, sets the balance and finishes the round, so each case differs only in
 * balance, knockdowns or starting round.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Round scoring, the decision and the knockout, in BoxingGameCanvas.finishRound. */
public class ScoringTest {
    private static GameHost game;
    private Object player;
    private Object opponent;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.fresh().toMainMenu();
    }

    @Before
    public void newFight() throws Exception {
        player = game.get("playerFighter");
        opponent = game.get("opponentFighter");
        game.set("roundCount", (byte) 3);
        game.set("roundIndex", 0);
        game.set("roundScores", new int[][] { { 10, -1, -1 }, { 10, -1, -1 } });
        game.set("knockdownLog", new byte[] { -1, -1, -1, -1, -1, -1 });
        game.set("playerWon", false);
        game.set("opponentWon", false);
        game.set(player, "knockdowns", 0);
        game.set(opponent, "knockdowns", 0);
        // The opponent's boxer index is 5, so a winnerIndex of 5 means the opponent won and 0 the
        // player.
        game.set(opponent, "boxerIndex", 5);
    }

    private int[][] round(int balance) throws Exception {
        int[][] scores = (int[][]) game.get("roundScores");
        // roundIndex is read before finishRound, which moves it on, so these writes go to the
        // round being finished.
        scores[0][(Integer) game.get("roundIndex")] = 10;
        scores[1][(Integer) game.get("roundIndex")] = 10;
        game.set("scoreBalance", balance);
        game.call("finishRound");
        assertEquals(10, game.state());
        return scores;
    }

    @Test
    public void aBalanceBeyondTwentyCostsTheSideBehindAPointAndEqualTotalsDraw() throws Exception {
        // A balance of -21 takes a point from the player in round 0, 20 takes nothing in round 1,
        // and 21 takes a point from the opponent in round 2; both totals are then 29, a draw.
        round(-21);
        round(20);
        int[][] scores = round(21);
        assertArrayEquals(new int[] { 9, 10, 10 }, scores[0]);
        assertArrayEquals(new int[] { 10, 10, 9 }, scores[1]);
        assertEquals("a draw", 67, game.get("resultTextIndex"));
        assertFalse((Boolean) game.get("playerWon") || (Boolean) game.get("opponentWon"));
    }

    @Test
    public void knockdownsCostTheirDifference() throws Exception {
        // The log holds three 0 entries and one 1 entry; the player's score drops from 10 to 8, by
        // the difference of two, and the opponent keeps 10.
        game.set("knockdownLog", new byte[] { 0, 1, 0, 0, -1, -1 });
        int[][] scores = round(0);
        assertEquals(8, scores[0][0]);
        assertEquals(10, scores[1][0]);
        assertEquals("the fight goes on", 0, game.get("resultTextIndex"));
        assertEquals(1, game.get("roundIndex"));
    }

    @Test
    public void theLastRoundDecidesOnTotalPoints() throws Exception {
        game.set("roundIndex", 2);
        // The player's totals come to 10 + 9 + 10 = 29 against 9 + 9 + 10 = 28, so the player wins
        // on points.
        game.set("roundScores", new int[][] { { 10, 9, -1 }, { 9, 9, -1 } });
        round(0);
        assertTrue((Boolean) game.get("playerWon"));
        assertEquals(66, game.get("resultTextIndex"));
        assertEquals(0, game.get("winnerIndex"));

        newFight();
        game.set("roundIndex", 2);
        // Swapped, the opponent has 29 against 28 and wins.
        game.set("roundScores", new int[][] { { 9, 9, -1 }, { 10, 9, -1 } });
        round(0);
        assertTrue((Boolean) game.get("opponentWon"));
        assertEquals(5, game.get("winnerIndex"));
    }

    @Test
    public void aThirdKnockdownEndsTheFightWhateverThePoints() throws Exception {
        game.set(player, "knockdowns", 3);
        round(50);
        assertTrue((Boolean) game.get("opponentWon"));
        assertEquals(65, game.get("resultTextIndex"));
        assertEquals(5, game.get("winnerIndex"));
        // A balance of 50 would cost the opponent a point if the round were scored, so the 10 that
        // round() wrote must still stand.
        assertEquals("no points are scored", 10, ((int[][]) game.get("roundScores"))[1][0]);

        newFight();
        game.set(opponent, "knockdowns", 3);
        round(-50);
        assertTrue((Boolean) game.get("playerWon"));
        assertEquals(0, game.get("winnerIndex"));
    }
}
