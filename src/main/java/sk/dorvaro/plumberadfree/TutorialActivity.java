/*
 * Runs a one-level tutorial round drawn by a TutorialSurfaceView. onStart loads level (0, 0) with
 * three lives and shows the welcome dialog. tick then counts the surface view's minutes:seconds
 * clock down, at most one step per 1000 units of its timeNow argument. When the clock sits at 0:00
 * while unpaused, tick either spends a life and pauses or, with no lives left, sets
 * countdownFinished. Every dialog is built the same way: inflate a layout, apply the "loaded.ttf"
 * font, set the texts, attach a listener that holds the dialog, disable cancel and pass it to
 * AboutActivity.displayDialog. The listener classes then read and write this activity's finished,
 * paused and surfaceView fields.
 */
package sk.dorvaro.plumberadfree;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.sound.SoundManager;
import sk.dorvaro.plumberadfree.view.surfaceview.TutorialSurfaceView;

public class TutorialActivity extends Activity {
    /**
     * Sound ids passed through playSound to the SoundManager; tick and showLoseDialog pass the
     * literal ids 6 and 5 instead.
     */
    public static final int SOUND_PIPE_FLOW = 1;
    public static final int SOUND_BUTTON = 2;
    public static final int SOUND_GAME_OVER = 3;
    public static final int SOUND_WIN = 4;

    public static final int SOUND_ALT_1 = 1;
    public static final int SOUND_ALT_2 = 2;
    public static final int SOUND_ALT_3 = 3;
    public static final int SOUND_ALT_4 = 4;

    /**
     * One Notification shared by every instance; its vibrate pattern is the setting for the next
     * notify, so each dialog swaps its pattern in, notifies, and restores SHORT_VIBRATION, which
     * tick's countdown buzz then uses.
     */
    private static Notification vibrationNotification = new Notification();
    /**
     * Notification vibrate patterns alternate wait and buzz times in milliseconds, starting with a
     * wait: this one waits 10 ms and buzzes 50 ms.
     */
    private static final long[] SHORT_VIBRATION = {10, 50};
    private static final long[] LOSS_VIBRATION = {10, 200};
    /**
     * Wait 10, buzz 200, wait 10, buzz 100, wait 10, buzz 50.
     */
    private static final long[] WIN_VIBRATION = {10, 200, 10, 100, 10, 50};

    /**
     * Set by showWinDialog and cleared on reset and by LostLifeOkListener; while true, tick makes
     * no per-second step.
     */
    boolean finished;
    /**
     * Set by tick when a life is spent at 0:00; while true, tick neither steps the clock nor
     * spends another life.
     */
    public boolean paused;
    /**
     * Set by tick when the clock reaches 0:00 with no lives left; cleared on each reset.
     */
    public boolean countdownFinished;
    /**
     * The timeNow of the last countdown step; reset to 0, so after a restart the first step
     * happens as soon as timeNow exceeds 1000.
     */
    private long lastTickTime;
    /**
     * Zeroed on reset; showWinDialog adds the clock value left when the round is won and shows the
     * total.
     */
    private int elapsedSeconds;
    
    private LevelManager levelManager;
	
	TutorialSurfaceView surfaceView;
	private SoundManager soundManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        levelManager = new LevelManager(this);
        surfaceView = new TutorialSurfaceView(this);
        soundManager = SoundManager.getInstance(this);
        setContentView(surfaceView);
        // Starts the shared notification on the short pattern that tick's warning buzz relies on.
        vibrationNotification.vibrate = SHORT_VIBRATION;
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        AboutActivity.prepare(this);

        // Runs each time the activity becomes visible. These are the same reset steps as
        // resetLevel, plus the welcome dialog and the shake sensor.
        elapsedSeconds = 0;
        surfaceView.pointsCount = 0;

        // A null result means level (0, 0) could not be read: a toast is shown and the activity
        // finishes, but the lines after the if/else still run in both branches.
        byte[] levelData = levelManager.readLevelBytes(0, 0);
        if(levelData == null) {
            Toast.makeText(this, R.string.no_such_level, Toast.LENGTH_SHORT).show();
            finish();
	    } else {
            Level level = new Level();
            level.load(levelData, 0, 0, null);
            surfaceView.level = level;
            // tick spends one life at each timeout while livesCount is above zero, so with 3 the
            // first three timeouts go 3 to 2 to 1 to 0 and the fourth sets countdownFinished.
            surfaceView.livesCount = 3;
            surfaceView.levelsToGoCount = 1;
        }
        lastTickTime = 0;
        finished = false;
        countdownFinished = false;
        
        View layout = LayoutInflater.from(this).inflate(R.layout.tutorial_welcome_dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut01)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut02)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut03)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut04)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut05)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut06)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut07)).setTypeface(tf);
        
        ((Button) layout.findViewById(R.id.b_ok)).setOnClickListener(new StartTutorialListener(this, dialog));
        // Cancel is disabled, so the StartTutorialListener on the OK button is the way past this
        // dialog.
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which stops the sensor under the same preference check.
        if (Prefs.isGameShake(this)) {
        	surfaceView.startSensor();
        }
    }

    /**
     * Repeats onStart's level reset without the welcome dialog or the shake sensor.
     */
    private void resetLevel() {
        elapsedSeconds = 0;
        surfaceView.pointsCount = 0;

        byte[] levelData = levelManager.readLevelBytes(0, 0);
        if(levelData == null) {
            Toast.makeText(this, R.string.no_such_level, Toast.LENGTH_SHORT).show();
            finish();
	    } else {
            Level level = new Level();
            level.load(levelData, 0, 0, null);
            surfaceView.level = level;
            surfaceView.livesCount = 3;
            surfaceView.levelsToGoCount = 1;
        }
        lastTickTime = 0;
        finished = false;
        countdownFinished = false;
        
    }

    public final void tick(final long timeNow) {
        // Nothing counts until the surface view reports the round started.
        if(!surfaceView.started) return;
        // This check is not limited to once per second; setting paused is what keeps the next call
        // from spending a second life.
        if(surfaceView.timeMinutes == 0 && surfaceView.timeSeconds == 0 && !paused) {
            if(surfaceView.livesCount > 0) {
                surfaceView.livesCount--;
                paused = true;
		    } else {
                countdownFinished = true;
            }
	    } else if(!finished && !paused && timeNow > lastTickTime + 1000) {
            lastTickTime = timeNow;
            // Borrow a minute: 2:00 becomes 1:59. The clock never reaches here at 0:00, because
            // the first branch catches that case.
            if (surfaceView.timeSeconds == 0) {
                surfaceView.timeMinutes--;
                surfaceView.timeSeconds = 59;
		    } else {
                surfaceView.timeSeconds--;
                // The warning fires on each step that lands on 0:29 through 0:00; a borrow step
                // such as 1:00 to 0:59 lands on 59 and gives no warning.
                if(Prefs.isGameVibrate(this) && surfaceView.timeMinutes == 0 && surfaceView.timeSeconds < 30) {
        			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        			nm.notify(R.string.app_name, vibrationNotification);
        		}
                if(Prefs.isGameSound(this) && surfaceView.timeMinutes == 0 && surfaceView.timeSeconds < 30) {
                	playSound(6);
                }
            }
	    }
    }

    public final void showWinDialog() {
        // Setting finished stops tick's per-second steps.
        finished = true;
        // A clock showing 1:25 adds 1 * 60 + 25 = 85.
        elapsedSeconds += surfaceView.timeMinutes * 60 + surfaceView.timeSeconds;

        if(Prefs.isGameVibrate(this)) {
			// Swap in the win pattern for this one notify, then restore the short pattern for
			// later countdown buzzes.
			vibrationNotification.vibrate = WIN_VIBRATION;
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(R.string.app_name, vibrationNotification);
			vibrationNotification.vibrate = SHORT_VIBRATION;
		}
        if(Prefs.isGameSound(this)) {
        	playSound(SOUND_WIN);
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);

        ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.congratulations);
        ((TextView) layout.findViewById(R.id.t_message)).setText(getString(R.string.level_completed_tutorial, elapsedSeconds));

        layout.findViewById(R.id.b_ok).setOnClickListener(new LevelCompletedOkListener(this, dialog));
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }

    public final void showLoseDialog() {
    	if(Prefs.isGameVibrate(this)) {
			// Same swap, notify and restore as in showWinDialog, here with the loss pattern.
			vibrationNotification.vibrate = LOSS_VIBRATION;
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(R.string.app_name, vibrationNotification);
			vibrationNotification.vibrate = SHORT_VIBRATION;
    	}
    	if(Prefs.isGameSound(this)) {
    		playSound(5);
    	}

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);

        ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.oh_no);
        ((TextView) layout.findViewById(R.id.t_message)).setText(getString(R.string.lost_life_tutorial, surfaceView.livesCount));

        // LostLifeOkListener restarts the board and then shows the pause dialog.
        layout.findViewById(R.id.b_ok).setOnClickListener(new LostLifeOkListener(this, dialog));
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }

    public final void showGameOverDialog() {
    	if(Prefs.isGameVibrate(this)) {
			vibrationNotification.vibrate = WIN_VIBRATION;
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(R.string.app_name, vibrationNotification);
			vibrationNotification.vibrate = SHORT_VIBRATION;
    	}
    	if(Prefs.isGameSound(this)) {
    		playSound(SOUND_GAME_OVER);
    	}

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);

        ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.game_over);
        ((TextView) layout.findViewById(R.id.t_message)).setText(getString(R.string.game_over_text_tutorial));

        // GameOverOkListener receives this dialog along with the activity.
        layout.findViewById(R.id.b_ok).setOnClickListener(new GameOverOkListener(this, dialog));
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }

    @SuppressWarnings("unused")
	private void showWelcomeDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tutorial_welcome_dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut01)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut02)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut03)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut04)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut05)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut06)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_tut07)).setTypeface(tf);
        
        ((Button) layout.findViewById(R.id.b_ok)).setOnClickListener(new StartTutorialListener(this, dialog));
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }
    
    public final void showConnectedDialog() {
	    View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
	    Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    dialog.setContentView(layout);
	
	    Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
	    ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);
	
	    ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.great);
	    ((TextView) layout.findViewById(R.id.t_message)).setText(R.string.connected);
	
	    // Each status dialog passes its own Dialog to its listener class.
	    layout.findViewById(R.id.b_ok).setOnClickListener(new ConnectedOkListener(this, dialog));
	    dialog.setCancelable(false);
	    AboutActivity.displayDialog(dialog, this);
	}

	public final void showDisconnectedDialog() {
	    View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
	    Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    dialog.setContentView(layout);
	
	    Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
	    ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);
	
	    ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.great);
	    ((TextView) layout.findViewById(R.id.t_message)).setText(R.string.disconnected);
	
	    layout.findViewById(R.id.b_ok).setOnClickListener(new DisconnectedOkListener(this, dialog));
	    dialog.setCancelable(false);
	    AboutActivity.displayDialog(dialog, this);
	}

	public final void showInconsistentDialog() {
	    View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
	    Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    dialog.setContentView(layout);
	
	    Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
	    ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
	    ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);
	
	    ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.oh_no);
	    ((TextView) layout.findViewById(R.id.t_message)).setText(R.string.inconsistent);
	
	    // Same dialog pattern as the status dialogs above, with the oh_no title and
	    // InconsistentOkListener.
	    layout.findViewById(R.id.b_ok).setOnClickListener(new InconsistentOkListener(this, dialog));
	    dialog.setCancelable(false);
	    AboutActivity.displayDialog(dialog, this);
	}

	/**
	 * Builds the same pause dialog that LostLifeOkListener shows after a lost life.
	 */
	private void showPauseDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);

        ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.congratulations);
        ((TextView) layout.findViewById(R.id.t_message)).setText(R.string.pause_text);

        layout.findViewById(R.id.b_ok).setOnClickListener(new PauseOkListener(this, dialog));
        dialog.setCancelable(false);
        AboutActivity.displayDialog(dialog, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
	    try {
            // Any exception from releasing the surface view is swallowed, so the gc request and
            // finish below still run.
            surfaceView.releaseResources();
        } catch(Exception e) {
        	// nop
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
        // Finishing in onStop ends the activity whenever it leaves the screen, so coming back
        // creates a new instance that runs onCreate and onStart again.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shake sensor is stopped only when shaking is on, which mirrors onResume starting it only then.
        if (Prefs.isGameShake(this)) {
        	surfaceView.stopSensor();
        }
        // Drawing is paused on every onPause, whatever the shake preference.
        if (surfaceView != null) {
        	surfaceView.pauseDrawing();
        }
    }

    /**
     * Delegates to the SoundManager singleton fetched in onCreate; the callers in this class check
     * Prefs.isGameSound before calling.
     */
    public final void playSound(final int id) {
        soundManager.playSound(id);
    }
}
