/*
 * Reads and writes the app's settings in the default SharedPreferences, so the static getters work
 * from any Context while this PreferenceActivity shows the editable screen. Boolean flags default
 * to true when unset. Numeric settings are stored as strings and parsed on each read. The last
 * game type and period are stored as ints through paired setters, and getPeriodStartTime turns the
 * stored period into a cutoff timestamp. The design helpers turn the list_design choice into the
 * code 201 or 202, which selects an image table in Constants.
 */
package sk.dorvaro.plumber.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import sk.dorvaro.plumber.R;

public class Prefs extends PreferenceActivity {
    /**
     * Keys for ints written only by setLastGameType and setLastPeriod; both read back as 1 when
     * unset.
     */
    private static final String lastGameTypeKey = "last.gametype";
    private static final String lastPeriodKey = "last.period";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the screen from R.xml.preferences; edits made there go to the same default
        // SharedPreferences that the static getters read.
        addPreferencesFromResource(R.xml.preferences);

    }

    public static boolean isGameSound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("game_sound", true);
    }

    public static boolean isGameVibrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("game_vibrate", true);
    }

    public static boolean isGameShake(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("game_shake", true);
    }

    public static String getPlayerName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString("player_name", "");
        return name;
    }

    public static boolean alwaysEnabled() {
        return true;
    }

    public static int getHighscoresCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String count = prefs.getString("highscores_count", "50");
        // The value is stored as a string: an unset key gives 50, an empty string gives 6, and
        // text that is not a whole number makes parseInt throw NumberFormatException.
        return Integer.parseInt("".equals(count) ? "6" : count);
    }

    public static int getGameShakeValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String shakeValue = prefs.getString("game_shake_value", "5");
        // Parsed the same way as the highscores count, with 5 for both the unset and the empty
        // case.
        return Integer.parseInt("".equals(shakeValue) ? "5" : shakeValue);
    }

    public static boolean isGameFlickering(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("game_flickering", true);
    }

    /**
     * @param code - design id, 201 or 202
     * @param value - index into the image table
     * @return id of image
     */
    public static int getDesignValue(int code, int value) {
        switch (code) {
            case 201:
                // Code 201 reads TILE_IMAGES_DEFAULT, while 202 and any other code read
                // TILE_IMAGES; value is not range-checked, so it must be a valid index into the
                // table.
                return Constants.TILE_IMAGES_DEFAULT[value];
            case 202:
            default:
                return Constants.TILE_IMAGES[value];
        }
    }

    /**
     * @param code - design id, 201 or 202
     * @param value - index into the image table
     * @return id of image alt
     */
    public static int getDesignAltValue(int code, int value) {
        // Alternate images follow the same rule: 201 reads TILE_IMAGES_BACKUP, and every other
        // code reads TILE_IMAGES_ALT.
        switch (code) {
            case 201:
                return Constants.TILE_IMAGES_BACKUP[value];
            case 202:
            default:
                return Constants.TILE_IMAGES_ALT[value];
        }
    }

    public static int getDesignId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the stored string "flowers" gives 201; every other value, including the "flowersy"
        // default used when the key is unset, gives 202.
        return "flowers".equals(prefs.getString("list_design", "flowersy")) ? 201 : 202;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the entry label whose entry value equals value, treating entries and entryValues as
     * parallel arrays that share index i; when nothing matches, the list's current value is
     * returned.
     */
    private String getListEntryLabel(String value) {
        ListPreference listReference = (ListPreference) findPreference("list_design");
        CharSequence label = listReference.getValue();
        CharSequence[] entries = listReference.getEntries();
        CharSequence[] entryValues = listReference.getEntryValues();
        int i = 0;
        for (CharSequence charSequence : entryValues) {
            if (value.equals(charSequence)) {
                label = entries[i].toString();
                break;
            }
            i++;
        }
        return label.toString();
    }

    private String getListDesign() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String design = prefs.getString("list_design", "flowersy");
        return design;
    }

    public static int getLastGameType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(lastGameTypeKey, 1);
    }

    public static void setLastGameType(Context context, int type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(lastGameTypeKey, type);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static int getLastPeriod(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(lastPeriodKey, 1);
    }

    public static void setLastPeriod(Context context, int period) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(lastPeriodKey, period);
        editor.commit();
    }

    public static long getPeriodStartTime(Context context) {
        long startTime;
        // Period 3 gives 0, so every timestamp qualifies; 2 reaches back 30 days, 1 (the default)
        // reaches back 7 days, and any other value reaches back one day.
        switch (getLastPeriod(context)) {
            case 3:
                startTime = 0;
                break;
            case 2:
                // The 1000L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, which would
                // overflow an int (max 2,147,483,647).
                startTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30;
                break;
            case 1:
                startTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
                break;
            default:
                startTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24;
                break;
        }
        return startTime;
    }

    public static boolean isMenuAnimations(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("menu_animations", true);
    }

}
