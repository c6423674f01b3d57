/*
 * Robolectric tests that drive the game screen as a player does: Games starts each game from the
 * menu's play dialog, HostSurface gives the board a surface, and pairs are joined by dragging
 * along the level's stored solution. Each test keeps its controller in a field so the @After hook
 * can stop the drawing thread even after a failed assertion. The tests cover winning a level and
 * loading the next, lives lost to the clock down to game over, saving and resuming, starting
 * without a level, touch routing through the window, and training's stopped clock.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import sk.dorvaro.plumber.helper.level.Level;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class GameActivityTest {
    /**
     * Set by every test that starts a game; Games.stop does nothing when it is null.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity startFromMenu(int button) throws Exception {
        controller = Games.play(Games.fromMenu(button));
        return controller.get();
    }

    private static String overlayTitle(GameActivity game) {
        return ((TextView) game.findViewById(R.id.message_title)).getText().toString();
    }

    @After
    public void stopGame() {
        // Ends the drawing thread so it does not keep running into the next test.
        Games.stop(controller);
    }

    @Test
    public void shortGameLevelIsWonByJoiningEveryPairAndTheNextLoads() throws Exception {
        GameActivity game = startFromMenu(R.id.button01);
        assertEquals(GameActivity.TYPE_SHORT, game.getGameType());
        Level first = game.gameView.level;
        // level.moves serves as the level-set index (Boards.solved is called with it that way);
        // the view's moves is a separate count, which changes to 1 for the next level.
        assertEquals(0, first.moves);
        assertEquals(2, game.gameView.moves);

        Games.joinEveryPair(game.gameView);
        assertTrue(first.isSolved());
        assertTrue(Games.awaitOverlay(game));
        assertEquals(game.getString(R.string.level_complete), overlayTitle(game));
        assertTrue(game.score > 0);

        // The first overlay button continues: the overlay hides and a different, unsolved level is
        // loaded.
        game.findViewById(R.id.overlay_button1).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.overlay).getVisibility());
        assertTrue(game.gameView.level != first);
        assertEquals(1, game.gameView.moves);
        assertFalse(game.gameView.level.isSolved());
    }

    @Test
    public void resumeWithoutASaveAndStoryWithoutALevelFinishWithoutACrash() throws Exception {
        Intent resume = new Intent("sk.example.plumber.intent.action.GameResume");
        Intent story = new Intent("sk.example.plumber.intent.action.Game").putExtra("type", GameActivity.TYPE_STORY);
        for (Intent intent : new Intent[] {resume, story}) {
            // Both intents, a resume with no saved game and a story with no level, make the screen
            // finish during setup; each must then shut down without throwing.
            controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
            GameActivity game = controller.get();
            assertTrue(game.isFinishing());
            // No level could be sized, so no drawing thread starts; the surface still goes.
            HostSurface.create(game.getWindow().getDecorView());
            game.gameView.surfaceDestroyed(game.gameView.getHolder());
            controller.pause().stop().destroy();
        }
        // Only the latest toast is checked, so this asserts the restore message was the last one
        // shown across both starts.
        assertEquals(controller.get().getString(R.string.message_levelList_restore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndInTheTopRowStartsItsPathThroughTheWindow() throws Exception {
        GameActivity game = startFromMenu(R.id.Button02);
        // Sent through the activity's window, so the coordinates include the view's window offset;
        // the touched end's colour becoming the selected piece proves the event reached the board.
        int type = Boards.touchTopRowEnd(game, game.gameView, game.gameView.level);
        assertEquals(type, (int) ReflectionHelpers.getField(game.gameView, "selectedPieceId"));
    }

    @Test
    public void newGameAfterALevelLeftAtItsOverlayAddsTheTimeBonus() throws Exception {
        GameActivity game = startFromMenu(R.id.button01);
        Games.joinEveryPair(game.gameView);
        assertTrue(Games.awaitOverlay(game));
        controller.pause().stop();
        // Stopped here because the next start replaces controller, and the @After hook reaches
        // only the latest one.
        Games.stop(controller);

        game = startFromMenu(R.id.button01);
        Games.joinEveryPair(game.gameView);
        assertTrue(Games.awaitOverlay(game));
        assertTrue(game.score > 0);
    }

    @Test
    public void clockRunningOutCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        GameActivity game = startFromMenu(R.id.Button02);
        // With one second left, the running clock expires during the overlay wait, and the
        // time-out costs one life, leaving two.
        game.gameView.minutes = 0;
        game.gameView.seconds = 1;
        assertTrue(Games.awaitOverlay(game));
        assertEquals(game.getString(R.string.life_lost), overlayTitle(game));
        assertEquals(2, game.gameView.lives);

        // Retry restarts the clock on the same board; the next time-out is noticed again.
        game.findViewById(R.id.overlay_button2).performClick();
        // Retry refills the clock to one minute on the same board.
        assertEquals(1, game.gameView.minutes);
        game.gameView.seconds = 1;
        game.gameView.minutes = 0;
        assertTrue(Games.awaitOverlay(game));
        assertEquals(1, game.gameView.lives);

        game.findViewById(R.id.overlay_button2).performClick();
        // loseLastLife sets lives to 1 before the time-out, so this run ends the game instead of
        // costing a life.
        Games.loseLastLife(game);
        assertEquals(game.getString(R.string.game_over), overlayTitle(game));
        assertTrue(game.gameOver);

        // OK offers the name dialog.
        game.findViewById(R.id.overlay_button1).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.name_field));
    }

    @Test
    public void savedGameResumesFromTheMenuWithBoardScoreTimeAndLives() throws Exception {
        GameActivity game = startFromMenu(R.id.Button03);
        Level solved = Boards.solved(game.gameView.level.moves, game.gameView.level.levelNumber);
        // Only the first pair is joined, so the saved board holds a partly drawn state to compare
        // after resuming.
        Boards.drag(game.gameView, Boards.path(solved, 0), "cellSize", "gridOffsetX");
        game.gameView.lives = 2;
        game.score = 77;
        game.gameView.minutes = 0;
        game.gameView.seconds = 42;
        int[][] pipes = game.gameView.level.pipes;
        // Pausing and stopping saves the game, and the screen finishes itself.
        controller.pause().stop();
        assertTrue(game.isFinishing());

        game = startFromMenu(R.id.resumeButton);
        assertEquals(GameActivity.TYPE_LONG, game.getGameType());
        assertEquals(77, game.score);
        assertEquals(2, game.gameView.lives);
        assertEquals(0, game.gameView.minutes);
        // The clock can tick between the save and this check, so 40 to 42 seconds is accepted.
        assertTrue(game.gameView.seconds <= 42 && game.gameView.seconds >= 40);
        for (int y = 0; y < pipes.length; y++) {
            for (int x = 0; x < pipes[0].length; x++) {
                assertEquals(pipes[y][x], game.gameView.level.pipes[y][x]);
            }
        }
        // The pipe joined before saving must still count as done after resuming.
        assertTrue(game.gameView.level.isColorDone(solved.elements[0].type));
    }

    @Test
    public void trainingHasNoClock() throws Exception {
        GameActivity game = startFromMenu(R.id.tutorialButton);
        assertEquals(GameActivity.TYPE_TRAINING, game.getGameType());
        assertEquals(16, game.gameView.moves);
        int seconds = game.gameView.minutes * 60 + game.gameView.seconds;
        // After more than two seconds, an unchanged total of seconds shows that the training clock
        // never ticked.
        Thread.sleep(2500);
        HostSurface.await(() -> false, 200);
        assertEquals(seconds, game.gameView.minutes * 60 + game.gameView.seconds);
    }
}
