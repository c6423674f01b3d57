/*
 * Robolectric tests of the menu's side screens, each reaching its screen as a tap would and then
 * checking the intent started or the value stored. sentBy clicks a menu button and returns the
 * intent it started, and the next activity is built from that intent, so the real navigation is
 * exercised. The tests cover settings read back through Prefs, the about screen's three buttons,
 * an app list filled from a local stub server, the web screen's loaded address, and an
 * install-referrer broadcast written to shared preferences.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ixnotro.MoreAppsListActivity;
import com.ixnotro.MoreAppsWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import server.ScoreServer;
import sk.dorvaro.plumber.helper.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingsTest {

    /**
     * getNextStartedActivity takes the intent the click queued, or null when the click started
     * nothing.
     */
    private static Intent sentBy(MenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void changedSettingIsWhatPrefsReturns() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Prefs settings = Robolectric.buildActivity(Prefs.class, sentBy(menu, R.id.prefButton)).setup().get();
        // Sound reads as on before the change, so the false read later proves the checkbox change
        // was stored.
        assertTrue(Prefs.isGameSound(settings));

        ((CheckBoxPreference) settings.findPreference("game_sound")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("menu_animations")).setChecked(false);
        ((ListPreference) settings.findPreference("game_shake_value")).setValue("2");
        ((ListPreference) settings.findPreference("highscores_count")).setValue("10");
        ((EditTextPreference) settings.findPreference("player_name")).setText("Eve");

        // Read through the menu's context, not the settings screen, showing the values sit in
        // shared preferences that both contexts see.
        assertFalse(Prefs.isGameSound(menu));
        assertFalse(Prefs.isMenuAnimations(menu));
        assertEquals(2, Prefs.getGameShakeValue(menu));
        assertEquals(10, Prefs.getHighscoresCount(menu));
        assertEquals("Eve", Prefs.getPlayerName(menu));
    }

    @Test
    public void aboutButtonsStartTheirTargets() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, sentBy(menu, R.id.aboutButton)).setup().get();

        about.findViewById(R.id.more).performClick();
        assertEquals(MoreAppsListActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.sendlog).performClick();
        // The send-log button starts an intent that carries the mail intent in EXTRA_INTENT, the
        // way a chooser does.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(about.getString(R.string.crash_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.showtutorial).performClick();
        Intent tutorial = shadowOf(about).getNextStartedActivity();
        // Resolved through the package manager rather than taken from getComponent, so the check
        // holds whether the intent names a class or only an action.
        assertEquals(TutorialActivity.class.getName(),
                about.getPackageManager().resolveActivity(tutorial, 0).activityInfo.name);
    }

    @Test
    public void moreAppsListShowsServedAppsAndOpensTheStorePage() throws Exception {
        // The stub server answers with the stub app list; it is stopped in finally so a failed
        // assertion does not leave the port bound.
        ScoreServer server = new ScoreServer(80, "stubs/apps.json");
        try {
            MoreAppsListActivity list = Robolectric.buildActivity(MoreAppsListActivity.class).setup().get();
            ListView view = list.getListView();
            // The list fills asynchronously, so the test polls for up to five seconds until both
            // served entries are there.
            assertTrue(HostSurface.await(() -> view.getAdapter().getCount() == 2, 5000));
            assertEquals("Pipes Deluxe", view.getAdapter().getItem(0).toString());

            // Tapping the first entry must open that app's store page by its package id.
            shadowOf(view).performItemClick(0);
            Intent store = shadowOf(list).getNextStartedActivity();
            assertEquals("market://details?id=com.example.pipes", store.getData().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void webScreenLoadsTheProfileWithTheSdkKey() {
        MoreAppsWebActivity web = Robolectric.buildActivity(MoreAppsWebActivity.class).setup().get();
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view));
        assertEquals("https://www.adnetwork.example/api/profile?key=YOUR_SDK_KEY", shadow.getLastLoadedUrl());
    }

    @Test
    public void installReferrerBroadcastStoresSdkKeyAndAppId() {
        Context context = RuntimeEnvironment.getApplication();
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", "sdkkey=abc123&app_id=42");
        context.sendBroadcast(referral);
        // The broadcast reaches its receiver only when the main looper runs, so the looper is
        // idled before preferences are read.
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The receiver stores the key, the app id and the whole referrer string under separate
        // preference keys.
        assertEquals("abc123", prefs.getString("sdkKey", null));
        assertEquals("42 # 42", prefs.getString("app_id", null));
        assertEquals("sdkkey=abc123&app_id=42", prefs.getString("Referrer", null));
    }
}
