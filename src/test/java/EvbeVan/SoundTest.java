/*
 * Checks that the media players follow the music and effects switches. Player 0 plays the menu
 * music, and player 2 plays when a jab lands. awaitPlaying polls up to 1.5 seconds, since starting
 * and stopping players happens apart from the key presses. Music is switched through the options
 * menu, and effects through the pause menu of a fight.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 14: music and effects through the host's media players, following their switches. */
public class SoundTest {
    private GameHost game;

    private Player player(int track) throws Exception {
        // The players array is a static field of SoundPlayer, read by reflection and indexed by
        // track.
        return ((Player[]) game.get(game.type("SoundPlayer"), "players"))[track];
    }

    private void awaitPlaying(final int track, final boolean playing) throws Exception {
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Passes once the player's STARTED state matches what is wanted, whether that is
                // on or off.
                return (player(track).getState() == Player.STARTED) == playing;
            }
        }, 1500);
    }

    /** Toggles the music in the options' sound menu, then leaves the options. */
    private void switchMusic() throws Exception {
        // DOWN, DOWN and RIGHT_SOFT open the options, the next RIGHT_SOFT opens the sound menu,
        // and the last toggles music; the two LEFT_SOFT presses back out to state 2.
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
        game.pressAll(GameHost.LEFT_SOFT, GameHost.LEFT_SOFT);
    }

    @Test
    public void musicFollowsItsSwitchAndPunchesPlayEffectsOnlyWhileEffectsAreOn() throws Exception {
        game = GameHost.fresh().toMainMenu();
        awaitPlaying(0, true);
        switchMusic();
        assertEquals(2, game.state());
        awaitPlaying(0, false);
        switchMusic();
        awaitPlaying(0, true);

        game.startExhibition();
        awaitPlaying(1, false);
        game.landJab();
        awaitPlaying(2, true);

        // Pause, toggle the second entry (effects), then go back up to the first entry and resume
        // into state 9.
        game.pressAll(GameHost.RIGHT_SOFT, GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.UP, GameHost.UP,
                GameHost.RIGHT_SOFT);
        assertEquals(9, game.state());
        awaitPlaying(2, false);
        game.landJab();
        // Half a second gives a wrongly started effect time to show before tracks 1 to 5 are
        // checked.
        Thread.sleep(500);
        for (int track = 1; track < 6; track++)
            assertNotEquals(Player.STARTED, player(track).getState());
    }
}
