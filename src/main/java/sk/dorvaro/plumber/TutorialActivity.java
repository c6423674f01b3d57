/*
 * Runs a timed tutorial round: it loads the level at index 0,0 into a TutorialView, shows an
 * instruction dialog, and counts down the minutes:seconds clock stored in that view. updateTimer
 * advances the clock and, at 0:00, either spends a retry and sets timerPaused or sets timeUp. The
 * show*Dialog methods are public, so callers outside this code decide when each appears. Each
 * dialog cannot be cancelled, and its OK button is the only way on, usually by setting
 * drawingThread.drawing back to true. Vibration and sound cues depend on Prefs. onPause stops the
 * drawing thread, and onStop releases the view and closes the activity.
 */
package sk.dorvaro.plumber;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.sound.SoundManager;
import sk.dorvaro.plumber.view.TutorialView;

public class TutorialActivity extends Activity {
    /**
     * Ids under which onCreate registers sound resources with the SoundManager; playSound passes
     * them back to select a clip.
     */
    public static final int SOUND_TICK = 1;
    public static final int SOUND_WIN = 2;
    public static final int SOUND_LOSE = 3;
    public static final int SOUND_TIMEOUT = 4;
    public static final int MODE_TICK = 1;
    public static final int MODE_WIN = 2;
    public static final int MODE_LOSE = 3;
    public static final int MODE_TIMEOUT = 4;
    /**
     * One static Notification serves as the vibration source for every instance. Methods that need
     * a longer buzz swap in a different pattern, notify, and then restore the short pattern, so
     * the per-second countdown buzz always uses the short one.
     */
    private static Notification vibrationNotification;

    static {
        vibrationNotification = new Notification();
    }

    /**
     * Each array starts with a 10-unit delay and then alternates vibrate and pause durations, as
     * Notification.vibrate defines. The short pattern is one 50-unit pulse, and the alarm pattern
     * is three pulses that get shorter.
     */
    private final static long[] shortVibratePattern = new long[] {10, 50};
    private final static long[] mediumVibratePattern = new long[] {10, 200};
    private final static long[] alarmVibratePattern = new long[] {10, 200, 10, 100, 10, 50};
    private LevelManager levelManager;
    /**
     * Set by updateTimer when the clock reaches 0:00 and a retry is spent. Cleared by the OK
     * buttons of the retry and help dialogs, which lets the countdown resume.
     */
    public boolean timerPaused;
    /**
     * Set only when the clock reaches 0:00 with no retries left; updateTimer never clears it.
     */
    public boolean timeUp;
    private SoundManager soundManager;
    TutorialView tutorialView;
    /**
     * Time value of the last countdown tick. Starting from 0, the first tick happens once timeDiff
     * passes 1000.
     */
    private long lastTickTime;
    /**
     * Holds the clock value remaining when the round is completed, not a running timer. It is
     * shown in the completed and game-over messages.
     */
    private int elapsedSeconds;
    /**
     * While true, updateTimer stops decrementing the clock.
     */
    boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView below, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // While this activity is in front, the hardware volume keys adjust the music stream that
        // game sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        levelManager = new LevelManager(this);
        tutorialView = new TutorialView(this);

        soundManager = new SoundManager();
        // init must come before any loadSound call. Ids 5 and 6 are registered here alongside the
        // named constants.
        soundManager.init(getBaseContext());
        soundManager.loadSound(SOUND_TICK, R.raw.sound_tick);
        soundManager.loadSound(SOUND_WIN, R.raw.sound_win);
        soundManager.loadSound(SOUND_LOSE, R.raw.sound_lose);
        soundManager.loadSound(SOUND_TIMEOUT, R.raw.sound_timeout);
        soundManager.loadSound(6, R.raw.sound_boom);
        soundManager.loadSound(5, R.raw.sound_timesup);

        setContentView(tutorialView);

        // Restores the short pattern on each create, because the static notification may keep a
        // pattern set by an earlier instance.
        vibrationNotification.vibrate = shortVibratePattern;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called before the session starts, in this order.
        FlurryAgent.c();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Each start reloads the tutorial level with 3 retries and resets the score, so a
        // restarted activity begins a fresh round.
        elapsedSeconds = 0;
        tutorialView.score = 0;
        final byte[] bytes = levelManager.readLevelBytes(0, 0);
        // If the level bytes cannot be read, a toast is shown and the activity finishes; the code
        // after this block still runs.
        if (bytes == null) {
            Toast.makeText(this, R.string.error_load_level, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final Level level = new Level();
            level.load(bytes, 0, 0, null);

            tutorialView.setLevel(level);
            tutorialView.retries = 3;
            tutorialView.levelNumber = 1;
        }

        // Clearing lastTickTime means the next tick comes once timeDiff exceeds 1000. The cleared
        // flags let updateTimer count again.
        lastTickTime = 0;
        completed = false;
        timeUp = false;

        View view = LayoutInflater.from(this).inflate(R.layout.i_tutorial, null);
        // Because the dialog is not cancellable, the only way to start the timer and the drawing
        // is its OK button.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        // The font is loaded from assets each time a dialog is built and applied to every text
        // view and the button.
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView1)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView2)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView3)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView4)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView5)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView6)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.TextView02)).setTypeface(tfCaft);
        ((Button) view.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                tutorialView.timerStarted = true;
                tutorialView.drawingThread.drawing = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Prefs.isGameShake(this)) {
            tutorialView.registerSensors();
        }
    }

    /**
     * Repeats the level-reset steps of onStart without showing the instruction dialog.
     */
    private void resetLevel() {
        elapsedSeconds = 0;
        tutorialView.score = 0;
        final byte[] bytes = levelManager.readLevelBytes(0, 0);
        if (bytes == null) {
            Toast.makeText(this, R.string.error_load_level, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final Level level = new Level();
            level.load(bytes, 0, 0, null);

            tutorialView.setLevel(level);
            tutorialView.retries = 3;
            tutorialView.levelNumber = 1;
        }

        lastTickTime = 0;
        completed = false;
        timeUp = false;
    }

    /**
     * timeDiff is a time value, compared with lastTickTime plus 1000. The clock moves down one
     * second only when the gap exceeds 1000. Example: lastTickTime 5000 and timeDiff 6001 give one
     * tick and lastTickTime 6001, while timeDiff 6000 gives no tick. Only one second is removed
     * per call, however large the gap.
     */
    public final void updateTimer(final long timeDiff) {
        if (tutorialView.timerStarted) {
            // At 0:00 the timerPaused flag makes this run once: one retry is spent and the timer
            // pauses, so later frames at 0:00 do not spend more. With no retries left, timeUp is
            // set instead.
            if (tutorialView.minutes == 0 && tutorialView.seconds == 0) {
                if (!timerPaused) {
                    if (tutorialView.retries > 0) {
                        tutorialView.retries--;
                        timerPaused = true;
                    } else {
                        timeUp = true;
                    }
                }
            } else if (!completed && !timerPaused && timeDiff > (lastTickTime + 1000)) {
                lastTickTime = timeDiff;

                // Borrow from minutes: 1:00 becomes 0:59. This branch plays no cue, so the
                // warnings start only on plain second decrements.
                if (tutorialView.seconds == 0) {
                    tutorialView.minutes--;
                    tutorialView.seconds = 59;
                } else {
                    tutorialView.seconds--;

                    // The warning fires on each decrement that lands between 0:29 and 0:00. 0:00
                    // is included, since seconds becomes 0, which is below 30.
                    if (Prefs.isGameVibrate(this) && tutorialView.minutes == 0 && tutorialView.seconds < 30) {
                        final NotificationManager nm =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // a string resource id serves as the notification id
                        nm.notify(R.string.app_name, vibrationNotification);
                    }

                    if (Prefs.isGameSound(this) && tutorialView.minutes == 0 && tutorialView.seconds < 30) {
                        playSound(6);
                    }
                }
            }
        }
    }

    /**
     * Marks the round completed, which stops updateTimer from ticking. It then adds the remaining
     * clock value to elapsedSeconds, so 2:15 left adds 135.
     */
    public final void showCompletedDialog() {
        completed = true;
        elapsedSeconds += tutorialView.minutes * 60 + tutorialView.seconds;
        if (Prefs.isGameVibrate(this)) {
            // The swap before notify and the restore after it keep the alarm pattern from leaking
            // into later per-second buzzes.
            vibrationNotification.vibrate = alarmVibratePattern;
            final NotificationManager nm =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, vibrationNotification);
            vibrationNotification.vibrate = shortVibratePattern;
        }
        if (Prefs.isGameSound(this)) {
            // Plays the clip loaded under SOUND_TIMEOUT.
            playSound(SOUND_TIMEOUT);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.completed);
        ((TextView) view.findViewById(R.id.text_message)).setText(getString(R.string.desc_completed,
                elapsedSeconds));
        // OK closes the dialog and finishes the activity, which ends the tutorial.
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Title and message show how many retries remain. Because updateTimer decrements retries
     * before this can run, the count already excludes the one just spent.
     */
    public final void showRetryDialog() {
        if (Prefs.isGameVibrate(this)) {
            vibrationNotification.vibrate = mediumVibratePattern;
            final NotificationManager nm =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, vibrationNotification);
            vibrationNotification.vibrate = shortVibratePattern;
        }
        if (Prefs.isGameSound(this)) {
            // Plays the clip registered under id 5 in onCreate.
            playSound(5);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.times_up);
        ((TextView) view.findViewById(R.id.text_message)).setText(getString(R.string.retry_times,
                tutorialView.retries));
        // OK clears completed and timerPaused and sets the view's noDelay flag. It then chains to
        // showHelpDialog, whose OK resets the level and the clock to 5:00.
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                completed = false;
                timerPaused = false;
                tutorialView.noDelay = true;

                showHelpDialog();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Game-over path: alarm vibration and the SOUND_LOSE clip. The message shows the stored
     * elapsedSeconds, and OK finishes the activity.
     */
    public final void showGameOverDialog() {
        if (Prefs.isGameVibrate(this)) {
            vibrationNotification.vibrate = alarmVibratePattern;
            final NotificationManager nm =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(R.string.app_name, vibrationNotification);
            vibrationNotification.vibrate = shortVibratePattern;
        }
        if (Prefs.isGameSound(this)) {
            playSound(SOUND_LOSE);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.game_over);
        ((TextView) view.findViewById(R.id.text_message)).setText(getString(R.string.desc_game_over,
                getString(R.string.total), elapsedSeconds));
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the same instruction dialog that onStart shows, with the same OK behavior.
     */
    private void showTutorialDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.i_tutorial, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");

        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView1)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView2)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView3)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView4)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView5)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.textView6)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.TextView02)).setTypeface(tfCaft);
        ((Button) view.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tutorialView.timerStarted = true;
                tutorialView.drawingThread.drawing = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OK enables the view's solve and exit actions and resumes drawing. It does not start the
     * timer.
     */
    public final void showIntroDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.hello);
        ((TextView) view.findViewById(R.id.text_message)).setText(R.string.desc_hello);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                // Chained assignment: exitEnabled is set to true, and that value is also assigned
                // to solveEnabled.
                tutorialView.solveEnabled = tutorialView.exitEnabled = true;
                tutorialView.drawingThread.drawing = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showInfoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.hello);
        ((TextView) view.findViewById(R.id.text_message)).setText(R.string.desc_kill);
        // OK turns on hints and path highlighting and sets the clock to 0:03. After three ticks of
        // updateTimer, the clock reaches 0:00 and the retry logic there takes over.
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                tutorialView.hintsEnabled = true;
                tutorialView.highlightPaths = true;
                tutorialView.minutes = 0;
                tutorialView.seconds = 3;
                tutorialView.drawingThread.drawing = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showRepeatDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.times_up);
        ((TextView) view.findViewById(R.id.text_message)).setText(R.string.desc_boom);
        // Same as the info dialog's OK but without enabling hints: highlight paths and a 0:03
        // clock.
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                tutorialView.highlightPaths = true;
                tutorialView.minutes = 0;
                tutorialView.seconds = 3;
                tutorialView.drawingThread.drawing = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showHelpDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.i_simple_message, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        Typeface tfCaft = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) view.findViewById(R.id.button_ok)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_message)).setTypeface(tfCaft);
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.completed);
        ((TextView) view.findViewById(R.id.text_message)).setText(R.string.desc_help);
        // OK resumes drawing, sets the clock to 5:00, clears timerPaused, resets the view's level
        // and enables exit. The clock is set before resetLevel is called on the view.
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                tutorialView.drawingThread.drawing = true;

                tutorialView.minutes = 5;
                tutorialView.seconds = 0;
                timerPaused = false;
                tutorialView.resetLevel();
                tutorialView.exitEnabled = true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The activity finishes itself whenever it stops, so leaving the screen ends the tutorial
     * rather than keeping it in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Any exception from releaseResources is swallowed, so System.gc and finish still run.
        try {
            tutorialView.releaseResources();
        } catch (Exception e) {
        }
        System.gc();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: sensors are unregistered only when the shake preference is on.
        if (Prefs.isGameShake(this)) {
            tutorialView.unregisterSensors();
        }

        // The view or its thread may not exist yet, so both are checked before the thread is
        // stopped. Both drawing and running are set to false.
        if (tutorialView != null && tutorialView.drawingThread != null) {
            tutorialView.drawingThread.drawing = false;
            tutorialView.drawingThread.setRunning(false);
        }
    }

    /**
     * Delegates to the SoundManager with one of the ids registered in onCreate.
     */
    public final void playSound(final int sound) {
        soundManager.playSound(sound);
    }
}
