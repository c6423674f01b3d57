/*
 * Drives the ad-free app's screens under Robolectric with the HostSurface shadow, starting each
 * game or tutorial from the intent that a menu button produced. Boards are played by dragging,
 * pair by pair, the paths of the solved copy that Boards gives for the live level. Losses are
 * forced by writing timeMinutes, timeSeconds and livesCount on the view directly. Outcomes are
 * read from dialog titles and from the view's level and counters, and HostSurface.await polls for
 * them because they show up only after time passes.
 */
package sk.dorvaro.plumberadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.Boards;
import sk.dorvaro.plumber.HighscoreActivity;
import sk.dorvaro.plumber.HostSurface;
import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumberadfree.view.surfaceview.CommonSurfaceView;

/** The ad-free version's menu, game and tutorial, started as its menu starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class AdFreeTest {

    /**
     * Returns the intent that the click started, taken off Robolectric's queue, so each call sees
     * only its own click's intent; it is null when the click started nothing.
     */
    private static Intent click(Activity activity, View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The order matters: setup brings the activity to resumed, the host surface is created only
     * once the decor view has a non-zero width, and the last await's condition is never true, so
     * it simply lets 300 ms pass.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        HostSurface.await(() -> activity.getWindow().getDecorView().getWidth() > 0, 2000);
        HostSurface.create(activity.getWindow().getDecorView());
        HostSurface.await(() -> false, 300);
        return activity;
    }

    /**
     * The solved copy is looked up from the live level's moves and levelNumber. Pairs before from
     * are skipped, so the tutorial can pass 1 after it has joined pair 0 by hand.
     */
    private static void joinEveryPair(CommonSurfaceView view, Level level, int from) {
        Level solved = Boards.solved(level.moves, level.levelNumber);
        for (int pair = from; pair < solved.elements.length / 2; pair++) {
            Boards.drag(view, Boards.path(solved, pair), "cellSize", "gridOffsetX");
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails the test unless, within 5000 ms, the latest dialog is showing and has a t_title view
     * whose text equals the given string resource.
     */
    private static Dialog awaitDialog(Activity activity, int title) throws Exception {
        assertTrue(HostSurface.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.t_title) != null
                    && activity.getString(title).equals(text(d.getWindow().getDecorView(), R.id.t_title));
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuButtonsReachTheirScreens() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(Prefs.class.getName(), click(menu, menu.findViewById(R.id.b_options)).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(menu, menu.findViewById(R.id.b_about)).getComponent().getClassName());
        assertEquals(HighscoreActivity.class.getName(), click(menu, menu.findViewById(R.id.b_highscore)).getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), click(menu, menu.findViewById(R.id.b_tutorial)).getComponent().getClassName());
        // Training is started as a plain game whose type extra is TYPE_TRAINING.
        Intent training = click(menu, menu.findViewById(R.id.b_training));
        assertEquals("action.Game", training.getStringExtra("game_type"));
        assertEquals(GameActivity.TYPE_TRAINING, training.getIntExtra("type", 0));

        // The three new-game buttons in the resume dialog start types 1, 2 and 3, in this order.
        int[] modes = {R.id.b_new_sprint, R.id.b_new_summer_run, R.id.b_marathon};
        for (int i = 0; i < modes.length; i++) {
            menu.findViewById(R.id.b_resume).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No game has been left yet, so the dialog hides continue.
            assertEquals(View.GONE, dialog.findViewById(R.id.b_continue).getVisibility());
            Intent game = click(menu, dialog.findViewById(modes[i]));
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals(i + 1, game.getIntExtra("type", 0));
        }

        // A game left unfinished is offered as continue, and continue resumes it.
        ActivityController<GameActivity> left = Robolectric.buildActivity(GameActivity.class,
                click(menu, menu.findViewById(R.id.b_arcade))).setup();
        // The board is recorded before the activity is paused and stopped, which leaves this game
        // unfinished.
        Level board = left.get().gameView.level;
        left.pause().stop();
        // A new menu is built, so the resume dialog it opens reflects the game that was just left.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.b_resume).performClick();
        Intent resume = click(menu, ShadowDialog.getLatestDialog().findViewById(R.id.b_continue));
        // Started through the helper, so the resumed game's view has its surface before its level
        // is compared.
        GameActivity resumed = start(GameActivity.class, resume);
        assertEquals(board.levelNumber, resumed.gameView.level.levelNumber);
        assertEquals(board.moves, resumed.gameView.level.moves);
    }

    @Test
    public void gameIsWonLevelByLevelAndEndsWhenTheClockRunsOutOnTheLastLife() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        GameActivity game = start(GameActivity.class, click(menu, menu.findViewById(R.id.b_arcade)));
        Level first = game.gameView.level;
        // The arcade run starts with 2 levels to go; winning the first lowers this to 1.
        assertEquals(2, game.gameView.levelsToGoCount);
        // Touching the end in the top row picks that end's colour, read back from the view's
        // private pickedColor field.
        int type = Boards.touchTopRowEnd(game, game.gameView, first);
        assertEquals(type, (int) ReflectionHelpers.getField(game.gameView, "pickedColor"));

        joinEveryPair(game.gameView, first, 0);
        // R.id.dialog is a view in the activity's own layout, not a Dialog, so its visibility is
        // polled.
        assertTrue(HostSurface.await(() -> game.findViewById(R.id.dialog).getVisibility() == View.VISIBLE, 5000));
        assertEquals(game.getString(R.string.congratulations), text(game.getWindow().getDecorView(), R.id.t_title));
        game.findViewById(R.id.b_ok).performClick();
        // OK on the win dialog puts a new Level object on the view.
        assertNotSame(first, game.gameView.level);
        assertEquals(1, game.gameView.levelsToGoCount);

        // The level buttons change the board.
        Level second = game.gameView.level;
        // Next raises the level's moves by one, and previous lowers them back to the second
        // level's value.
        game.findViewById(R.id.b_next_diff).performClick();
        assertEquals(second.moves + 1, game.gameView.level.moves);
        game.findViewById(R.id.b_prev_diff).performClick();
        assertEquals(second.moves, game.gameView.level.moves);

        // Setting the clock to 0:01 makes it run out within the wait.
        game.gameView.timeMinutes = 0;
        game.gameView.timeSeconds = 1;
        assertTrue(HostSurface.await(() -> game.findViewById(R.id.dialog).getVisibility() == View.VISIBLE, 5000));
        assertEquals(game.getString(R.string.oh_no), text(game.getWindow().getDecorView(), R.id.t_title));
        // After this first loss the view still reports 2 lives.
        assertEquals(2, game.gameView.livesCount);
        game.findViewById(R.id.b_cancel).performClick();

        // With one life left, running out of time ends the game, and OK then opens the dialog that
        // has the e_name field.
        game.gameView.livesCount = 1;
        game.gameView.timeMinutes = 0;
        game.gameView.timeSeconds = 1;
        assertTrue(HostSurface.await(() -> game.getString(R.string.game_over)
                .equals(text(game.getWindow().getDecorView(), R.id.t_title)), 5000));
        game.findViewById(R.id.b_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.e_name) != null);
    }

    @Test
    public void boardRefusesAPathOntoAnotherColoursEnd() throws Exception {
        // A story game of difficulty 0, level 1, started directly rather than through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game_type", "action.Game").putExtra("type", GameActivity.TYPE_STORY)
                .putExtra("diff", 0).putExtra("level", 1);
        GameActivity game = start(GameActivity.class, intent);
        // Set 0, level 1: the purple end at row 3, column 3 lies beside the yellow end at column 2.
        Boards.drag(game.gameView, Arrays.asList(new int[] {3, 3}, new int[] {3, 2}), "cellSize", "gridOffsetX");
        // The drag must be refused: purple stays unfinished and the yellow end's cell, row 3
        // column 2, keeps 0 in pipes.
        assertFalse(game.gameView.level.isColorDone(R.color.purple));
        assertEquals(0, game.gameView.level.pipes[3][2]);
    }

    @Test
    public void resumeWithoutASaveAndStoryWithoutALevelFinishWithoutACrash() {
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game_type", "action.GameResume");
        Intent story = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game_type", "action.Game").putExtra("type", GameActivity.TYPE_STORY);
        // A resume with no saved game, and a story intent with neither diff nor level, must each
        // finish during setup; each controller is then taken down through pause, stop and destroy.
        for (Intent intent : new Intent[] {resume, story}) {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRepeatedCellInAPathLeavesTheLaterPiecesShapes() {
        // Down from (0,0) through (1,0), twice, to (2,0), then right to (2,1): (2,0) is the turn, 3.
        int[][] cells = {{0, 0}, {1, 0}, {1, 0}, {2, 0}, {2, 1}};
        Vector<Element> path = new Vector<Element>();
        for (int[] cell : cells) {
            // Each piece is an Element at the cell's row and column, in blue, with -1 as its last
            // argument.
            path.add(new Element(cell[0], cell[1], R.color.blue, -1));
        }
        // computePathDirections is a private static method, so it is called by reflection with
        // Vector as the declared parameter type; it writes each piece's shape into its target
        // field.
        ReflectionHelpers.callStaticMethod(CommonSurfaceView.class, "computePathDirections",
                ReflectionHelpers.ClassParameter.from(Vector.class, path));
        // Index 3 is cell (2,0); the repeated (1,0) at indexes 1 and 2 comes before it.
        assertEquals(3, path.get(3).target);
    }

    @Test
    public void tutorialGoesFromWelcomeToCompleted() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TutorialActivity tutorial = start(TutorialActivity.class, click(menu, menu.findViewById(R.id.b_tutorial)));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.findViewById(R.id.t_tut01) != null);
        // The tutorial clock starts at 10 minutes, and it has dropped below that within 3000 ms of
        // OK on the welcome dialog.
        assertEquals(10, tutorial.surfaceView.timeMinutes);
        welcome.findViewById(R.id.b_ok).performClick();
        assertTrue(HostSurface.await(() -> tutorial.surfaceView.timeMinutes < 10, 3000));

        Level board = tutorial.surfaceView.level;
        Level solved = Boards.solved(0, 0);
        // Only pair 0 is joined first, which brings up the "great" dialog; the remaining pairs
        // start at 1.
        Boards.drag(tutorial.surfaceView, Boards.path(solved, 0), "cellSize", "gridOffsetX");
        awaitDialog(tutorial, R.string.great).findViewById(R.id.b_ok).performClick();
        joinEveryPair(tutorial.surfaceView, board, 1);
        awaitDialog(tutorial, R.string.congratulations).findViewById(R.id.b_ok).performClick();
        // After OK on the congratulations dialog the tutorial activity finishes.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialRoundLostWithALifeLeftRestartsAndWithNoneEnds() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TutorialActivity tutorial = start(TutorialActivity.class, click(menu, menu.findViewById(R.id.b_tutorial)));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        List<int[]> first = Boards.path(Boards.solved(0, 0), 0);
        Boards.drag(tutorial.surfaceView, first, "cellSize", "gridOffsetX");
        awaitDialog(tutorial, R.string.great).findViewById(R.id.b_ok).performClick();
        // With one life left, the run-out clock brings "oh no", then the pause dialog, and OK
        // there restarts the round at 5 minutes with 0 lives.
        tutorial.surfaceView.livesCount = 1;
        tutorial.surfaceView.timeMinutes = 0;
        tutorial.surfaceView.timeSeconds = 1;
        awaitDialog(tutorial, R.string.oh_no).findViewById(R.id.b_ok).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertEquals(tutorial.getString(R.string.pause_text), text(pause.getWindow().getDecorView(), R.id.t_message));
        pause.findViewById(R.id.b_ok).performClick();
        assertEquals(5, tutorial.surfaceView.timeMinutes);
        assertEquals(0, tutorial.surfaceView.livesCount);

        // The board is fresh: touching the colour joined first removes no pipe and shows nothing.
        Boards.drag(tutorial.surfaceView, first.subList(0, 1), "cellSize", "gridOffsetX");
        HostSurface.await(() -> false, 300);
        // The pause dialog is still the latest one and the clock has not moved from 5 minutes.
        assertSame(pause, ShadowDialog.getLatestDialog());
        assertEquals(5, tutorial.surfaceView.timeMinutes);

        // With no lives left, running out of time ends the tutorial with "game over", and the
        // activity then finishes.
        tutorial.surfaceView.timeMinutes = 0;
        tutorial.surfaceView.timeSeconds = 1;
        awaitDialog(tutorial, R.string.game_over).findViewById(R.id.b_ok).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
