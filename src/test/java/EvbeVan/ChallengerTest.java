/*
 * Counts visits to the ranking from the main menu to find when a lower boxer challenges the
 * player. It also checks what declining costs and that accepting leads to the fight setup. The
 * ranking array is fetched once and checked later, because it is the game's own live array.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: a challenger from below on the fourth ranking visit without a climb. */
public class ChallengerTest {
    private GameHost game;

    /** Opens the ranking from the main menu as many times as asked, going back between visits. */
    private void visitRanking(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // The first visit starts at the main menu, so only later visits go back first. Callers
            // still back out themselves before a new call.
            if (i > 0)
                game.press(GameHost.LEFT_SOFT);
            game.pressAll(GameHost.DOWN, GameHost.RIGHT_SOFT);
        }
    }

    @Test
    public void everySecondDeclineDropsThePlayerAndAcceptLeadsToTheFight() throws Exception {
        game = GameHost.fresh().toMainMenu();
        Object ranking = game.get(game.type("BoxerAnimation"), "ranking");
        visitRanking(3);
        assertEquals(5, game.state());
        game.press(GameHost.LEFT_SOFT);
        visitRanking(1);
        assertEquals("a challenger on the fourth visit", 28, game.state());
        int challenger = (Integer) game.get("pendingOpponent");
        assertTrue("from below the player", challenger >= 1 && challenger <= 3);

        game.press(GameHost.LEFT_SOFT);
        assertEquals(5, game.state());
        // In a fresh ranking the player 0 sits in slot 3, with boxers 1 to 3 below him.
        assertArrayEquals("the first decline costs nothing", new int[] { 1, 2, 3, 0, 4, 5, 6, 7, 8, 9 }, (int[]) ranking);
        game.press(GameHost.LEFT_SOFT);
        // After the decline, the next challenger comes on the third visit.
        visitRanking(3);
        assertEquals(28, game.state());
        game.press(GameHost.LEFT_SOFT);
        assertArrayEquals("the second drops him a slot", new int[] { 1, 2, 0, 3, 4, 5, 6, 7, 8, 9 }, (int[]) ranking);

        game.press(GameHost.LEFT_SOFT);
        visitRanking(3);
        assertEquals(28, game.state());
        challenger = (Integer) game.get("pendingOpponent");
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(6, game.state());
        assertEquals(challenger, game.get(game.get("opponentFighter"), "boxerIndex"));
    }

    @Test
    public void inTheBottomSlotTheFourthVisitShowsTheList() throws Exception {
        game = GameHost.fresh().toMainMenu();
        Class<?> boxers = game.type("BoxerAnimation");
        // The player sits in slot 0 with no boxer below to challenge him, so the list shows every
        // name.
        System.arraycopy(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 0, (int[]) game.get(boxers, "ranking"), 0, 10);
        visitRanking(4);
        assertEquals(5, game.state());
        assertEquals(((String[]) game.get(boxers, "names")).length, game.get("itemCount"));
    }
}
