/*
 * Opens the exit question from the main menu and answers no, then yes. Through MIDletBridge it
 * checks that only yes ends the MIDlet.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: leaving the game from the main menu. */
public class ExitTest {
    @Test
    public void noGoesBackAndYesEndsTheMidlet() throws Exception {
        GameHost game = GameHost.fresh().toMainMenu();
        game.press(GameHost.LEFT_SOFT);
        assertEquals(16, game.state());
        game.press(GameHost.LEFT_SOFT);
        assertEquals(2, game.state());
        assertNotNull(MIDletBridge.getMIDletContext(game.midlet));

        game.pressAll(GameHost.LEFT_SOFT, GameHost.RIGHT_SOFT);
        // After the yes answer, the bridge has no context left for the MIDlet.
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(game.midlet));
    }
}
