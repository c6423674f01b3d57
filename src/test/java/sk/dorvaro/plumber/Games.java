package sk.dorvaro.plumber;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.view.GameView;

/** Starts games as the program does and plays them as a player does. */
public final class Games {
    /** Opens the menu's play dialog, taps a button and returns the intent it sends. */
    public static Intent fromMenu(int button) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.playButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Starts the game screen for an intent and gives its board a surface. */
    public static ActivityController<GameActivity> play(Intent intent) throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = controller.get();
        HostSurface.await(() -> game.gameView.getWidth() > 0, 2000);
        HostSurface.create(game.getWindow().getDecorView());
        assertTrue(HostSurface.await(() -> game.gameView.drawingThread != null, 2000));
        return controller;
    }

    /** Joins every pair of the board along the level's own solution. */
    public static void joinEveryPair(GameView view) {
        Level solved = Boards.solved(view.level.moves, view.level.levelNumber);
        for (int pair = 0; pair < solved.elements.length / 2; pair++) {
            Boards.drag(view, Boards.path(solved, pair), "cellSize", "gridOffsetX");
        }
    }

    /** Waits for the game's overlay (level complete, life lost or game over). */
    public static boolean awaitOverlay(GameActivity game) throws Exception {
        return HostSurface.await(() -> game.findViewById(R.id.overlay).getVisibility() == View.VISIBLE, 5000);
    }

    /** Lets the clock run out with one life left, which ends the game. */
    public static void loseLastLife(GameActivity game) throws Exception {
        game.gameView.lives = 1;
        game.gameView.minutes = 0;
        game.gameView.seconds = 1;
        assertTrue(awaitOverlay(game));
    }

    /** Stops the drawing thread of a game screen. */
    public static void stop(ActivityController<GameActivity> controller) {
        if (controller != null && controller.get().gameView.drawingThread != null) {
            controller.get().gameView.drawingThread.drawing = false;
            controller.get().gameView.drawingThread.setRunning(false);
        }
    }
}
