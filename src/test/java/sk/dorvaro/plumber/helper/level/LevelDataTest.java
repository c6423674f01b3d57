package sk.dorvaro.plumber.helper.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.dorvaro.plumber.helper.elements.Element;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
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
                int pairs = set < 5 ? PAIRS[set] : index < 2 ? 3 : index < 82 ? 5 : index < 113 ? 6 : 7;
                assertEquals(pairs * 2, level.elements.length);
                assertEquals(bytes[bytes.length - 2], level.rows);
                assertEquals(bytes[bytes.length - 1], level.columns);
                assertEquals(Level.colorResIds[pairs - 1], level.elements[pairs * 2 - 1].type);
                String line = manager.readSolution(set, index);
                assertTrue(line, line.startsWith(String.format("%02d:", index % 100)));
                level.parseLevelString(line);
                assertSolutionJoinsEveryPair(level);
            }
            assertNull(manager.readLevelBytes(set, last + 1));
            assertNull(manager.readSolution(set, last + 1));
        }
        // The tutorial's board, the first a new player sees, is small.
        assertEquals(3, manager.readLevelBytes(0, 0)[12]);
    }

    /** Walks each colour's pipe from one end along the solution codes to its twin. */
    static void assertSolutionJoinsEveryPair(Level level) {
        int[][] ends = new int[level.rows][level.columns];
        for (Element e : level.elements) {
            assertNotNull(e);
            assertTrue(e.column >= 0 && e.column < level.rows && e.row >= 0 && e.row < level.columns);
            ends[e.column][e.row] = e.type;
        }
        for (int i = 0; i < level.elements.length; i += 2) {
            Element a = level.elements[i], b = level.elements[i + 1];
            int py = a.column, px = a.row, y = -1, x = -1;
            for (int[] d : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                int ny = py + d[0], nx = px + d[1];
                if (ny >= 0 && nx >= 0 && ny < level.rows && nx < level.columns
                        && level.pipes[ny][nx] == a.type && links(level.solution[ny][nx], -d[0], -d[1])) {
                    y = ny;
                    x = nx;
                }
            }
            assertTrue("no pipe leaves " + a, y >= 0);
            for (int steps = 0; ends[y][x] == 0; steps++) {
                assertEquals(a.type, level.pipes[y][x]);
                assertTrue(steps < level.rows * level.columns);
                int[] next = null;
                for (int[] d : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                    if (links(level.solution[y][x], d[0], d[1]) && !(y + d[0] == py && x + d[1] == px)) {
                        next = d;
                    }
                }
                py = y;
                px = x;
                y += next[0];
                x += next[1];
            }
            assertEquals(b.column, y);
            assertEquals(b.row, x);
        }
    }

    /** Whether a piece of the given code opens towards (dy, dx). */
    private static boolean links(int code, int dy, int dx) {
        String open = new String[] {"UD", "LR", "UL", "UR", "DL", "DR"}[code];
        return open.indexOf(dy < 0 ? 'U' : dy > 0 ? 'D' : dx < 0 ? 'L' : 'R') >= 0;
    }
}
