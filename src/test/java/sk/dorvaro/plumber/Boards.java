package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;

/** Reads a level's own solution and plays it with touches, as a player does. */
public final class Boards {
    private static final int[][] STEPS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /** The level with its solution from the set's .sol file. */
    public static Level solved(int set, int index) {
        LevelManager manager = new LevelManager(RuntimeEnvironment.getApplication());
        Level level = new Level();
        level.load(manager.readLevelBytes(set, index), set, index, null);
        level.parseLevelString(manager.readSolution(set, index));
        return level;
    }

    /**
     * The cells [row, column] from the first end of a pair along the solution's pipe to its twin;
     * fails when the solution does not join them.
     */
    public static List<int[]> path(Level level, int pair) {
        int[][] ends = new int[level.rows][level.columns];
        for (Element e : level.elements) {
            assertNotNull(e);
            assertTrue(e.row >= 0 && e.row < level.rows && e.column >= 0 && e.column < level.columns);
            ends[e.row][e.column] = e.type;
        }
        Element a = level.elements[pair * 2], b = level.elements[pair * 2 + 1];
        List<int[]> cells = new ArrayList<int[]>();
        cells.add(new int[] {a.row, a.column});
        int py = a.row, px = a.column, y = -1, x = -1;
        for (int[] d : STEPS) {
            int ny = py + d[0], nx = px + d[1];
            if (ny >= 0 && nx >= 0 && ny < level.rows && nx < level.columns
                    && level.pipes[ny][nx] == a.type && opens(level.solution[ny][nx], -d[0], -d[1])) {
                y = ny;
                x = nx;
            }
        }
        assertTrue("no pipe leaves " + a, y >= 0);
        while (ends[y][x] == 0) {
            assertEquals(a.type, level.pipes[y][x]);
            assertTrue(cells.size() < level.rows * level.columns);
            cells.add(new int[] {y, x});
            int[] next = null;
            for (int[] d : STEPS) {
                if (opens(level.solution[y][x], d[0], d[1]) && !(y + d[0] == py && x + d[1] == px)) {
                    next = d;
                }
            }
            py = y;
            px = x;
            y += next[0];
            x += next[1];
        }
        assertEquals(b.row, y);
        assertEquals(b.column, x);
        cells.add(new int[] {y, x});
        return cells;
    }

    /** Whether a piece of the given solution code opens towards (dy, dx). */
    private static boolean opens(int code, int dy, int dx) {
        String open = new String[] {"UD", "LR", "UL", "UR", "DL", "DR"}[code];
        return open.indexOf(dy < 0 ? 'U' : dy > 0 ? 'D' : dx < 0 ? 'L' : 'R') >= 0;
    }

    /** Drags a finger along the cells of a board view (field names as the view keeps them). */
    public static void drag(View view, List<int[]> cells, String cellField, String offsetField) {
        float cell = ((Number) ReflectionHelpers.getField(view, cellField)).floatValue();
        float offset = ((Number) ReflectionHelpers.getField(view, offsetField)).floatValue();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(now, now, action,
                    offset + cells.get(i)[1] * cell + cell / 2, cells.get(i)[0] * cell + cell / 2, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Puts a finger down through the activity's window on an end in the board's top row and
     * returns its colour.
     */
    public static int touchTopRowEnd(Activity activity, View view, Level level) {
        float cell = ((Number) ReflectionHelpers.getField(view, "cellSize")).floatValue();
        float offset = ((Number) ReflectionHelpers.getField(view, "gridOffsetX")).floatValue();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (Element e : level.elements) {
            if (e.row == 0) {
                long now = SystemClock.uptimeMillis();
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        at[0] + offset + e.column * cell + cell / 2, at[1] + cell / 2, 0));
                return e.type;
            }
        }
        throw new AssertionError("no end in the top row");
    }
}
