package sk.dorvaro.plumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import sk.dorvaro.plumber.helper.DB;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.helper.level.LevelStat;
import sk.dorvaro.plumber.view.SolutionView;

/**
 * Level chooser with one ViewPager page per difficulty. Clicks on level cells and on the solutions
 * toggle all go through one shared LevelClickListener.
 */
public class LevelChooserActivity extends Activity {
    /**
     * The Adapter.
     */
    private AwesomePagerAdapter pagerAdapter;

    /**
     * Distinct Intent action.
     */
    static final String ACTION = "sk.example.plumber.intent.action.Game";

    /**
     * ViewPager instance.
     */
    ViewPager viewPager;

    /**
     * Layout inflater.
     */
    static LayoutInflater inflater;

    /**
     * Number of pages to show.
     */
    static int pageCount = 6;

    /**
     * Remembers the last visited page.
     */
    private static int savedPage = 0;

    /**
     * Flag for showing solution upon click.
     */
    static boolean showSolutions = false;

    /**
     * The activity context.
     */
    private Context context;

    /**
     * Level stats, solutions are loaded upon request.
     */
    protected LevelStat[][] levelStats;

    /**
     * The level click listener.
     *
     * @see sk.dorvaro.plumber.LevelClickListener
     */
    View.OnClickListener levelClickListener = new LevelClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.levels);

        context = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Load level stats.
        levelStats = new LevelStat[6][];
        // One stats array per difficulty, indexed by level. A null entry means that level has no
        // stats. Six rows match pageCount and the six page labels.
        levelStats[0] = DB.loadLevelStats(this, 0);
        levelStats[1] = DB.loadLevelStats(this, 1);
        levelStats[2] = DB.loadLevelStats(this, 2);
        levelStats[3] = DB.loadLevelStats(this, 3);
        levelStats[4] = DB.loadLevelStats(this, 4);
        levelStats[5] = DB.loadLevelStats(this, 5);

        // Stats and adapter are rebuilt on every start, so the pages show results saved while the
        // user was away from this screen.
        inflater = LayoutInflater.from(LevelChooserActivity.this);
        pagerAdapter = new AwesomePagerAdapter(this, inflater);

        viewPager = (ViewPager) findViewById(R.id.levels_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // savedPage is static, so the last page is kept across instances within the same process.
        viewPager.setCurrentItem(savedPage);

        Typeface loaded = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        Button button = (Button) findViewById(R.id.levels_button_show_solutions);
        button.setTypeface(loaded);
        findViewById(R.id.levels_button_show_solutions).setOnClickListener(levelClickListener);
    }

    /**
     * Formats time.
     *
     * @param time the time in seconds
     *
     * @return mm:ss
     */
    public static String formatTime(int time) {
        // Example: 125 seconds gives "02:05". Minutes are not capped, so 6000 seconds gives
        // "100:00".
        final int minutes = time / 60;
        final int seconds = time % 60;
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Format integer to mm format.
     *
     * @param value integer to pad
     *
     * @return mm
     */
    private static String padTwoDigits(int value) {
        // Negative parts show as "00".
        if (value < 0) {
            value = 0;
        }
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * Quick helper method to get the corresponding star drawable.
     *
     * @param score Score (0 - 3)
     *
     * @return star drawable id
     */
    public static int getStarDrawable(int score) {
        // Any score other than 1, 2 or 3, including negatives, falls back to zero stars.
        int starDrawable = R.drawable.stars_0;
        switch (score) {
            case 1:
                starDrawable = R.drawable.stars_1;
                break;
            case 2:
                starDrawable = R.drawable.stars_2;
                break;
            case 3:
                starDrawable = R.drawable.stars_3;
                break;
        }
        return starDrawable;
    }

    @Override
    protected void onPause() {
        // The page read below is restored by setCurrentItem in onStart.
        super.onPause();
        // Get current page.
        savedPage = viewPager.getCurrentItem();
    }

    /**
     * Shows solution preview when user has solved / skipped this level.
     *
     * @param diff difficulty index
     * @param level level index
     */
    void showSolutionDialog(int diff, int level) {
        final View solutionDialog = inflater.inflate(R.layout.solution, null);
        final LevelManager manager = new LevelManager(this);
        // The level layout is loaded first, and the stored solution is then parsed into the same
        // Level that the view shows.
        final byte[] levelBytes = manager.readLevelBytes(diff, level);
        final Level level1 = new Level();
        level1.load(levelBytes, diff, level, null);
        level1.parseLevelString(manager.readSolution(diff, level));
        ((SolutionView) solutionDialog.findViewById(R.id.solution_dialog)).setLevel(level1);
        // A new Dialog is built on each call. Its dismiss button closes only this dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        solutionDialog.findViewById(R.id.solution_dialog_button_dismiss).setOnClickListener(new LevelDismissListener(this, dialog));
        final Typeface loaded = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        Button button = (Button) solutionDialog.findViewById(R.id.solution_dialog_button_dismiss);
        button.setTypeface(loaded);
        dialog.setContentView(solutionDialog);
        dialog.show();
    }
}
