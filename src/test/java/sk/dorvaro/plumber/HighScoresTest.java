/*
 * Robolectric tests of the high-score flow, run against a fresh local ScoreServer that is built
 * before each test and stopped, after the game, once the test ends. gameOverNameDialog plays a
 * short game to its end and returns the name dialog. The tests drive that dialog online and
 * offline and check what reaches server.scores or the unsent-score store. They also check what the
 * highscore WebView page lists for each game type, period and connection state. setOnline swaps
 * the shadow ConnectivityManager's active network, keeping the real one in a field so that it can
 * be put back.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class HighScoresTest {
    private ScoreServer server;
    private ActivityController<GameActivity> controller;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so no test sees the scores another test submitted.
        server = new ScoreServer(80, null);
    }

    @After
    public void stopServer() {
        Games.stop(controller);
        server.stop();
    }

    /**
     * Holds the network that was active when setOnline(false) ran, so that setOnline(true) can
     * restore it; if setOnline(true) ran first, it would set null and leave the device offline.
     */
    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is captured only when going offline, so a test must go offline before it
        // goes online again.
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Plays a short game to its end and opens the name dialog. */
    private Dialog gameOverNameDialog() throws Exception {
        // button01 in the menu's play dialog starts a short game; the last test assertion confirms
        // this through TYPE_SHORT on the server.
        controller = Games.play(Games.fromMenu(R.id.button01));
        GameActivity game = controller.get();
        // The score is set directly before the last life is lost, so 321 is the value the dialog
        // submits.
        game.score = 321;
        Games.loseLastLife(game);
        // After the last life, overlay_button1 is the control that opens the name dialog;
        // ShadowDialog then hands back the most recent dialog.
        game.findViewById(R.id.overlay_button1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void submittedScoreReachesServerAndIsShared() throws Exception {
        Dialog dialog = gameOverNameDialog();
        ((EditText) dialog.findViewById(R.id.name_field)).setText("");
        // With an empty name, the click must leave the dialog open and send nothing to the server.
        dialog.findViewById(R.id.overlay_button1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, server.scores.size());

        ((EditText) dialog.findViewById(R.id.name_field)).setText("Ann");
        ((CheckBox) dialog.findViewById(R.id.share_friends)).setChecked(true);
        dialog.findViewById(R.id.overlay_button1).performClick();
        // Submission finishes off the main thread, so the test polls, for up to 5000 ms, until the
        // submitted toast appears.
        assertTrue(HostSurface.await(() -> controller.get().getString(R.string.main_score_submitted)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, server.scores.size());
        assertEquals("Ann", server.scores.get(0).player);
        assertEquals(321, server.scores.get(0).score);
        assertEquals(GameActivity.TYPE_SHORT, server.scores.get(0).gameType);

        // The ticked share box makes the game start a chooser whose EXTRA_INTENT is the share
        // intent; that intent's text must hold both the score and the store link.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("321"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=sk.dorvaro.plumber"));
    }

    @Test
    public void scoreSavedOfflineIsSentByTheNextMenuStart() throws Exception {
        // Going offline before the game makes the submission fail its network check, so the score
        // is stored locally instead of sent.
        setOnline(false);
        Dialog dialog = gameOverNameDialog();
        ((EditText) dialog.findViewById(R.id.name_field)).setText("Bob");
        dialog.findViewById(R.id.overlay_button1).performClick();
        assertEquals(controller.get().getString(R.string.score_no_network), ShadowToast.getTextOfLatestToast());
        // The offline score waits in the unsent store while the server stays empty.
        assertEquals(1, HighscoreActivity.loadUnsentScores(controller.get()).length);
        assertTrue(server.scores.isEmpty());

        setOnline(true);
        // A new menu start, now online, must send the unsent score; the test polls until the store
        // is empty and then checks the player name on the server.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertTrue(HostSurface.await(() -> HighscoreActivity.loadUnsentScores(RuntimeEnvironment.getApplication()).length == 0, 5000));
        assertEquals("Bob", server.scores.get(0).player);
    }

    @Test
    public void highscorePageListsLocalAndWorldScoresOfTheChosenTypeAndPeriod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Ten days is 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms before now, which puts the "Old"
        // entries outside the default 7-day period.
        long now = System.currentTimeMillis();
        // Type 1 entries are named Short and type 2 entries Medium, matching the spinner choices
        // below.
        HighscoreActivity.saveScore(context, 1, 500, "LocalShort", false, now);
        HighscoreActivity.saveScore(context, 2, 400, "LocalMedium", false, now);
        HighscoreActivity.saveScore(context, 2, 300, "LocalOld", false, now - 1000L * 60 * 60 * 24 * 10);
        server.scores.add(new ScoreServer.Score("WorldShort", 1, 900, now));
        server.scores.add(new ScoreServer.Score("WorldMedium", 2, 800, now));
        server.scores.add(new ScoreServer.Score("WorldOld", 2, 950, now - 1000L * 60 * 60 * 24 * 10));

        HighscoreActivity scores = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
        WebView web = (WebView) scores.findViewById(R.id.webview);
        // Medium games of the last 7 days (the default choice).
        assertTrue(HostSurface.await(() -> page(web).contains("WorldMedium"), 5000));
        assertTrue(page(web).contains("LocalMedium"));
        // Neither "Short" nor "Old" may appear, which shows that both the local table and the
        // world table are filtered by type and by period.
        assertFalse(page(web).contains("Short"));
        assertFalse(page(web).contains("Old"));
        // The generated page must refer to the loaded.ttf font file.
        assertTrue(page(web).contains("loaded.ttf"));

        // Short games of all time.
        ((Spinner) scores.findViewById(R.id.period)).setSelection(3);
        // Waiting 300 ms lets the page load started by the period change settle before the type
        // change starts another.
        HostSurface.await(() -> false, 300);
        ((Spinner) scores.findViewById(R.id.gameType)).setSelection(0);
        assertTrue(HostSurface.await(() -> page(web).contains("WorldShort"), 5000));
        assertTrue(page(web).contains("LocalShort"));
        // All time is chosen, yet "Medium" must be absent, so the filter by type still holds.
        assertFalse(page(web).contains("Medium"));
    }

    @Test
    public void offlineHighscorePageShowsTheLocalTableOnly() {
        HighscoreActivity.saveScore(RuntimeEnvironment.getApplication(), 2, 400, "LocalMedium", false, System.currentTimeMillis());
        setOnline(false);
        HighscoreActivity scores = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
        // Offline, the page is read right after setup with no waiting, and it must lack the
        // world-wide heading.
        String page = page((WebView) scores.findViewById(R.id.webview));
        assertTrue(page.contains("LocalMedium"));
        assertFalse(page.contains(scores.getString(R.string.world_wide_high_scores)));
    }

    private static String page(WebView web) {
        // Gives an empty string when no page has been loaded yet or its data is null, so the
        // contains checks inside await polls never meet null.
        String data = shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
        return data == null ? "" : data;
    }
}
