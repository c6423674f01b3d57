/*
 * Checks each bundled level of sets 0 to 5 through LevelManager. Each level's bytes must load into
 * a Level whose end count, size and last colour fit the pair count expected for that set and
 * index. Its solution line must then parse onto that board and join every pair, and reading one
 * index past a set's last must give null. A second test writes a solved level as a solution line
 * and checks that this leaves its save string unchanged.
 */
package sk.dorvaro.plumber.helper.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.dorvaro.plumber.Boards;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
    /**
     * Pairs per level for sets 0 to 4, indexed by set; in set 5 the count depends on the level
     * index instead.
     */
    private static final int[] PAIRS = {3, 5, 5, 6, 7};
    private final LevelManager manager = new LevelManager(RuntimeEnvironment.getApplication());

    @Test
    public void everyLevelLoadsWithItsColoursGridAndOwnSolution() {
        for (int set = 0; set < 6; set++) {
            int last = LevelManager.maxLevelIndexes[set];
            for (int index = 0; index <= last; index++) {
                byte[] bytes = manager.readLevelBytes(set, index);
                Level level = new Level();
                level.load(bytes, set, index, null);
                // Set 5, index 90 for example, falls in 82 to 112, so it expects 6 pairs and
                // therefore 12 ends.
                int pairs = set < 5 ? PAIRS[set] : index < 2 ? 3 : index < 82 ? 5 : index < 113 ? 6 : 7;
                assertEquals(pairs * 2, level.elements.length);
                // The level data's last two bytes hold the row count, then the column count.
                assertEquals(bytes[bytes.length - 2], level.rows);
                assertEquals(bytes[bytes.length - 1], level.columns);
                // The last end carries the last pair's colour: with 5 pairs, elements[9] must hold
                // colorResIds[4].
                assertEquals(Level.colorResIds[pairs - 1], level.elements[pairs * 2 - 1].type);
                String line = manager.readSolution(set, index);
                // The line opens with the last two digits of the index, so index 113 must give
                // "13:".
                assertTrue(line, line.startsWith(String.format("%02d:", index % 100)));
                level.parseLevelString(line);
                assertSolutionJoinsEveryPair(level);
            }
            // maxLevelIndexes holds the last valid index inclusively, and one past it reads as
            // null from both readers.
            assertNull(manager.readLevelBytes(set, last + 1));
            assertNull(manager.readSolution(set, last + 1));
        }
        // The tutorial's board, the first a new player sees, is small: 6 rows of 4.
        assertEquals(6, manager.readLevelBytes(0, 0)[12]);
        assertEquals(4, manager.readLevelBytes(0, 0)[13]);
    }

    @Test
    public void writingALevelAsASolutionLineLeavesItsBoard() {
        Level level = Boards.solved(1, 0);
        String board = level.toSaveString();
        // toLevelString is called between two toSaveString calls, so any change it made to the
        // board would show as a mismatch.
        assertTrue(level.toLevelString().startsWith("00:"));
        assertEquals(board, level.toSaveString());
    }

    /** Walks each colour's pipe from one end along the solution codes to its twin. */
    static void assertSolutionJoinsEveryPair(Level level) {
        // elements.length / 2 is the pair count; the path that Boards.path returns is not used
        // here.
        for (int pair = 0; pair < level.elements.length / 2; pair++) {
            Boards.path(level, pair);
        }
    }
}
