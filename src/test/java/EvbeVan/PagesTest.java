/*
 * Opens the tips, help and about pages from the menus and checks their paging. Tips advance by
 * themselves or on the right soft key. Help stops at its first and last page.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 10: tips, help and about. */
public class PagesTest {
    private GameHost game;

    private void awaitPage(final int page, long millis) throws Exception {
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A page counts as shown only once its slide has finished.
                return (Integer) game.get("selectedIndex") == page && !(Boolean) game.get("slideOut");
            }
        }, millis);
    }

    @Test
    public void tipsSlideByThemselvesOrOnAKeyHelpTurnsAndAboutShowsTheVersion() throws Exception {
        game = GameHost.fresh().toMainMenu();
        game.pressAll(GameHost.DOWN, GameHost.DOWN, GameHost.RIGHT_SOFT, GameHost.UP, GameHost.RIGHT_SOFT);
        assertEquals(19, game.state());
        assertEquals(9, game.get("itemCount"));
        awaitPage(0, 2000);
        // Page 1 arrives within six seconds without any key.
        awaitPage(1, 6000);
        game.press(GameHost.RIGHT_SOFT);
        awaitPage(2, 2000);
        game.pressAll(GameHost.LEFT_SOFT, GameHost.LEFT_SOFT);
        assertEquals(2, game.state());

        game.pressAll(GameHost.UP, GameHost.UP, GameHost.RIGHT_SOFT);
        assertEquals(18, game.state());
        // LEFT on page 0 stays there, so two RIGHT presses reach page 2.
        game.pressAll(GameHost.LEFT, GameHost.RIGHT, GameHost.RIGHT);
        assertEquals(2, game.get("selectedIndex"));
        for (int i = 0; i < 8; i++)
            game.press(GameHost.RIGHT);
        assertEquals("ten pages, the last one stays", 9, game.get("selectedIndex"));
        game.pressAll(GameHost.LEFT_SOFT, GameHost.UP, GameHost.RIGHT_SOFT);
        assertEquals(32, game.state());
        // The about text is entry 120 of the texts table.
        assertEquals("VERSION 1.0.0", ((String[]) game.get("texts"))[120]);
    }
}
