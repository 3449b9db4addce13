/*
 * Checks how the '#' marks in a text are filled. fillPlaceholders puts the first number at the
 * first mark and the second at the next, and removes any marks after that. fillPlaceholder puts
 * one string at every mark.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The '#' placeholders that texts are filled in with. */
public class ResourceLoaderTest {
    @Test
    public void fillPlaceholdersTakesTwoNumbersInTurnAndDropsFurtherMarks() {
        assertEquals("PAGE 3 OF 10", ResourceLoader.fillPlaceholders("PAGE # OF #", 3, 10));
        assertEquals("1-2-", ResourceLoader.fillPlaceholders("#-#-#", 1, 2));
        // -1 counts as no first number, so 5 fills the first mark and the second mark is removed,
        // leaving "5 ".
        assertEquals("a used first number passes to the second", "5 ", ResourceLoader.fillPlaceholders("# #", -1, 5));
    }

    @Test
    public void fillPlaceholderPutsTheSameTextAtEveryMark() {
        assertEquals("REISS VS REISS", ResourceLoader.fillPlaceholder("# VS #", "REISS"));
        assertEquals("NO MARK", ResourceLoader.fillPlaceholder("NO MARK", "X"));
    }
}
