package sk.dorvaro.plumber.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.helper.level.LevelStat;

/**
 * Story level results, kept in the app's "plumber" database beside the high scores.
 */
public final class DB {

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase database = context.openOrCreateDatabase("plumber", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS levelstats (diff INTEGER, level INTEGER,"
                + " time INTEGER, stars INTEGER, PRIMARY KEY (diff, level));");
        return database;
    }

    /**
     * Stores a result when the level has none, is only unlocked, or was solved slower; a time of
     * 0 only unlocks the level. Returns the time stored before, 0 when none.
     */
    public static int saveLevelStat(Context context, LevelStat stat) {
        SQLiteDatabase database = open(context);
        try {
            int old = 0;
            Cursor cursor = database.rawQuery("SELECT time FROM levelstats WHERE diff = ? AND level = ?",
                    new String[] { "" + stat.diff, "" + stat.level });
            boolean stored = cursor.moveToFirst();
            if (stored) {
                old = cursor.getInt(0);
            }
            cursor.close();
            if (!stored || (stat.time != 0 && (old == 0 || stat.time < old))) {
                database.execSQL("INSERT OR REPLACE INTO levelstats (diff, level, time, stars) VALUES (?, ?, ?, ?);",
                        new Object[] { stat.diff, stat.level, stat.time, stat.stars });
            }
            return old;
        } finally {
            database.close();
        }
    }

    /**
     * One entry per level of the set, null where nothing is stored.
     */
    public static LevelStat[] loadLevelStats(Context context, int diff) {
        LevelStat[] stats = new LevelStat[LevelManager.maxLevelIndexes[diff] + 1];
        SQLiteDatabase database = open(context);
        try {
            Cursor cursor = database.rawQuery("SELECT level, time, stars FROM levelstats WHERE diff = ?",
                    new String[] { "" + diff });
            while (cursor.moveToNext()) {
                int level = cursor.getInt(0);
                if (level < stats.length) {
                    stats[level] = new LevelStat(diff, level, cursor.getInt(1), cursor.getInt(2));
                }
            }
            cursor.close();
        } finally {
            database.close();
        }
        return stats;
    }
}
