/*
 * Robolectric tests of the menu screen. They cover launcher resolution, the visible buttons and
 * the play dialog, the offer of a saved crash log, the chaining of the uncaught-exception handler
 * across menu creations, and the exit prompt on back. Each test builds MenuActivity fresh and
 * drives it through clicks, key events and shadow dialogs.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void launcherShowsMenuAndPlayOpensGameDialog() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("sk.dorvaro.plumber");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The manifest's launcher entry must resolve to MenuActivity.
        assertEquals(MenuActivity.class.getName(), info.activityInfo.name);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, main).setup().get();
        int[] buttons = {R.id.playButton, R.id.storyButton, R.id.helpButton, R.id.prefButton,
                R.id.aboutButton, R.id.scoreButton, R.id.trophyButton};
        for (int id : buttons) {
            assertTrue(menu.findViewById(id).isShown());
        }
        TextView title = (TextView) menu.findViewById(R.id.textView0);
        assertEquals("Plumber", title.getText().toString());
        // A non-null typeface shows the title's font has been set.
        assertNotNull(title.getTypeface());

        menu.findViewById(R.id.playButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.button01).isShown());
        // The resume button stays hidden while no game has been saved.
        assertFalse("no saved game, no resume", dialog.findViewById(R.id.resumeButton).isShown());
    }

    @Test
    public void savedCrashLogIsOfferedAndCancelDeletesIt() throws Exception {
        // An empty file with the .stacktrace name in the files directory is enough for the menu to
        // offer a crash log.
        File trace = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stack-1.stacktrace");
        trace.getParentFile().mkdirs();
        assertTrue(trace.createNewFile());

        Robolectric.buildActivity(MenuActivity.class).setup();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the cancel button's work before the test checks that the
        // file is gone.
        ShadowLooper.idleMainLooper();
        assertFalse(trace.exists());
    }

    @Test
    public void crashAfterTwoMenuCreationsWritesOneReportAndReachesTheEarlierHandlerOnce() {
        // The current handler is saved so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        int[] passedOn = {0};
        // The counting handler is installed before any menu is created, so the handler each menu
        // installs passes errors on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn[0]++);
        try {
            // Creating the menu twice must not chain its handler twice: one crash must write one
            // report and reach the counting handler once.
            Robolectric.buildActivity(MenuActivity.class).setup();
            Robolectric.buildActivity(MenuActivity.class).setup();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
            assertEquals(1, passedOn[0]);
            assertEquals(1, RuntimeEnvironment.getApplication().getFilesDir()
                    .list((dir, name) -> name.endsWith(".stacktrace")).length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    @Test
    public void backShowsExitPromptAndYesFinishes() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Back returns false while it opens the prompt.
        assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(menu.getString(R.string.exit_prompt),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }
}
