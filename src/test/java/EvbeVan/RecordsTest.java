/*
 * Checks that the settings record and the career record read back what was saved, and how a record
 * shorter than the full layout is read. A single game is started once for the class, and both
 * tests change its shared static state. Values are set straight into fields by reflection before
 * saving, and checked in those fields after loading.
 */
package EvbeVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings record ("tysonset") and the career record ("tysongame"). */
public class RecordsTest {
    private static GameHost game;
    private static Class<?> boxers;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.fresh().toMainMenu();
        boxers = game.type("BoxerAnimation");
    }

    /**
     * roundCount and roundTime are set as byte values, matching how the other tests set these same
     * fields.
     */
    private void setSettings(int music, int effects, int rounds, int time) throws Exception {
        game.set("musicOn", music);
        game.set("sfxOn", effects);
        game.set("roundCount", (byte) rounds);
        game.set("roundTime", (byte) time);
    }

    private String settings() throws Exception {
        return "" + game.get("musicOn") + game.get("sfxOn") + game.get("roundCount") + "/" + game.get("roundTime");
    }

    @Test
    public void settingsReadBackWhatWasStoredAndAShortRecordKeepsTheRest() throws Exception {
        setSettings(0, 1, 12, 90);
        game.call("saveSettings");
        // The record is the four values written one after another: "0" + "1" + "12" + "90" gives
        // "011290".
        assertEquals("011290", new String(game.record("tysonset")));
        setSettings(1, 0, 3, 20);
        game.call("loadSettings");
        assertEquals("0112/90", settings());

        // A two-character record holds only the music and effects flags, so the round count 5 and
        // time 40 set next must survive the load.
        game.storeRecord("tysonset", "10");
        setSettings(0, 0, 5, 40);
        game.call("loadSettings");
        assertEquals("105/40", settings());
    }

    @Test
    public void theCareerReadsBackWhatWasStoredAndAShortRecordOnlyItsFields() throws Exception {
        // The arrays are held by reference, so the later asserts only pass if loading writes into
        // these same arrays.
        int[] ranking = (int[]) game.get(boxers, "ranking");
        boolean[] locked = (boolean[]) game.get(boxers, "locked");
        int[][] stats = (int[][]) game.get(boxers, "stats");
        ranking[3] = 5;
        ranking[5] = 0;
        locked[2] = true;
        stats[9] = new int[] { 100, 10, 7 };
        int[] savedRanking = ranking.clone();
        boolean[] savedLocks = locked.clone();
        game.call("saveGame");

        game.call("resetCareer");
        // resetCareer leaves locked[2] as it was here, so it is cleared by hand to show that the
        // load brings it back.
        locked[2] = false;
        game.call("loadSavedGame", false);
        assertArrayEquals(savedRanking, ranking);
        assertArrayEquals(savedLocks, locked);
        assertArrayEquals(new int[] { 100, 10, 7 }, stats[9]);

        // Ten lock characters, all "0", then two-digit ranking entries "09" and "08"; the load
        // sets ranking[0] to 9 and ranking[1] to 8 and keeps entries 2 to 9 as they were.
        game.storeRecord("tysongame", "0000000000" + "0908");
        // With true, the call must leave the arrays unchanged even though a record exists.
        game.call("loadSavedGame", true);
        assertArrayEquals("a stored career is left alone when only an empty store is wanted", savedLocks, locked);
        game.call("loadSavedGame", false);
        assertArrayEquals(new boolean[10], locked);
        assertArrayEquals(new int[] { 9, 8, 3, 5, 4, 0, 6, 7, 8, 9 }, ranking);
    }
}
