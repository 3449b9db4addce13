/*
 * Starts the MIDlet and records each state it passes through until it reaches state 1, then checks
 * the main menu. The camera angle must change within 300 ms and the music player must be started.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the host starts the MIDlet, which shows splash, loading, title and the main menu with its music. */
public class StartTest {
    @Test
    public void startsThroughSplashLoadingAndTitleToTheTurningMainMenu() throws Exception {
        GameHost game = GameHost.fresh();
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 15000;
        // Polls every 5 ms for at most 15 seconds and adds a state only when it differs from the
        // last one seen, so a state held for many polls is listed once.
        while (game.state() != 1 && System.currentTimeMillis() < end) {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != game.state())
                seen.add(game.state());
            Thread.sleep(5);
        }
        // The final state is added after the loop, so a start that never reaches state 1 shows up
        // in the list.
        seen.add(game.state());
        assertEquals("[0, 17, 1]", seen.toString());

        game.toMainMenu();
        int angle = (Integer) game.get("cameraAngle");
        Thread.sleep(300);
        assertNotEquals(angle, game.get("cameraAngle"));
        Player music = ((Player[]) game.get(game.type("SoundPlayer"), "players"))[0];
        assertEquals(Player.STARTED, music.getState());
    }
}
