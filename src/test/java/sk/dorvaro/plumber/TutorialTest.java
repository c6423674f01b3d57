/*
 * Robolectric tests of the tutorial, which is opened from the menu's help button.
 * startAndDismissIntro lays out the view, creates its surface and waits for the drawing thread. It
 * then checks that the clock holds at 10:00 while the intro dialog shows, and dismisses the intro.
 * The tests join pairs on the solved first board, replace the surface to check the drawing thread,
 * and run the clock out to reach the retry, help and game-over dialogs. The After method clears
 * the drawing thread's flags whenever a thread was started.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.view.TutorialView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class TutorialTest {
    private ActivityController<TutorialActivity> controller;

    /** Opens the tutorial from the menu's help button, as a new player does, and dismisses the intro. */
    private TutorialActivity startAndDismissIntro() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.helpButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        TutorialActivity tutorial = controller.get();
        // The view must have a width before HostSurface.create, which only gives surfaces to
        // laid-out surface views.
        HostSurface.await(() -> tutorial.tutorialView.getWidth() > 0, 2000);
        HostSurface.create(tutorial.getWindow().getDecorView());
        assertTrue(HostSurface.await(() -> tutorial.tutorialView.drawingThread != null, 2000));

        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertTrue(intro.findViewById(R.id.textView1) != null);
        // The clock is read, 1.5 s pass, and it must still read 10:00, since it waits for the
        // intro.
        String before = clock(tutorial.tutorialView);
        HostSurface.await(() -> false, 1500);
        assertEquals("10:00", before);
        assertEquals("the clock waits for the intro", before, clock(tutorial.tutorialView));
        intro.findViewById(R.id.button_ok).performClick();
        return tutorial;
    }

    private static String clock(TutorialView view) {
        // For example, minutes 5 and seconds 0 give "05:00".
        return String.format("%02d:%02d", view.minutes, view.seconds);
    }

    private static Dialog awaitDialog(int title) throws Exception {
        // Polls for up to 5 s until the latest dialog is showing and its title matches the given
        // string resource.
        assertTrue(HostSurface.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.text_title) != null
                    && d.getContext().getString(title).equals(((TextView) d.findViewById(R.id.text_title)).getText().toString());
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    private static void join(TutorialView view, Level solved, int pair) {
        // The drag follows the given pair's path on the solved board from Boards.solved.
        Boards.drag(view, Boards.path(solved, pair), "cellSize", "gridOffsetX");
    }

    @After
    public void stop() {
        // The guard covers tests that failed before any drawing thread started.
        if (controller != null && controller.get().tutorialView.drawingThread != null) {
            controller.get().tutorialView.drawingThread.drawing = false;
            controller.get().tutorialView.drawingThread.setRunning(false);
        }
    }

    @Test
    public void introThenJoiningThreePairsCompletesTheTutorial() throws Exception {
        TutorialActivity tutorial = startAndDismissIntro();
        // Once the intro is dismissed, the clock must start moving away from 10:00.
        assertTrue(HostSurface.await(() -> !"10:00".equals(clock(tutorial.tutorialView)), 3000));

        Level solved = Boards.solved(0, 0);
        join(tutorial.tutorialView, solved, 0);
        // Joining the first pair brings up a hello dialog, which must be dismissed before the
        // other two pairs are joined.
        awaitDialog(R.string.hello).findViewById(R.id.button_ok).performClick();
        join(tutorial.tutorialView, solved, 1);
        join(tutorial.tutorialView, solved, 2);
        Dialog completed = awaitDialog(R.string.completed);
        completed.findViewById(R.id.button_ok).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aNewSurfaceSizeStopsTheFormerDrawingThread() throws Exception {
        TutorialActivity tutorial = startAndDismissIntro();
        Thread first = tutorial.tutorialView.drawingThread;
        HostSurface.create(tutorial.getWindow().getDecorView());
        assertFalse(first.isAlive());
        assertTrue(tutorial.tutorialView.drawingThread.isAlive());
    }

    @Test
    public void timeRunningOutOffersRetryThenHelpAndWithoutRetriesEndsTheGame() throws Exception {
        TutorialActivity tutorial = startAndDismissIntro();
        TutorialView view = tutorial.tutorialView;
        // With one second left, time runs out almost at once.
        view.minutes = 0;
        view.seconds = 1;
        Dialog retry = awaitDialog(R.string.times_up);
        // The retry message is formatted with 2, the retries left.
        assertEquals(tutorial.getString(R.string.retry_times, 2),
                ((TextView) retry.findViewById(R.id.text_message)).getText().toString());
        retry.findViewById(R.id.button_ok).performClick();

        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(tutorial.getString(R.string.desc_help),
                ((TextView) help.findViewById(R.id.text_message)).getText().toString());
        help.findViewById(R.id.button_ok).performClick();
        // After the help dialog, retries reads 2 and the clock restarts at 05:00.
        assertEquals(2, view.retries);
        assertEquals("05:00", clock(view));

        // With no retries left, running out of time brings up game over, and confirming it
        // finishes the activity.
        view.retries = 0;
        view.minutes = 0;
        view.seconds = 1;
        awaitDialog(R.string.game_over).findViewById(R.id.button_ok).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
