/*
 * Runs a timed, level-based puzzle session on a GameView. onStart either builds a fresh level list
 * from the intent or restores a saved game from shared preferences, then loads the current level's
 * bytes through LevelManager into the view. The public callbacks onTimerTick, onLevelComplete,
 * showLifeLost and showGameOver run the clock, add time-based score, vibrate and play sounds, and
 * show an overlay whose buttons call moveLevel to load another level. Game state is written to
 * preferences under an optional "story_" prefix when a level ends and on pause, and pausing always
 * finishes the activity. Final scores are stored through HighscoreActivity and, when a network is
 * active, posted on a worker thread whose result returns to the main thread through a Handler.
 */
package sk.dorvaro.plumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.plumber.helper.Alerts;
import sk.dorvaro.plumber.helper.DB;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.helper.level.LevelStat;
import sk.dorvaro.plumber.sound.SoundManager;
import sk.dorvaro.plumber.view.GameView;

/**
 * levelList and levelIndex together name the current level: levelList holds level numbers for one
 * difficulty and levelIndex points into it, while the difficulty itself is read back from
 * gameView.level.moves.
 */
public class GameActivity extends Activity {

	/**
	 * Name of the shared preferences file that holds the saved game, the per-level score marker
	 * and the data onStart reads back on resume.
	 */
	public static final String PREFS_NAME = "skexampleconnectoo";

    /**
     * Game type codes kept in gameType and passed as the intent's "type" extra; each *_VALUE name
     * repeats the number of its TYPE_ name, so switches may use either.
     */
    public static final int TYPE_SHORT = 1;
    public static final int TYPE_MEDIUM = 2;
    public static final int TYPE_LONG = 3;
    public static final int SOUND_LEVEL_WIN = 4;
    public static final int TYPE_TRAINING_VALUE = 5;
    public static final int TYPE_SHORT_VALUE = 1;
    public static final int TYPE_MEDIUM_VALUE = 2;
    public static final int TYPE_LONG_VALUE = 3;

    public static final int TYPE_TRAINING = 5;
    /**
     * Static, so every instance of the activity shares it; when true, onTimerTick does not count
     * down and neither saveScore nor the end-of-game bonus in moveLevel adds points.
     */
    static boolean isTraining = false;
    public final static int TYPE_STORY = 6;


    /**
     * Ids under which onCreate loads each raw sound into soundManager; playSound passes them
     * straight through.
     */
    public static final int SOUND_CLICK = 1;
    public static final int SOUND_LIFE_LOST = 2;
    public static final int SOUND_GAME_OVER = 3;
    public static final int SOUND_WARNING = 4;
    public static final int SOUND_SCORE = 5;
    public static final int SOUND_ROTATE = 6;
    private SoundManager soundManager;

    /**
     * Holds one of the TYPE_ codes; TYPE_STORY switches preference keys to the story_ prefix,
     * gives 9999 lives and selects the story overlay in onLevelComplete.
     */
    int gameType;
	public final int getGameType() {
		return gameType;
	}

	GameView gameView;
    LevelManager levelManager;

    /**
     * gameView.moves is kept equal to levelList.length - levelIndex, the number of levels left
     * including the current one, e.g. 8 levels at index 2 gives 6.
     */
    int levelIndex;
    Integer[] levelList;
    /**
     * Set only by moveLevel when the last level of the top difficulty is passed; showGameOver then
     * shows the completion title instead of game over.
     */
    boolean allLevelsDone;

    public boolean gameOver;

	/**
	 * Time of the last countdown step, in the same clock as onTimerTick's now argument; 0 lets the
	 * next tick step at once.
	 */
	private long lastTickTime;
	/**
	 * Stops the countdown while a level-complete overlay waits for a button.
	 */
	boolean levelEnded;
	/**
	 * Stops the countdown after a timeout and keeps onTimerTick from taking a second life at the
	 * same 0:00.
	 */
	public boolean lifeLost;

	/**
	 * Running score; story mode resets it to 0 before each level, so after saveScore it holds only
	 * that level's remaining seconds.
	 */
	int score = 0;


    /**
     * Patterns in Notification.vibrate form: alternating off and on durations in milliseconds,
     * starting with a delay. vibrateShort waits 10 ms and buzzes 50 ms; vibrateGameOver gives
     * three buzzes of 200, 100 and 50 ms.
     */
    private static final long[] vibrateShort = new long[]{10, 50};
    private static final long[] vibrateLifeLost = new long[]{10, 200};
    private static final long[] vibrateGameOver = new long[]{10, 200, 10, 100, 10, 50};



    /**
     * One notification is shared by all instances. Callers swap its pattern, notify, then put
     * vibrateShort back.
     */
    private static Notification notification = new Notification();


    /**
     * Built with the no-argument Handler while the activity object is constructed, so it runs on
     * the main thread; submitScore's worker thread and postShowDialog use it to show toasts and
     * the exit dialog there. msg.arg1 picks the action and other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0: // network error
                    Toast.makeText(GameActivity.this, R.string.main_score_failed, Toast.LENGTH_LONG).show();
                    break;
                case 1: // sending score ok
                    Toast.makeText(GameActivity.this, R.string.main_score_submitted, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(GameActivity.this, R.string.main_score_not_submitted, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    showExitDialog();
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Builds the screen only: full screen with no title bar, volume keys on the music stream, the
	 * GameView from the layout, all sounds loaded, a banner ad and the asset font on the overlay
	 * texts. Game data is loaded later, in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        levelManager = new LevelManager(this);
		setContentView(R.layout.game);
		gameView = (GameView)findViewById(R.id.gameView);



        // init must run before loadSound; each id registered here is what playSound later hands to
        // soundManager.
        soundManager = new SoundManager();
        soundManager.init(getBaseContext());
        soundManager.loadSound(SOUND_CLICK, R.raw.click);
        soundManager.loadSound(SOUND_LIFE_LOST, R.raw.life_lost);
        soundManager.loadSound(SOUND_GAME_OVER, R.raw.game_over);
        soundManager.loadSound(SOUND_WARNING, R.raw.warning);
        soundManager.loadSound(SOUND_ROTATE, R.raw.rotate);
        soundManager.loadSound(SOUND_SCORE, R.raw.score);

        // Create an ad.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // Add the AdView to the view hierarchy.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
        layout.addView(adView);
        // Create an ad request.
        AdRequest request = new AdRequest();
        // addTestDevice with TEST_EMULATOR asks the ad library for test ads when running on the
        // emulator.
        request.addTestDevice(AdRequest.TEST_EMULATOR);
        // Request an ad.
        adView.loadAd(request);
        layout.invalidate();


        // Dialogs inflate their own views, so each of them loads and sets this font again.
        Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((TextView)findViewById(R.id.message_title)).setTypeface(font);
        ((TextView)findViewById(R.id.message_text)).setTypeface(font);
        ((TextView)findViewById(R.id.overlay_button1)).setTypeface(font);
        ((TextView)findViewById(R.id.overlay_button2)).setTypeface(font);
	}

	/**
	 * Chooses by intent action: the Game action starts a new session of the requested type, the
	 * GameResume action rebuilds the saved one, and any other or missing action only wires sensors
	 * and buttons. The analytics session begun here is ended in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        FlurryAgent.c();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		if (getIntent() != null && getIntent().getAction() != null) {
			if ("sk.example.plumber.intent.action.Game".equals(getIntent().getAction())) {
                isTraining = false;
				Intent intent = getIntent();
				// Defaults to 0; this is the difficulty used to read and load the first level
				// below.
				int diff = intent.getIntExtra("diff", 0);

				// Level counts per type: short 2, medium 8, long 12 and training 16 random levels,
				// all drawn from the difficulty-0 range by generateLevels; story lists every level
				// of the difficulty from the requested one upward.
				switch (getIntent().getIntExtra("type", TYPE_SHORT)) {
				case TYPE_SHORT:
					gameType = TYPE_SHORT;
					generateLevels(2, 0);
					break;
				case TYPE_MEDIUM:
					gameType = TYPE_MEDIUM;
					generateLevels(8, 0);
					break;
				case TYPE_LONG:
					gameType = TYPE_LONG;
					generateLevels(12, 0);
					break;
                // Training first shows a non-cancelable intro dialog over the game that only its
                // button closes.
                case TYPE_TRAINING_VALUE:
                    isTraining = true;
                    LayoutInflater li = LayoutInflater.from(this);
                    final View view = li.inflate(R.layout.dialog_message, null);
                    final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialog.setContentView(view);
                    Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
                    ((Button)view.findViewById(R.id.overlay_button1)).setTypeface(font);
                    ((TextView)view.findViewById(R.id.message_title)).setTypeface(font);
                    ((TextView)view.findViewById(R.id.message_text)).setTypeface(font);
                    ((TextView)view.findViewById(R.id.message_title)).setText(R.string.training);
                    ((TextView)view.findViewById(R.id.message_text)).setText(R.string.training_text);
                    view.findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                    gameType = TYPE_TRAINING_VALUE;
                    generateLevels(16, 0);
                    break;
                case TYPE_STORY:
                    gameType = TYPE_STORY;
                    // Story needs both the level and diff extras; without them the activity
                    // finishes and returns before anything reads levelList.
                    if (intent != null && intent.hasExtra("level") && intent.hasExtra("diff")) {
                        initStoryLevels(diff, intent.getIntExtra("level", 0));
                    } else {
                        finish();
                        return;
                    }
                    break;
				}

                // A new session always starts from zero score.
                score = 0;
                gameView.score = 0;
                // A new game starts without the time-bonus marker of the game before it.
                clearScoreAdded();

                // Reads the level at the head of the new list; if no bytes come back the user gets
                // a toast and the activity finishes, while the state fields below are still set.
                byte[] level = levelManager.readLevelBytes(diff, levelList[levelIndex]);
                if (level == null) {
                    Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Level l = new Level();
                    l.load(level, diff, levelList[levelIndex], null);
                    gameView.setLevel(l);
                    gameView.minutes = -1;
                    gameView.seconds = -1;
                    // Timed modes get three lives; story gets 9999 so timeouts almost never
                    // exhaust them.
                    gameView.lives = 3;
                    if (gameType == TYPE_STORY) {
                        gameView.lives = 9999;
                    }
                }

				lastTickTime = 0;
				levelEnded = false;
                gameOver = false;
                levelIndex =  0;
                // At the start the counter equals the whole list length.
                gameView.moves = levelList.length - levelIndex;
			} else if ("sk.example.plumber.intent.action.GameResume".equals(getIntent().getAction())) {
                // The type extra only chooses the key prefix here; the saved gameType read near
                // the end replaces it.
                gameType = getIntent().getIntExtra("type", TYPE_SHORT);
                // Story saves use story_ keys, so a story game and a non-story game are kept side
                // by side without overwriting each other.
                String prefix = "";
                if (gameType == TYPE_STORY) {
                    prefix = "story_";
                }
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                // The saved list is the ';'-joined string written by encodeLevelList.
                parseLevelList(settings.getString(prefix + "generatedLevels", null));
                if (levelList == null) {
                    // No saved game: parseLevelList is finishing the activity.
                    return;
                }
                levelIndex = settings.getInt(prefix + "actualLevel", 0);
				score = settings.getInt(prefix + "score", 0);
                isTraining = settings.getBoolean(prefix + "training", false);


				gameView.score = score;


				// Loads the level named by saveState's diff and level keys rather than looking it
				// up in levelList.
				byte[] level = levelManager.readLevelBytes(settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0));
                if (level == null) {
                    Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Level l = new Level();
                    // Only saves stamped 1.2, which saveState always writes, carry a levelState
                    // string to restore the board as it was left; any other or missing stamp loads
                    // the level fresh.
                    if (settings.getString(prefix + "version", "1.1.1").equals("1.2")) {
                        l.load(level, settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0), settings.getString(prefix + "levelState", null));
                    } else {
                        l.load(level, settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0), null);
                    }
                    gameView.setLevel(l);
                    // With no saved clock the limit defaults to 2^diff minutes, e.g. diff 2 gives
                    // 4:00, the same formula as resetTimer and getTimeBonus.
                    gameView.minutes = settings.getInt(prefix + "minutes", (int)Math.pow(2, settings.getInt(prefix + "diff", 0)));
                    gameView.seconds = settings.getInt(prefix + "seconds", 0);
                    // Saved lives already include the extra life saveState adds for a pending
                    // timeout, so the resumed timer takes that life once.
                    gameView.lives = settings.getInt(prefix + "lives", 3);
                    gameView.moves = levelList.length - levelIndex;
                }
				lastTickTime = 0;
				levelEnded = false;
				gameOver = false;

                // Restores the type saved with the game; story again gets 9999 lives, overriding
                // the count just read.
                gameType = settings.getInt(prefix + "gameType", TYPE_SHORT);
                if (gameType == TYPE_STORY) {
                    gameView.lives = 9999;
                }
			}
		}

		// Shake sensors are registered only when the preference is on; onPause unregisters them
		// under the same check.
		if (Prefs.isGameShake(this)) {
			gameView.registerSensors();
		}

		// These bindings are skipped when a resume returns early because no saved game exists.
		findViewById(R.id.arrow_right).setOnClickListener(buttonListener);
		findViewById(R.id.arrow_up).setOnClickListener(buttonListener);
		findViewById(R.id.arrow_down).setOnClickListener(buttonListener);
		findViewById(R.id.arrow_left).setOnClickListener(buttonListener);
		findViewById(R.id.exit_arrow).setOnClickListener(buttonListener);
	}

    /**
     * Follows the same steps as the Game branch of onStart: builds the level list for the intent's
     * type, resets the score and loads the first level into the view with a new clock and lives.
     */
    private void startNewGame() {
        isTraining = false;
        Intent intent = getIntent();
        int diff = intent.getIntExtra("diff", 0);

        switch (getIntent().getIntExtra("type", TYPE_SHORT)) {
        case TYPE_SHORT:
            gameType = TYPE_SHORT;
            generateLevels(2, 0);
            break;
        case TYPE_MEDIUM:
            gameType = TYPE_MEDIUM;
            generateLevels(8, 0);
            break;
        case TYPE_LONG:
            gameType = TYPE_LONG;
            generateLevels(12, 0);
            break;
        case TYPE_TRAINING_VALUE:
            isTraining = true;
            LayoutInflater li = LayoutInflater.from(this);
            final View view = li.inflate(R.layout.dialog_message, null);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
            ((Button)view.findViewById(R.id.overlay_button1)).setTypeface(font);
            ((TextView)view.findViewById(R.id.message_title)).setTypeface(font);
            ((TextView)view.findViewById(R.id.message_text)).setTypeface(font);
            ((TextView)view.findViewById(R.id.message_title)).setText(R.string.training);
            ((TextView)view.findViewById(R.id.message_text)).setText(R.string.training_text);
            view.findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            gameType = TYPE_TRAINING_VALUE;
            generateLevels(16, 0);
            break;
        case TYPE_STORY:
            gameType = TYPE_STORY;
            if (intent != null && intent.hasExtra("level") && intent.hasExtra("diff")) {
                initStoryLevels(diff, intent.getIntExtra("level", 0));
            } else {
                finish();
            }
            break;
        }

        score = 0;
        gameView.score = 0;

        byte[] level = levelManager.readLevelBytes(diff, levelList[levelIndex]);
        if (level == null) {
            Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Level l = new Level();
            l.load(level, diff, levelList[levelIndex], null);
            gameView.setLevel(l);
            gameView.minutes = -1;
            gameView.seconds = -1;
            gameView.lives = 3;
            if (gameType == TYPE_STORY) {
                gameView.lives = 9999;
            }
        }

        lastTickTime = 0;
        levelEnded = false;
        gameOver = false;
        levelIndex = 0;
        gameView.moves = levelList.length - levelIndex;
    }

    /**
     * Follows the GameResume branch of onStart: reads the saved list, index, score, training flag,
     * board and clock under the type's key prefix, then replaces gameType with the saved one.
     */
    private void resumeGame() {
        gameType = getIntent().getIntExtra("type", TYPE_SHORT);
        String prefix = "";
        if (gameType == TYPE_STORY) {
            prefix = "story_";
        }
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        parseLevelList(settings.getString(prefix + "generatedLevels", null));
        levelIndex = settings.getInt(prefix + "actualLevel", 0);
        score = settings.getInt(prefix + "score", 0);
        isTraining = settings.getBoolean(prefix + "training", false);

        gameView.score = score;

        byte[] level = levelManager.readLevelBytes(settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0));
        if (level == null) {
            Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Level l = new Level();
            if (settings.getString(prefix + "version", "1.1.1").equals("1.2")) {
                l.load(level, settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0), settings.getString(prefix + "levelState", null));
            } else {
                l.load(level, settings.getInt(prefix + "diff", 0), settings.getInt(prefix + "level", 0), null);
            }
            gameView.setLevel(l);
            gameView.minutes = settings.getInt(prefix + "minutes", (int)Math.pow(2, settings.getInt(prefix + "diff", 0)));
            gameView.seconds = settings.getInt(prefix + "seconds", 0);
            gameView.lives = settings.getInt(prefix + "lives", 3);
            gameView.moves = levelList.length - levelIndex;
        }
        lastTickTime = 0;
        levelEnded = false;
        gameOver = false;

        gameType = settings.getInt(prefix + "gameType", TYPE_SHORT);
        if (gameType == TYPE_STORY) {
            gameView.lives = 9999;
        }
    }

	/**
	 * Ends the analytics session opened in onStart and releases the view; any exception from
	 * release is ignored so the stop still completes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(this);
        try {
            gameView.release();
        } catch (Exception e) {
        }
        System.gc();
	}


    /**
     * Fills levelList with count distinct level numbers drawn at random from 0 to
     * LevelManager.maxLevelIndexes[diff] inclusive, or max numbers when count is -1, and resets
     * levelIndex; story games keep their ordered list. count must not exceed max + 1, the number
     * of distinct values, for the loop to end. Example: count 2 with max 10 might give [7, 3].
     */
    final void generateLevels(int count, int diff) {
        if (gameType != TYPE_STORY) {
            Random random = new Random();
            int max = LevelManager.maxLevelIndexes[diff];
            if (count == -1) {
                levelList = new Integer[max];
            } else {
                levelList = new Integer[count];
            }

            // A drawn number is added only if v lacks it, so a duplicate just costs another draw.
            Integer lev = -1;
            Vector<Integer> v = new Vector<Integer>();
            while (v.size() < levelList.length) {
                lev = random.nextInt(max + 1);
                if (!v.contains(lev)) {
                    v.add(lev);
                }
            }

            // v has exactly levelList.length entries, so toArray fills the existing array instead
            // of allocating a new one.
            levelList = v.toArray(levelList);
            levelIndex = 0;
        }

        // Puts the shared notification back on the short pattern before play begins.
        notification.vibrate = vibrateShort;
    }


    /**
     * Every pause saves the game and then finishes the activity, so a game is never left paused in
     * the background and comes back only through the saved preferences. Stopping the drawing
     * thread sits in a try so a failure there cannot skip saveState.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            gameView.drawingThread.setRunning(false);
        } catch (Exception e) {
        }
        saveState();

        if (Prefs.isGameShake(this)) {
            gameView.unregisterSensors();
        }
        try {
            gameView.drawingThread.setRunning(false);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Stops drawing and finishes; the save then happens in onPause as the activity goes away.
     */
    private void exitGame() {
        try {
            gameView.drawingThread.setRunning(false);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Ends the current level: adds the remaining time to the score once, vibrates and plays a
     * sound, and shows an overlay whose buttons advance or replay. Story mode also records a time
     * and star rating in DB and returns early; other modes show the score with a single OK button.
     * Either way the state is saved with levelEnded set, so the clock stays stopped until a button
     * is pressed.
     */
    public final void onLevelComplete() {
        if (gameType == TYPE_STORY) {
            levelEnded = true;
            // Must run before getTimeBonus and getStars below, which read the score it raises.
            saveScore();

            if (Prefs.isGameVibrate(this)) {
                // Swaps in the long pattern for this one notify, then restores the short one, as
                // every user of the shared notification does.
                notification.vibrate = vibrateGameOver;
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(R.string.app_name, notification);
                notification.vibrate = vibrateShort;
            }
            if (Prefs.isGameSound(this)) {
                playSound(SOUND_LEVEL_WIN);
            }

            // Stores this level's time and stars under its difficulty and number, then a zero
            // entry for the next number. Example at difficulty 2 with 90 seconds left and a score
            // that started at 0: time 240 - 90 = 150, stars ceil(90 / 80) = 2.
            int old = DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levelList[levelIndex], getTimeBonus(score), getStars(score)));
            DB.saveLevelStat(GameActivity.this, new LevelStat(gameView.level.moves, levelList[levelIndex] + 1, 0, 0));

            ((TextView) findViewById(R.id.message_title)).setText(R.string.level_complete);
            // Shows the old_score label only when the value returned by DB.saveLevelStat is larger
            // than the new time.
            if (old > getTimeBonus(score)) {
                ((TextView) findViewById(R.id.message_text)).setText(getString(R.string.old_score) + "\n" + LevelChooserActivity.formatTime(getTimeBonus(score)));
            } else {
                ((TextView) findViewById(R.id.message_text)).setText(LevelChooserActivity.formatTime(getTimeBonus(score)));
            }
            ((Button) findViewById(R.id.overlay_button1)).setText(R.string.next_level);
            ((Button) findViewById(R.id.overlay_button2)).setText(R.string.replay_level);

            findViewById(R.id.story_stars).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.story_stars)).setImageResource(LevelChooserActivity.getStarDrawable(getStars(score)));

            findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOverlayVisible(false);
                    // next level
                    moveLevel(1);
                    // Updated after moveLevel because the index may have advanced or the list been
                    // rebuilt.
                    gameView.moves = levelList.length - levelIndex;
                    // Clearing levelEnded lets onTimerTick count down again.
                    levelEnded = false;
                    gameView.drawingThread.drawing = true;
                    if (gameType == TYPE_STORY) {
                        // Story score restarts at 0 so the next level's score holds only its own
                        // time bonus.
                        score = 0;
                        gameView.score = 0;
                    }
                    findViewById(R.id.story_stars).setVisibility(View.GONE);
                }
            });

            findViewById(R.id.overlay_button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replay also clears the score marker through moveLevel, so finishing this
                    // level again adds a new time bonus.
                    setOverlayVisible(false);
                    // reload the current level
                    moveLevel(5);
                    gameView.moves = levelList.length - levelIndex;
                    levelEnded = false;
                    gameView.drawingThread.drawing = true;
                    if (gameType == TYPE_STORY) {
                        score = 0;
                        gameView.score = 0;
                    }
                    findViewById(R.id.story_stars).setVisibility(View.GONE);
                }
            });

            // The overlay blocks board input while visible; saveState then records the finished
            // level.
            setOverlayVisible(true);
            saveState();
            return;
        }

        // Non-story path: the score keeps growing across levels.
        levelEnded = true;

        saveScore();

        if (Prefs.isGameVibrate(this)) {
            notification.vibrate = vibrateGameOver;
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, notification);
            notification.vibrate = vibrateShort;
        }

        if (Prefs.isGameSound(this)) {
            playSound(SOUND_LEVEL_WIN);
        }

        ((TextView)findViewById(R.id.message_title)).setText(R.string.level_complete);

        ((TextView)findViewById(R.id.message_text)).setText(getString(R.string.current_score, score));
        ((Button)findViewById(R.id.overlay_button1)).setText(R.string.ok);
        // This overlay has one button; showLifeLost and showGameOver make both visible again.
        findViewById(R.id.overlay_button2).setVisibility(View.GONE);

        findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                // next level
                moveLevel(1);
                gameView.moves = levelList.length - levelIndex;
                levelEnded = false;
                gameView.drawingThread.drawing = true;
                // Story returned above, so this test is false here and the score carries into the
                // next level.
                if (gameType == TYPE_STORY) {
                    score = 0;
                    gameView.score = 0;
                }
            }
        });

        setOverlayVisible(true);
        saveState();
    }

    /**
     * Advances the level clock one second at a time from the current time in milliseconds. At 0:00
     * it takes a life once, or sets gameOver when only one life is left; otherwise it counts down
     * only while the level runs, no life loss is pending and not in training. Example: 1:00 steps
     * to 0:59.
     */
    public final void onTimerTick(long now) {
        if (gameView.minutes == 0 && gameView.seconds == 0 && !lifeLost) {
            // With 3 lives the first timeout leaves 2; at 1 life a timeout ends the game instead
            // of reaching 0.
            if (gameView.lives > 1) {
                gameView.lives--;
                // Stays set until moveLevel or the retry button clears it, so later ticks at 0:00
                // do nothing.
                lifeLost = true;
                if (Prefs.isGameVibrate(GameActivity.this)) {
                    notification.vibrate = vibrateLifeLost;
                    NotificationManager nm = (NotificationManager)GameActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(R.string.app_name, notification);
                    notification.vibrate = vibrateShort;
                }
            } else {
                gameOver = true;
            }
        } else {
            if (!levelEnded && !lifeLost && !isTraining) {
                // Strict comparison means each step needs more than 1000 ms since the last one;
                // lastTickTime 0 lets the first tick step at once.
                if (now > lastTickTime + 1000) {
                    lastTickTime = now;
                    // At a whole minute the seconds wrap: 2:00 becomes 1:59.
                    if (gameView.seconds == 0) {
                        gameView.minutes--;
                        gameView.seconds = 59;
                    } else {
                        gameView.seconds--;
                        // Warnings come on each second in the final minute after the step, from
                        // 0:29 down to 0:00; the minute wrap itself gives none.
                        if (Prefs.isGameVibrate(GameActivity.this) && gameView.minutes == 0 && gameView.seconds < 30) {
                            NotificationManager nm = (NotificationManager)GameActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The pattern is back to vibrateShort here, because every other user
                            // restores it. Warnings in the last 30 seconds therefore use the short
                            // pattern.
                            nm.notify(R.string.app_name, notification);
                        }
                        if (Prefs.isGameSound(GameActivity.this) && gameView.minutes == 0 && gameView.seconds < 30) {
                            playSound(SOUND_ROTATE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers two choices after a life is lost: move on to the next level, or retry this board with
     * a new clock. Both buttons clear lifeLost and levelEnded, so onTimerTick counts again. Story
     * mode shows a fixed lose message instead of the lives left.
     */
    public final void showLifeLost() {
        if (Prefs.isGameVibrate(GameActivity.this)) {
            notification.vibrate = vibrateLifeLost;
            NotificationManager nm = (NotificationManager)GameActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, notification);
            notification.vibrate = vibrateShort;
        }
        if (Prefs.isGameSound(this)) {
            playSound(SOUND_SCORE);
        }

        ((TextView)findViewById(R.id.message_title)).setText(R.string.life_lost);

        if (TYPE_STORY == gameType) {
            ((TextView)findViewById(R.id.message_text)).setText(R.string.lose_message);
        } else {
            ((TextView)findViewById(R.id.message_text)).setText(getString(R.string.one_life_lost, gameView.lives));
        }

        ((Button)findViewById(R.id.overlay_button1)).setText(R.string.next_level);
        ((Button)findViewById(R.id.overlay_button2)).setText(R.string.reload_level);

        // Both buttons are made visible because the non-story level-complete overlay hides the
        // second.
        findViewById(R.id.overlay_button1).setVisibility(View.VISIBLE);
        findViewById(R.id.overlay_button2).setVisibility(View.VISIBLE);

        findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                // next level
                moveLevel(1);
                // moveLevel already cleared lifeLost; levelEnded is cleared here so the new
                // level's clock runs.
                levelEnded = false;
                lifeLost = false;
                gameView.moves = levelList.length - levelIndex;
                gameView.drawingThread.drawing = true;
            }
        });
        findViewById(R.id.overlay_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                resetTimer();
                levelEnded = false;
                lifeLost = false;
                gameView.drawingThread.drawing = true;
            }
        });

        setOverlayVisible(true);
    }

    private void resetTimer() {
        // Uses the same limit formula as getTimeBonus, e.g. moves 3 gives 8 minutes. Only the
        // clock and the view's completion and failure flags reset; the board is not reloaded.
        gameView.minutes = (int)Math.pow(2, gameView.level.moves);
        gameView.seconds = 0;
        gameView.completionSent = false;
        gameView.failureSent = false;
    }

    /**
     * Marks the game over, vibrates and plays a sound, and shows the final score. The first button
     * leads to the name dialog for submitting; the second saves the score locally under the stored
     * player name and closes the game without the dialog.
     */
    public final void showGameOver() {
        gameOver = true;
        if (Prefs.isGameVibrate(GameActivity.this)) {
            notification.vibrate = vibrateGameOver;
            NotificationManager nm = (NotificationManager)GameActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, notification);
            notification.vibrate = vibrateShort;
        }

        if (Prefs.isGameSound(this)) {
            playSound(SOUND_GAME_OVER);
        }

        // allLevelsDone picks the completion title with the total_score label; otherwise the game
        // over title with an empty label, both through the final_score format.
        if (allLevelsDone) {
            ((TextView)findViewById(R.id.message_title)).setText(R.string.level_complete);
            ((TextView)findViewById(R.id.message_text)).setText(getString(R.string.final_score, getString(R.string.total_score), score));
        } else {
            ((TextView)findViewById(R.id.message_title)).setText(R.string.game_over);
            ((TextView)findViewById(R.id.message_text)).setText(getString(R.string.final_score, "", score));
        }


        ((Button)findViewById(R.id.overlay_button1)).setText(R.string.ok);
        ((Button)findViewById(R.id.overlay_button2)).setText(R.string.share_with_friends);
        findViewById(R.id.overlay_button1).setVisibility(View.VISIBLE);
        findViewById(R.id.overlay_button2).setVisibility(View.VISIBLE);
        findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                showNameDialog();
            }
        });
        findViewById(R.id.overlay_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                HighscoreActivity.saveScore(GameActivity.this, gameType, score, Prefs.getPlayerName(getApplicationContext()), false, System.currentTimeMillis());
                finish();
            }
        });

        setOverlayVisible(true);

    }

    /**
     * Asks for the player name, prefilled from preferences. Submit needs a non-empty name, then
     * calls submitScore and, if the box is ticked, opens sharing with the score; the other button
     * saves the score locally with the typed name, even if empty. Both paths finish the activity.
     */
    private void showNameDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        final View view = li.inflate(R.layout.dialog_submit_score, null);

        final EditText nameField =  ((EditText)view.findViewById(R.id.name_field));
        nameField.setText(Prefs.getPlayerName(this));
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button)view.findViewById(R.id.overlay_button1)).setTypeface(font);
        ((Button)view.findViewById(R.id.overlay_button2)).setTypeface(font);
        ((TextView)view.findViewById(R.id.name_label)).setTypeface(font);
        ((TextView)view.findViewById(R.id.name_label)).setTypeface(font);
        ((CheckBox)view.findViewById(R.id.share_friends)).setTypeface(font);

        view.findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty name the click does nothing and the dialog stays open.
                if (!"".equals(nameField.getText().toString())) {
                    dialog.dismiss();
                    submitScore(gameType, score, nameField.getText().toString(), GameActivity.this);
                    if (((CheckBox)view.findViewById(R.id.share_friends)).isChecked()) {
                        String text = getString(R.string.share_message, getString(R.string.app_name), score);
                        Alerts.shareApp(GameActivity.this, getString(R.string.share_title), text);
                    }
                    finish();
                }
            }
        });

        view.findViewById(R.id.overlay_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HighscoreActivity.saveScore(GameActivity.this, gameType, score, nameField.getText().toString(), false, System.currentTimeMillis());
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Stores the score locally through HighscoreActivity and, when a network is active, posts it
     * over HTTP on a new thread. With no active network the local save is made with the flag true
     * and nothing is sent. The reply becomes a handler message: body "0" means submitted, any
     * other body means not submitted, and any exception means a network error.
     */
    public final void submitScore(final int gametype, final int score, final String player, final Context context) {
        ConnectivityManager conMgr =  (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        // A null from getActiveNetworkInfo means no network is active.
        if (netInfo == null) {
            Toast.makeText(this, getString(R.string.score_no_network), Toast.LENGTH_LONG).show();
            HighscoreActivity.saveScore(this, gametype, score, player, true, System.currentTimeMillis());
        } else {
            HighscoreActivity.saveScore(this, gametype, score, player, false, System.currentTimeMillis());
            // Network I/O runs off the main thread so the UI does not block; results come back
            // through handler so the toasts appear on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    List<NameValuePair> values = new ArrayList<NameValuePair>(7);

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://highscores.example/score-post.php");

                    // 40-second socket read timeout, with UTF-8 for content and header elements;
                    // the form body below is also encoded as UTF-8.
                    httpClient.getParams().setParameter("http.socket.timeout", new Integer(40 * 1000));
                    httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    httpClient.getParams().setParameter("http.protocol.element-charset", "UTF-8");

                    values.add(new BasicNameValuePair("player", player));
                    values.add(new BasicNameValuePair("gametype", "" + gametype));
                    values.add(new BasicNameValuePair("score", "" + score));
                    values.add(new BasicNameValuePair("when", "" + System.currentTimeMillis()));
                    values.add(new BasicNameValuePair("andrid", AboutActivity.getAndroidId(context)));

                    // execute HTTP Post Request
                    HttpResponse response = null;
                    String result = "";
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
                        response = httpClient.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayBuffer buffer = new ByteArrayBuffer(1);
                        int current = 0;
                        // Reads the reply one byte at a time into a growable buffer; new String
                        // decodes it with the platform default charset.
                        while ((current = bis.read()) != -1) {
                            buffer.append((byte)current);
                        }
                        result = new String(buffer.toByteArray());
                    } catch(Exception e) {
                        Message msg = Message.obtain();
                        msg.arg1 = 0;
                        // Any failure, timeouts included, becomes message 0 after 50 ms; the
                        // finally block still shuts the connection manager down.
                        handler.sendMessageDelayed(msg, 50);
                        return;
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    Message msg = Message.obtain();
                    // Compares the whole body exactly, so "0" followed by whitespace or a newline
                    // counts as not submitted.
                    if ("0".equals(result)) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 2;
                    }
                    handler.sendMessageDelayed(msg, 50);
                }
            }).start();
        }
    }

    /**
     * Plays a sound registered in onCreate by its SOUND_ id.
     */
    public final void playSound(int soundId) {
        soundManager.playSound(soundId);
    }

    /**
     * Adds the remaining clock time in seconds to the score at most once per level, e.g. 1:30 left
     * adds 90. A score.added marker in preferences, reset to -1 by clearScoreAdded, records the
     * score after the addition. Because the marker is stored in preferences, resuming a level that
     * was already scored does not add the bonus again. Training adds nothing.
     */
    private void saveScore() {
        String prefix = "";
        if (gameType == TYPE_STORY) {
            prefix = "story_";
        }

        if (!isTraining) {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
            int add = prefs.getInt(prefix + "score.added", -1);
            if (add == -1) {
                score += gameView.minutes * 60 + gameView.seconds;

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt(prefix + "score.added", score);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Resets the marker so the next completed level gets its time bonus; called when a new game
     * starts and at the end of moveLevel unless the game just ended.
     */
    private void clearScoreAdded() {
        String prefix = "";
        if (gameType == TYPE_STORY) {
            prefix = "story_";
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(prefix + "score.added", -1);
        prefsEditor.commit();
    }

    /**
     * Shows the training title and text in a full-screen translucent dialog that only its button
     * closes.
     */
    private void showStoryIntro() {
        LayoutInflater li = LayoutInflater.from(this);
        final View view = li.inflate(R.layout.dialog_message, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button)view.findViewById(R.id.overlay_button1)).setTypeface(font);
        ((TextView)view.findViewById(R.id.message_title)).setTypeface(font);
        ((TextView)view.findViewById(R.id.message_text)).setTypeface(font);
        ((TextView)view.findViewById(R.id.message_title)).setText(R.string.training);
        ((TextView)view.findViewById(R.id.message_text)).setText(R.string.training_text);
        view.findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Warns with the score_exit message; its only button closes the dialog and finishes. It is not
     * cancelable, so back cannot dismiss it.
     */
    private void showExitDialog() {
        AlertDialog clearDialog = new AlertDialog.Builder(this).create();
        clearDialog.setTitle(R.string.warning);
        clearDialog.setMessage(getString(R.string.score_exit));
        clearDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.gc();
                finish();
            }
        });
        clearDialog.setCancelable(false);
        clearDialog.show();
    }

    /**
     * Sends only a message, so any thread may call it; showExitDialog then runs when the handler
     * processes code 5 on the main thread.
     */
    public final void postShowDialog() {
        Message msg = Message.obtain();
        msg.arg1 = 5;
        handler.sendMessage(msg);
    }

    /**
     * Writes the whole game under the type's key prefix: the level on screen, score, board state
     * string, clock, lives, index into levelList, encoded list, training flag and the 1.2 stamp
     * that onStart needs to restore the board. Called on pause and after each level completes.
     */
    private void saveState() {
        // A screen that finished before any game was loaded has nothing to save.
        if (levelList == null) {
            return;
        }
        String prefix = "";
        if (gameType == TYPE_STORY) {
            prefix = "story_";
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // A finished game stores diff -1 instead of the difficulty.
        if (gameOver) {
            prefsEditor.putInt(prefix + "diff", -1);
        } else {
            prefsEditor.putInt(prefix + "diff", gameView.level.moves);
        }
        prefsEditor.putInt(prefix + "level", gameView.level.levelNumber);
        prefsEditor.putInt(prefix + "score", score);
        prefsEditor.putString(prefix + "levelState", gameView.getLevelCode());
        prefsEditor.putInt(prefix + "minutes", gameView.minutes);
        prefsEditor.putInt(prefix + "seconds", gameView.seconds);
        // After a timeout at 0:00 the life is already taken but lifeLost is not saved, so one life
        // is added back and the resumed timer takes it once. Example: 2 lives at 0:00 with
        // lifeLost saves 3; the resumed clock at 0:00 drops it to 2.
        if (lifeLost && gameView.minutes == 0 && gameView.seconds == 0) {
            prefsEditor.putInt(prefix + "lives", gameView.lives + 1);
        } else {
            prefsEditor.putInt(prefix + "lives", gameView.lives);
        }

        prefsEditor.putBoolean(prefix + "gameOver", gameOver);


        prefsEditor.putInt(prefix + "actualLevel", levelIndex);
        prefsEditor.putInt(prefix + "gameType", gameType);
        prefsEditor.putString(prefix + "generatedLevels", encodeLevelList());
        prefsEditor.putBoolean(prefix + "buttonPressed", false);
        prefsEditor.putString(prefix + "version", "1.2");
        prefsEditor.putBoolean(prefix + "training", isTraining);
        prefsEditor.commit();
    }

    /**
     * Appends ';' after each number, e.g. [7, 3] gives "7;3;"; parseLevelList reverses it.
     */
    private String encodeLevelList() {
        String list = "";
        for (Integer i : levelList) {
            list += i + ";";
        }
        return list;
    }

    /**
     * Attaches the shared arrow and exit listener, the same bindings onStart makes.
     */
    private void bindButtons() {
        findViewById(R.id.arrow_right).setOnClickListener(buttonListener);
        findViewById(R.id.arrow_up).setOnClickListener(buttonListener);
        findViewById(R.id.arrow_down).setOnClickListener(buttonListener);
        findViewById(R.id.arrow_left).setOnClickListener(buttonListener);
        findViewById(R.id.exit_arrow).setOnClickListener(buttonListener);
    }

    /**
     * Overlay and input blocking change together, so the board cannot be played while a message
     * waits.
     */
    private void setOverlayVisible(boolean visible) {
        if (!visible) {
            findViewById(R.id.overlay).setVisibility(View.GONE);
            gameView.setInputBlocked(false);
        } else {
            findViewById(R.id.overlay).setVisibility(View.VISIBLE);
            gameView.setInputBlocked(true);
        }
    }

    /**
     * Sets the asset font on the overlay title, text and both buttons, the same as the end of
     * onCreate.
     */
    private void applyFonts() {
        Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((TextView)findViewById(R.id.message_title)).setTypeface(font);
        ((TextView)findViewById(R.id.message_text)).setTypeface(font);
        ((TextView)findViewById(R.id.overlay_button1)).setTypeface(font);
        ((TextView)findViewById(R.id.overlay_button2)).setTypeface(font);
    }

    /**
     * Maps the arrow buttons to moveLevel directions and the exit arrow to finish, after which
     * onPause saves the game.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.arrow_right:
                // harder
                GameActivity.this.moveLevel(3);
                break;
            case R.id.arrow_up:
                // next level
                GameActivity.this.moveLevel(1);
                break;
            case R.id.arrow_down:
                // easier
                GameActivity.this.moveLevel(4);
                break;
            case R.id.arrow_left:
                // previous level
                GameActivity.this.moveLevel(2);
                break;
            case R.id.exit_arrow:
                GameActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Fills levelList with every level number from firstLevel to
     * LevelManager.maxLevelIndexes[diff] in order and resets levelIndex. Example: max 20 and
     * firstLevel 18 give [18, 19, 20]. firstLevel must be at most max + 1 or the array size is
     * negative.
     */
    final void initStoryLevels(int diff, int firstLevel) {
        int max = LevelManager.maxLevelIndexes[diff];
        levelList = new Integer[max + 1 - firstLevel];
        Log.i("plumber",  "from level: " + firstLevel + ", levelsToGo: " + levelList.length);
        int index = 0;
        for (int i = firstLevel; i < max + 1; i++) {
            levelList[index] = i;
            index++;
        }
        levelIndex = 0;

        notification.vibrate = vibrateShort;
    }

    /**
     * Rebuilds levelList from encodeLevelList's string; split drops the trailing empty piece, so
     * "7;3;" gives [7, 3]. A null string means no saved game: it marks gameOver, finishes and
     * leaves levelList unchanged. A piece that is not a number makes parseInt throw.
     */
    private void parseLevelList(String savedList) {
        if (savedList == null) {
            Toast.makeText(this, R.string.message_levelList_restore, Toast.LENGTH_SHORT).show();
            gameOver = true;
            finish();
        } else {
            String[] levelListString = savedList.split(";");
            levelList = new Integer[levelListString.length];
            for (int i = 0; i < levelListString.length; i ++) {
                levelList[i] = Integer.parseInt(levelListString[i]);
            }
        }
    }

    // direction: 1 next level, 2 previous level, 3 harder, 4 easier, anything else reloads the current level
    private void moveLevel(int direction) {

        // The difficulty comes from the level now on screen; the highest reached by advancing is
        // 4, or 5 in story mode.
        int diff = gameView.level.moves;
        int maxDiff = 4;
        if (gameType == GameActivity.TYPE_STORY) {
            maxDiff = 5;
        }

        // Any move drops a pending life loss.
        lifeLost = false;

        switch (direction) {
        // Harder and easier change only the difficulty, with no bound, and reload the same list
        // position at the new difficulty.
        case 4:
            diff --;
            break;
        case 3:
            diff ++;
            break;
        case 1:
            // Within the list the index just advances; past its end the game moves to the next
            // difficulty with a new random list of the same length, or story's full ordered list
            // from level 0.
            if (levelIndex + 1 < levelList.length) {
                levelIndex ++;
            } else {
                if (diff < maxDiff) {
                    levelIndex = 0;
                    diff ++;
                    if (gameType == GameActivity.TYPE_STORY) {
                        initStoryLevels(diff, 0);
                    } else {
                        generateLevels(levelList.length, diff);
                    }
                } else {
                    // At the top difficulty the game ends: each remaining life is worth 10000
                    // points unless training, e.g. 2 lives add 20000, then lives drop to 0. The
                    // return skips loading and leaves the score marker as it is.
                    gameOver = true;
                    allLevelsDone = true;
                    if (!isTraining) {
                        score += gameView.lives * 10000;
                    }
                    gameView.lives = 0;
                    return;
                }
            }
            break;
        case 2:
            // Previous stops at the first position and then reloads it.
            if (levelIndex != 0) {
                levelIndex --;
            }
            break;
        }
        // A null read and any exception from reading or loading both give the same error toast.
        try {
            byte[] data = levelManager.readLevelBytes(diff, levelList[levelIndex]);
            if (data != null) {
                Level level = new Level();
                level.load(data, diff, levelList[levelIndex], null);
                // The current score is handed to the view with the new level.
                gameView.startLevel(level, score);
            } else {
                Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.load_level_error, Toast.LENGTH_SHORT).show();
        }

        // Lets the newly loaded level add its own time bonus when completed.
        clearScoreAdded();
    }

    /**
     * Time limit in seconds, 2^difficulty minutes times 60, minus score. When story's score holds
     * just the seconds left, this is the time used: difficulty 2 with 90 s left gives 240 - 90 =
     * 150.
     */
    private int getTimeBonus(int score) {
        return (int)(Math.pow(2, gameView.level.moves) * 60) - score;
    }

    /**
     * Rates score against thirds of the time limit, rounding up: difficulty 1 has 120 s, a third
     * is 40, so score 50 gives ceil(1.25) = 2. Score 0 gives 0 and the full limit gives 3; the
     * division is done in double because the divisor is.
     */
    private int getStars(int score) {
        Log.d("plumber", "score: " + score + ", pow: " + Math.pow(2, gameView.level.moves) * 60 + ", pow/3:" + Math.pow(2, gameView.level.moves) * 60 / 3);
        Log.d("plumber", " --- score/(pow/3): "+ (score / (Math.pow(2, gameView.level.moves) * 60 / 3)));
        Log.d("plumber", " --- rounded: "+ (int)Math.ceil(score / (Math.pow(2, gameView.level.moves) * 60 / 3)));
        return (int)Math.ceil(score / (Math.pow(2, gameView.level.moves) * 60 / 3));
    }

    /**
     * Runs the same steps as the story branch of onLevelComplete: one-time time bonus, vibration
     * and sound, DB time and star records, an overlay to go to the next level or replay this one,
     * and a state save.
     */
    private void onStoryLevelComplete() {
        levelEnded = true;

        saveScore();

        if (Prefs.isGameVibrate(this)) {
            notification.vibrate = vibrateGameOver;
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, notification);
            notification.vibrate = vibrateShort;
        }
        if (Prefs.isGameSound(this)) {
            playSound(SOUND_LEVEL_WIN);
        }

        int old = DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levelList[levelIndex], getTimeBonus(score), getStars(score)));
        DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levelList[levelIndex] + 1, 0, 0));

        ((TextView)findViewById(R.id.message_title)).setText(R.string.level_complete);
        if (old > getTimeBonus(score)) {
            ((TextView)findViewById(R.id.message_text)).setText(getString(R.string.old_score) + "\n" + LevelChooserActivity.formatTime(getTimeBonus(score)));
        } else {
            ((TextView)findViewById(R.id.message_text)).setText(LevelChooserActivity.formatTime(getTimeBonus(score)));
        }
        ((Button)findViewById(R.id.overlay_button1)).setText(R.string.next_level);
        ((Button)findViewById(R.id.overlay_button2)).setText(R.string.replay_level);

        findViewById(R.id.story_stars).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.story_stars)).setImageResource(LevelChooserActivity.getStarDrawable(getStars(score)));

        findViewById(R.id.overlay_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                // next level
                moveLevel(1);
                gameView.moves = levelList.length - levelIndex;
                levelEnded = false;
                gameView.drawingThread.drawing = true;
                if (gameType == TYPE_STORY) {
                    score = 0;
                    gameView.score = 0;
                }
                findViewById(R.id.story_stars).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.overlay_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                // reload the current level
                moveLevel(5);
                gameView.moves = levelList.length - levelIndex;
                levelEnded = false;
                gameView.drawingThread.drawing = true;
                if (gameType == TYPE_STORY) {
                    score = 0;
                    gameView.score = 0;
                }
                findViewById(R.id.story_stars).setVisibility(View.GONE);
            }
        });

        setOverlayVisible(true);
        saveState();

    }

}
