/*
 * Robolectric tests of story mode: the level chooser, stored level results, unlocking, and the
 * solution dialog. chooser resets the static showSolutions flag and waits for the first level
 * cell. play keeps the controller so the After method can stop the game. win joins every pair and
 * waits for the game's overlay. Level results are read back through DB.loadLevelStats.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sk.dorvaro.plumber.helper.DB;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelStat;
import sk.dorvaro.plumber.view.SolutionView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class StoryTest {
    private ActivityController<GameActivity> controller;

    private static LevelChooserActivity chooser() throws Exception {
        // showSolutions is static, so a toggle made in one test would otherwise carry over into
        // the next chooser.
        LevelChooserActivity.showSolutions = false;
        LevelChooserActivity chooser = Robolectric.buildActivity(LevelChooserActivity.class).setup().get();
        // Level cells are built asynchronously; view id 1 is the first level's cell, and later
        // cells follow as level index plus one.
        HostSurface.await(() -> chooser.findViewById(1) != null, 2000);
        return chooser;
    }

    private GameActivity play(Intent intent) throws Exception {
        controller = Games.play(intent);
        return controller.get();
    }

    private static void win(GameActivity game) throws Exception {
        Games.joinEveryPair(game.gameView);
        assertTrue(Games.awaitOverlay(game));
    }

    @After
    public void stopGame() {
        Games.stop(controller);
    }

    @Test
    public void wonLevelStoresTimeAndStarsUnlocksNextKeepsBetterResultAndResumes() throws Exception {
        LevelChooserActivity chooser = chooser();
        chooser.findViewById(1).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        // The first cell starts a game of type 6.
        assertEquals(6, intent.getIntExtra("type", 0));
        GameActivity game = play(intent);
        game.gameView.minutes = 0;
        game.gameView.seconds = 20; // 40 seconds used of the first set's minute

        win(game);
        LevelStat[] stats = DB.loadLevelStats(game, 0);
        // The 40..42 range leaves room for the clock to tick while the test runs.
        assertTrue(stats[0].time >= 40 && stats[0].time <= 42);
        assertEquals(1, stats[0].stars);
        // The next level is now unlocked, but it has no time yet.
        assertEquals(0, stats[1].time);
        // The win message begins with the used time, e.g. "00:4" for 40 to 49 seconds.
        assertEquals("00:4", ((TextView) game.findViewById(R.id.message_text)).getText().toString().substring(0, 4));
        int best = stats[0].time;
        // A fresh chooser must now show the first cell's stars at a non-zero height.
        assertTrue(chooser().findViewById(1).findViewById(R.id.level_stars).getHeight() > 0);

        // Replay, slower this time: the better result stays.
        game.findViewById(R.id.overlay_button2).performClick();
        game.gameView.minutes = 0;
        // Five seconds left means 55 seconds used, which is slower than the best, so the stored
        // time must stay.
        game.gameView.seconds = 5;
        win(game);
        assertEquals(best, DB.loadLevelStats(game, 0)[0].time);

        // Replay, faster: it is the new best, and the message says so.
        game.findViewById(R.id.overlay_button2).performClick();
        game.gameView.minutes = 0;
        // Fifty seconds left means 10 seconds used; the bound of 11 allows for one tick, and this
        // faster result earns 3 stars.
        game.gameView.seconds = 50;
        win(game);
        assertTrue(DB.loadLevelStats(game, 0)[0].time <= 11);
        assertEquals(3, DB.loadLevelStats(game, 0)[0].stars);
        assertTrue(((TextView) game.findViewById(R.id.message_text)).getText().toString()
                .startsWith(game.getString(R.string.old_score)));

        // Next level, then leave; the menu's story button offers to resume it.
        game.findViewById(R.id.overlay_button1).performClick();
        assertEquals(1, game.gameView.level.levelNumber);
        // Pausing and stopping the game saves the level in play before the menu is opened.
        controller.pause().stop();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.storyButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.level_resume),
                ((TextView) dialog.findViewById(R.id.okButton)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        game = play(shadowOf(menu).getNextStartedActivity());
        assertEquals(GameActivity.TYPE_STORY, game.getGameType());
        // The resumed game is level 1 with no moves made.
        assertEquals(0, game.gameView.level.moves);
        assertEquals(1, game.gameView.level.levelNumber);
    }

    @Test
    public void unlockingKeepsAStoredResultAndTheLastLevelsUnlockIsIgnored() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // saveLevelStat returns the time stored before the call: 0 the first time, then 90 when a
        // later unlock stat with time 0 is saved, and the stored 90 s and 2 stars are kept.
        assertEquals(0, DB.saveLevelStat(context, new LevelStat(2, 4, 90, 2)));
        assertEquals(90, DB.saveLevelStat(context, new LevelStat(2, 4, 0, 0)));
        assertEquals(90, DB.loadLevelStats(context, 2)[4].time);
        assertEquals(2, DB.loadLevelStats(context, 2)[4].stars);

        // maxLevelIndexes[2] is the last index of set 2, so the set has last + 1 levels; saving
        // one past it must not grow the stored list.
        int last = sk.dorvaro.plumber.helper.level.LevelManager.maxLevelIndexes[2];
        DB.saveLevelStat(context, new LevelStat(2, last + 1, 0, 0));
        assertEquals(last + 1, DB.loadLevelStats(context, 2).length);
    }

    @Test
    public void chooserShowsResultsAndLocksAndSolutions() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Level 0 is solved in 15 s with 3 stars, and level 1 is unlocked with no result; cell 3,
        // level 2, stays locked.
        DB.saveLevelStat(context, new LevelStat(0, 0, 15, 3));
        DB.saveLevelStat(context, new LevelStat(0, 1, 0, 0));
        LevelChooserActivity chooser = chooser();

        View solvedCell = chooser.findViewById(1);
        assertEquals("00:15", ((TextView) solvedCell.findViewById(R.id.level_time)).getText().toString());
        View lockedCell = chooser.findViewById(3);
        assertEquals(View.VISIBLE, lockedCell.findViewById(R.id.level_skip).getVisibility());
        // Clicking a locked cell shows a toast and starts no activity.
        lockedCell.performClick();
        assertEquals(chooser.getString(R.string.empty_level), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        chooser.findViewById(R.id.levels_button_show_solutions).performClick();
        assertEquals(chooser.getString(R.string.hide_solutions),
                ((TextView) chooser.findViewById(R.id.levels_button_show_solutions)).getText().toString());
        // Cell 2 is unlocked but unsolved, so no solution can be shown for it.
        chooser.findViewById(2).performClick();
        assertEquals(chooser.getString(R.string.cannot_show_solution_for_level), ShadowToast.getTextOfLatestToast());
        solvedCell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SolutionView solution = (SolutionView) dialog.findViewById(R.id.solution_dialog);
        assertNotNull(solution);
        // A new surface size replaces the drawing thread; the former one has stopped.
        HostSurface.await(() -> solution.getWidth() > 0, 2000);
        HostSurface.create(dialog.getWindow().getDecorView());
        // The private drawing thread is read by reflection to check that it stopped.
        Thread first = ReflectionHelpers.getField(solution, "drawingThread");
        HostSurface.create(dialog.getWindow().getDecorView());
        assertFalse(first.isAlive());
        // Destroying the surface by hand ends the solution view's drawing before the dialog is
        // dismissed.
        solution.surfaceDestroyed(solution.getHolder());
        dialog.findViewById(R.id.solution_dialog_button_dismiss).performClick();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }
}
