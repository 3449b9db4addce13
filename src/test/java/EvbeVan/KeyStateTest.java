/*
 * Sends raw key codes to the canvas through the host's display and reads its keyState bits. The
 * bits are 1 up, 2 down, 4 left and 8 right, then 16 to 128 for four action keys, and 256 and 512
 * for the soft keys. One game serves the whole class, and each test resets the state and the bits
 * first.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** GameScreen's key bits for press and release, with the keys as the game maps them. */
public class KeyStateTest {
    private static GameHost game;
    private static DisplayAccess keys;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.fresh().toMainMenu();
        keys = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
    }

    @Before
    public void idle() throws Exception {
        // A state no screen uses, so that the game's loop leaves the key bits alone.
        game.set("state", (byte) 7);
        game.set("keyState", 0);
    }

    /** Key events reach the canvas through the host's event thread, so the bits are awaited. */
    private void expect(int bits) throws Exception {
        expect("keyState", bits);
    }

    private void expect(final String field, final int value) throws Exception {
        try {
            GameHost.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return (Integer) game.get(field) == value;
                }
            }, 1000);
        } catch (AssertionError e) {
            // On a timeout, assertEquals reports the field name with the expected and actual
            // values.
            assertEquals(field, value, game.get(field));
        }
    }

    @Test
    public void aDirectionClearsItsOppositeAndItsReleaseOnlyItself() throws Exception {
        keys.keyPressed(GameHost.UP);
        keys.keyPressed(GameHost.LEFT);
        expect(1 | 4);
        // DOWN clears UP and RIGHT clears LEFT, so the bits end as 2 | 8.
        keys.keyPressed(GameHost.DOWN);
        keys.keyPressed(GameHost.RIGHT);
        expect(2 | 8);
        keys.keyReleased(GameHost.RIGHT);
        expect(2);
        keys.keyReleased(GameHost.DOWN);
        expect(0);
        expect("inputCounter", 0);
    }

    @Test
    public void aDiagonalSetsAndClearsTwoDirections() throws Exception {
        keys.keyPressed('1');
        expect(1 | 4);
        // In the game's key map, '6' sets down and right, and '8' sets up while keeping right.
        keys.keyPressed('6');
        expect(2 | 8);
        keys.keyPressed('8');
        expect(1 | 8);
        // Releasing '6' clears both its bits, down and right, and leaves up.
        keys.keyReleased('6');
        expect(1);
    }

    @Test
    public void theActionKeysSetTheirOwnBitsAndSoftKeysReplaceTheState() throws Exception {
        keys.keyPressed('2');
        keys.keyPressed('7');
        keys.keyPressed('5');
        keys.keyPressed('9');
        expect(16 | 32 | 64 | 128);
        keys.keyReleased('5');
        expect(16 | 32 | 128);
        // A soft key replaces all the bits instead of adding its own.
        keys.keyPressed(GameHost.RIGHT_SOFT);
        expect(512);
        keys.keyPressed(GameHost.LEFT_SOFT);
        expect(256);
        keys.keyReleased(GameHost.LEFT_SOFT);
        expect(0);
    }
}
