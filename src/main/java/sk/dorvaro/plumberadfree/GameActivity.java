/*
 * Runs one game screen on top of GameSurfaceView and keeps its run state: the list of level
 * numbers, the index into it, the score, the lives and the clock. onStart reads the "game_type"
 * extra and either builds a fresh list of level numbers from the "type", "diff" and "level"
 * extras, or rebuilds a run from the keys saveState wrote to SharedPreferences. The public
 * callbacks onTimerTick, onLevelWon, onLifeLost and onGameOver drive a dialog that is part of the
 * layout and pauses the view while it shows; its buttons lead back into changeLevel, resetTimer or
 * the score dialog. onStop saves the state and finishes the activity, so a later start with
 * "action.GameResume" continues from the saved keys, which get a "story_" prefix in TYPE_STORY.
 * Finished scores are stored locally and posted to a score server on a worker thread, which
 * reports back through the handler.
 */
package sk.dorvaro.plumberadfree;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.HighscoreActivity;
import sk.dorvaro.plumber.LevelChooserActivity;
import sk.dorvaro.plumber.helper.Alerts;
import sk.dorvaro.plumber.helper.DB;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumberadfree.helper.ads.AdClosedListener;
import sk.dorvaro.plumberadfree.helper.ads.InterstitialManager;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.helper.level.LevelStat;
import sk.dorvaro.plumber.sound.SoundManager;
import sk.dorvaro.plumberadfree.view.surfaceview.GameSurfaceView;

public class GameActivity extends Activity implements AdClosedListener{

	/**
	 * Name of the SharedPreferences file that holds every saved-game key, the score.added marker
	 * and the version tag.
	 */
	public static final String PREFS_NAME = "exampledevconnectoo";
	/**
	 * Values of the "type" intent extra, kept in gameType; onStart gives SHORT, MEDIUM, LONG and
	 * TRAINING sets of 2, 8, 12 and 16 levels.
	 */
	public static final int TYPE_SHORT = 1;
	public static final int TYPE_MEDIUM = 2;
	public static final int TYPE_LONG = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_TRAINING = 5;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FIVE = 5;
	public static final int TYPE_STORY = 6;
	
	/**
	 * One Notification shared by every instance and used only to vibrate; callers swap in another
	 * pattern, notify, then put shortVibration back, so the countdown warning in onTimerTick
	 * buzzes with the short pattern.
	 */
	private static Notification notification = new Notification();
	/**
	 * Patterns alternate off and on times in milliseconds, starting with the wait, so this one
	 * waits 10 ms and then vibrates for 50 ms.
	 */
	private static final long[] shortVibration = new long[]{
		10, 50, 
      };
    private static final long[] longVibration = new long[]{
      10, 200, 
    };
    private static final long[] winVibration = new long[]{
        10, 200, 10, 100, 10, 50, 
      };
	
	/**
	 * Level numbers of the current set, played in order; levelIndex points at the one being played
	 * and levelsToGoCount shows how many remain from it.
	 */
	Integer[] levels;
	int levelIndex, score=0;
	/**
	 * lifeUsed is set once the clock hit 0:00 and a life was taken; until resetTimer or
	 * changeLevel clears it, the clock neither takes another life nor counts down.
	 */
	public boolean lifeUsed, gameOver;
	GameSurfaceView gameView;
	InterstitialManager interstitial;
	LevelManager levelManager;
	private SoundManager soundManager;
	/**
	 * Tick value of the last one-second decrement; 0 makes the first tick above 1000 count.
	 */
	private long lastTickTime;
	int gameType;
	/**
	 * Set only when changeLevel runs past the last level of the highest difficulty; onGameOver
	 * picks the winning text from it.
	 */
	boolean won;
	/**
	 * Static, so it outlives the instance; while true the clock does not run and saveScore adds
	 * nothing. It is saved and restored with the run.
	 */
	static boolean training;
	public final int getGameType() {
		return gameType;
	}
	/**
	 * True between a win and the dialog button press; it keeps onTimerTick from counting down
	 * while the result dialog is up.
	 */
	boolean levelDone;
	
	/**
	 * The window feature and fullscreen flags are set before setContentView, which Android
	 * requires for requestWindowFeature. Volume keys are bound to the music stream so they change
	 * the game's sound volume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		levelManager = new LevelManager(this);
		
		setContentView(R.layout.game_adfree);
		gameView = (GameSurfaceView) findViewById(R.id.game);
		
		soundManager = SoundManager.getInstance(this);
		interstitial = InterstitialManager.getInstance(this, this);
		
		// Gives the dialog's title, message and both buttons the font from the assets;
		// applyTypeface does the same.
		Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((TextView) findViewById(R.id.t_title)).setTypeface(tf);
		((TextView) findViewById(R.id.t_message)).setTypeface(tf);
		((TextView) findViewById(R.id.b_ok)).setTypeface(tf);
		((TextView) findViewById(R.id.b_cancel)).setTypeface(tf);
	}
	
	/**
	 * The "game_type" extra picks the path: "action.Game" starts a new run, "action.GameResume"
	 * rebuilds the saved one; any other value only sets up the sensor and buttons.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		AboutActivity.verify(this);
		if(getIntent()!=null&&getIntent().hasExtra("game_type")){
		if("action.Game".equals(getIntent().getStringExtra("game_type"))){
			training=false;
			Intent intent=getIntent();
			// The "diff" extra is the difficulty the first level is read at. The random sets are
			// drawn with difficulty 0's level range while the first level is read at this
			// difficulty.
			int type=intent.getIntExtra("diff", 0);
			//generate random levels
			switch(getIntent().getIntExtra("type", TYPE_SHORT)){
			case TYPE_SHORT: gameType=TYPE_SHORT;generateLevels(2, 0);break;
			case TYPE_MEDIUM: gameType=TYPE_MEDIUM;generateLevels(8, 0);break;
			case TYPE_LONG: gameType=TYPE_LONG; generateLevels(12, 0);break;
			// Training shows the dialog with only an OK button, which just hides it and unpauses
			// the view.
			case TYPE_TRAINING: 
				training=true;
				((TextView) findViewById(R.id.t_title)).setText(R.string.training);
				((TextView) findViewById(R.id.t_message)).setText(R.string.training_note);
				((Button) findViewById(R.id.b_ok)).setText(R.string.ok);
				findViewById(R.id.b_cancel).setVisibility(View.GONE);
				
				findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						setDialogVisible(false);
						
					}
				});
				
				setDialogVisible(true);
				gameType=TYPE_TRAINING;generateLevels(16, 0);break;
			// Story mode needs both "level" and "diff"; the set then runs from that level to the
			// last one of the difficulty.
			case TYPE_STORY: 
				gameType=TYPE_STORY;
				if(intent==null||!intent.hasExtra("level")||!intent.hasExtra("diff")){
					finish();
					return;
				}
				else buildLevelList(type, intent.getIntExtra("level", 0));
				break;
			}
			score=0;
			gameView.pointsCount=0;
			//load first level
			byte[] level=levelManager.readLevelBytes(type,levels[levelIndex]);
			if(level==null) {
				Toast.makeText(
						this,
						R.string.no_such_level,
						Toast.LENGTH_SHORT).show();
						finish();
			}
			else{
				Level l = new Level();
				l.load(level,type,levels[levelIndex],null);
				gameView.level=l;
				gameView.timeMinutes=-1;
				gameView.timeSeconds=-1;
				gameView.livesCount=3;
				// TYPE_STORY effectively has unlimited lives.
				if(gameType==TYPE_STORY)
					gameView.livesCount=999;
			}
			lastTickTime=0;
			levelDone=false;
			gameOver=false;
			// generateLevels and buildLevelList already set the index to 0, so levels[0] was
			// loaded; levelsToGoCount then equals the set size, e.g. 8 in TYPE_MEDIUM.
			levelIndex=0;
			gameView.levelsToGoCount=levels.length-levelIndex;
		}
		//just resume
		else if("action.GameResume".equals(getIntent().getStringExtra("game_type"))){
				// This value only chooses the key prefix; the saved "gameType" replaces it further
				// down.
				gameType=getIntent().getIntExtra("type", TYPE_SHORT);
				String prefix="";
				// Saved keys get the "story_" prefix in TYPE_STORY, so that mode keeps a saved game
				// apart from the others.
				if(gameType==TYPE_STORY)
					prefix="story_";

				// Mode 0 is MODE_PRIVATE.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				//check for levels sets
				loadGeneratedLevels(settings.getString(prefix+"generatedLevels", null));
				// No saved game: loadGeneratedLevels is finishing the activity.
				if(levels==null)
					return;
				levelIndex=settings.getInt(prefix+"actualLevel", 0);
				score=settings.getInt(prefix+"score", 0);
				training=settings.getBoolean(prefix+"training", false);
				gameView.pointsCount=score;
				// The level is read from the saved "diff" and "level" keys, not from
				// levels[levelIndex].
				byte[] level=levelManager.readLevelBytes(settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0));
				if(level==null){
					Toast.makeText(
							this,
							R.string.no_such_level,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Level l = new Level();
					// Only a save tagged "1.2" passes the stored levelState; any other or missing
					// tag (default "1.1.1") loads the level without it.
					if(settings.getString(prefix+"version", "1.1.1").equals("1.2"))
						l.load(level,settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0),settings.getString(prefix+"levelState", null));

					else l.load(level,settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0),null);
					gameView.level=l;
					// With no saved minutes the clock gets 2^diff minutes, e.g. 4:00 at difficulty
					// 2.
					gameView.timeMinutes=settings.getInt(prefix+"minutes", (int) Math.pow(2, settings.getInt(prefix+"diff", 0)));
					gameView.timeSeconds=settings.getInt(prefix+"seconds", 0);
					gameView.livesCount=settings.getInt(prefix+"lives", 3);
					gameView.levelsToGoCount=levels.length-levelIndex;
				}
				lastTickTime=0;
				levelDone=false;
				gameOver=false;
				
				// The saved type replaces the intent's, and a story run gets its 999 lives back
				// after the saved count was restored.
				gameType = settings.getInt(prefix+"gameType", TYPE_SHORT);
				if(gameType==TYPE_STORY)
					gameView.livesCount=999;
				
			}
		}
		
		// The shake sensor runs only while the preference is on; onStop stops it under the same
		// check.
		if(Prefs.isGameShake(GameActivity.this))
			gameView.startSensor();


			// Same listeners as setButtonListeners: level and difficulty stepping buttons plus
			// exit.
			findViewById(R.id.b_next_diff).setOnClickListener(buttonListener);
			findViewById(R.id.b_next_level).setOnClickListener(buttonListener);
			findViewById(R.id.b_prev_diff).setOnClickListener(buttonListener);
			findViewById(R.id.b_prev_level).setOnClickListener(buttonListener);
			findViewById(R.id.b_exit).setOnClickListener(buttonListener);

	}
	/**
	 * Built with no Looper, so it runs on the thread that created the activity; the upload thread
	 * and showOutOfMemory send it arg1 codes: 0 network failure, 1 score accepted, 2 server
	 * rejected, 5 out-of-memory dialog.
	 */
	Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message m) {
    		switch(m.arg1){
    			case 0: Toast.makeText(
    					GameActivity.this,
    					R.string.network_problems,
    					Toast.LENGTH_LONG).show(); break;
    			case 1: Toast.makeText(
    					GameActivity.this,
    					R.string.sucess_insert,
    					Toast.LENGTH_LONG).show(); break;
    			case 2: Toast.makeText(
    					GameActivity.this,
    					R.string.db_error,
    					Toast.LENGTH_LONG).show(); break;
    			case 5: showWarningDialog(); break;
    		}
    	}
    };
	/**
	 * Picks distinct random level numbers from 0 to maxLevels[diff] inclusive, because nextInt
	 * takes lvl_max + 1. For example, lvl_max 20 and lvlCount 8 give 8 different numbers in 0..20.
	 * -1 sizes the set to lvl_max entries. lvlCount must not exceed lvl_max + 1, or no new number
	 * can ever be added and the loop never ends. In TYPE_STORY the levels are left as they are.
	 */
	final void generateLevels (int lvlCount, int diff){
		if(gameType!=TYPE_STORY){
		//pick random levels
		Random generator = new Random();
		int lvl_max = LevelManager.maxLevelIndexes[diff];
		if (lvlCount == -1) {
			levels = new Integer[lvl_max];
		} else {
			levels = new Integer[lvlCount];
		}
		Integer nextInt = -1;
		Vector<Integer> aux_levels = new Vector<Integer>();
		while (aux_levels.size() <levels.length) {
			nextInt = generator.nextInt(lvl_max + 1);
			// skip levels that were already picked
			if (!aux_levels.contains(nextInt)) {
				aux_levels.add(nextInt);
			}
		}
		// The Vector has exactly levels.length entries, so toArray fills the existing array in
		// place.
		levels = aux_levels.toArray(levels);
		levelIndex=0;
		}
		// Puts the shared notification back to the short pattern.
		notification.vibrate=shortVibration;
	}
	/**
	 * Same steps as the "action.Game" branch of onStart, runnable again without an intent change.
	 */
	private void startNewGame(){
		training=false;
		Intent intent=getIntent();
		int type=intent.getIntExtra("diff", 0);
		//generate random levels
		switch(getIntent().getIntExtra("type", TYPE_SHORT)){
		case TYPE_SHORT: gameType=TYPE_SHORT;generateLevels(2, 0);break;
		case TYPE_MEDIUM: gameType=TYPE_MEDIUM;generateLevels(8, 0);break;
		case TYPE_LONG: gameType=TYPE_LONG; generateLevels(12, 0);break;
		case TYPE_TRAINING: 
			training=true;
			((TextView) findViewById(R.id.t_title)).setText(R.string.training);
			((TextView) findViewById(R.id.t_message)).setText(R.string.training_note);
			((Button) findViewById(R.id.b_ok)).setText(R.string.ok);
			findViewById(R.id.b_cancel).setVisibility(View.GONE);
			
			findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					setDialogVisible(false);
					
				}
			});
			
			setDialogVisible(true);
			gameType=TYPE_TRAINING;generateLevels(16, 0);break;
		case TYPE_STORY: 
			gameType=TYPE_STORY;
			if(intent==null||!intent.hasExtra("level")||!intent.hasExtra("diff")){
				finish();
			}
			else buildLevelList(type, intent.getIntExtra("level", 0));
			break;
		}
		score=0;
		gameView.pointsCount=0;
		//load first level
		byte[] level=levelManager.readLevelBytes(type,levels[levelIndex]);
		if(level==null) {
			Toast.makeText(
					this,
					R.string.no_such_level,
					Toast.LENGTH_SHORT).show();
					finish();
		}
		else{
			Level l = new Level();
			l.load(level,type,levels[levelIndex],null);
			gameView.level=l;
			gameView.timeMinutes=-1;
			gameView.timeSeconds=-1;
			gameView.livesCount=3;
			if(gameType==TYPE_STORY)
				gameView.livesCount=999;
		}
		lastTickTime=0;
		levelDone=false;
		gameOver=false;
		levelIndex=0;
		gameView.levelsToGoCount=levels.length-levelIndex;
	}
	
	/**
	 * Same steps as the "action.GameResume" branch of onStart.
	 */
	private void resumeGame(){
		gameType=getIntent().getIntExtra("type", TYPE_SHORT);
		String prefix="";
		if(gameType==TYPE_STORY)
			prefix="story_";

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		//check for levels sets
		loadGeneratedLevels(settings.getString(prefix+"generatedLevels", null));
		levelIndex=settings.getInt(prefix+"actualLevel", 0);
		score=settings.getInt(prefix+"score", 0);
		training=settings.getBoolean(prefix+"training", false);
		gameView.pointsCount=score;
		byte[] level=levelManager.readLevelBytes(settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0));
		if(level==null){
			Toast.makeText(
					this,
					R.string.no_such_level,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		else{
			Level l = new Level();
			if(settings.getString(prefix+"version", "1.1.1").equals("1.2"))
				l.load(level,settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0),settings.getString(prefix+"levelState", null));

			else l.load(level,settings.getInt(prefix+"diff", 0),settings.getInt(prefix+"level", 0),null);
			gameView.level=l;
			gameView.timeMinutes=settings.getInt(prefix+"minutes", (int) Math.pow(2, settings.getInt(prefix+"diff", 0)));
			gameView.timeSeconds=settings.getInt(prefix+"seconds", 0);
			gameView.livesCount=settings.getInt(prefix+"lives", 3);
			gameView.levelsToGoCount=levels.length-levelIndex;
		}
		lastTickTime=0;
		levelDone=false;
		gameOver=false;
		
		gameType = settings.getInt(prefix+"gameType", TYPE_SHORT);
		if(gameType==TYPE_STORY)
			gameView.livesCount=999;
	}
	
	/**
	 * Parses the string serializeLevels wrote; split drops the trailing empty entry, so "3;7;12;"
	 * gives {3, 7, 12}. A null string shows a toast, sets gameOver and finishes, leaving levels as
	 * it was.
	 */
	private void loadGeneratedLevels(String lev){
		if(lev==null){
			Toast.makeText(
					this,
					R.string.resume_error,
					Toast.LENGTH_SHORT).show();
			gameOver=true;
			finish();
		}
		else {
			String[] l=lev.split(";");
			levels=new Integer[l.length];
			for(int i=0;i<l.length;i++)
				levels[i]=Integer.parseInt(l[i]);
		}
	}
		
	/**
	 * Maps the on-screen buttons to changeLevel codes; exit closes the screen, which runs onStop
	 * and saves the run.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_next_diff: changeLevel(3);break;
			case R.id.b_prev_diff: changeLevel(4);break;
			case R.id.b_next_level: changeLevel(1);break;
			case R.id.b_prev_level: changeLevel(2);break;
			case R.id.b_exit: finish();break;
			default:
				break;
			}

		}
	};
	
	// change: 1 next level, 2 previous level, 3 next difficulty, 4 previous difficulty, anything else reloads the current level
	private void changeLevel(int change) {
		int type;
		//actual difficulty
		type=gameView.level.moves;
		int max=4;
		if(gameType==TYPE_STORY)
			max=5;
		//no life is subtracted when changing levels
		lifeUsed=false;
		// At the end of the set, case 1 either ends the game as won or moves one difficulty up
		// with a fresh set of the same size. In TYPE_STORY the new set is that difficulty's full
		// list from level 0.
		switch (change) {
		// E.g. with 8 levels and levelIndex 7, the set is spent and the else branch runs.
		case 1:
			//still have levels from current set
			if(levelIndex+1<levels.length)
				levelIndex++;
			else{
				// The last difficulty is 4, or 5 in TYPE_STORY. Winning there adds 10000 per
				// remaining life unless training. Lives are then zeroed and no level is loaded.
				if(type>=max){
					// Scoring example: 2 lives left when winning outside training adds 20000.
					gameOver=true;
					won=true;
					if(!training)
						score+=gameView.livesCount*10000;
					gameView.livesCount=0;
					return;
				}
				levelIndex=0;
				type++;
				if(gameType==TYPE_STORY)
					buildLevelList(type,0);
				else generateLevels(levels.length,type);
			}
			break;
		// Stays on the first level when already there.
		case 2:
			if(levelIndex!=0)
				levelIndex--;
			break;
		// The difficulty is not range-checked here; a level that cannot be read only shows the
		// toast below, and the view keeps its old level while levelIndex and levelsToGoCount
		// already changed.
		case 4:
			type--;
			break;
		case 3:
			type++;
			break;
		}
		gameView.levelsToGoCount=levels.length-levelIndex;
		
		// Catches every exception from reading or loading, e.g. an index past the end of levels,
		// and shows the same toast as a missing level.
		try{
		byte[] levelSer=levelManager.readLevelBytes(type,levels[levelIndex]);
		if(levelSer!=null){
			Level nextLevel = new Level();
			nextLevel.load(levelSer,type,levels[levelIndex],null);
			gameView.loadLevel(nextLevel,score);
		}else{
			Toast.makeText(
					this,
					R.string.no_such_level,
					Toast.LENGTH_SHORT).show();
		}
		}
		catch(Exception e){
			Toast.makeText(
					this,
					R.string.no_such_level,
					Toast.LENGTH_SHORT).show();
		}
		String prefix="";
		if(gameType==TYPE_STORY)
			prefix="story_";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing the marker lets saveScore add the time bonus again on the next win.
		editor.putInt(prefix+"score.added",-1);
		editor.commit();
	}
	
	/**
	 * Writes each number followed by ";", e.g. {3, 7, 12} becomes "3;7;12;", the format
	 * loadGeneratedLevels reads back.
	 */
	private String serializeLevels(){
		String lev="";
		for(Integer i:levels)
			lev+=i+";";
		return lev;
	}
	
	/**
	 * Ticks are compared in steps of 1000 as seconds. At 0:00 a life is taken once when more than
	 * one remains, otherwise gameOver is set. The clock runs only while no level is done, no life
	 * was just taken and training is off.
	 */
	public final void onTimerTick(long tick) {
		// if time is up and no life used yet
		if (gameView.timeMinutes == 0&& gameView.timeSeconds == 0 && !lifeUsed) {

			// life can be used
			if (gameView.livesCount > 1) {
				gameView.livesCount -= 1;
				lifeUsed = true;
				//vibrate for the lost life
				if (Prefs.isGameVibrate(this)) {
					// Long buzz for the lost life, then the shared pattern is restored.
					notification.vibrate=longVibration;
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(R.string.app_name, notification);
					notification.vibrate=shortVibration;

				}

			}
			// if no life left->game should end
			else {
				gameOver = true;
			}
		// if level not finished and no life lost
		}else if (!levelDone && !lifeUsed && !training) {

			// if 1s elapsed
				if (tick > lastTickTime+1000) {
					lastTickTime=tick;
				// no seconds remaining
				if (gameView.timeSeconds == 0) {
					gameView.timeMinutes--;
					gameView.timeSeconds = 59;
				} else {
					gameView.timeSeconds--;
					// In the last 30 seconds of the final minute every second buzzes with the
					// short pattern and plays sound 6.
					if (Prefs.isGameVibrate(this) && gameView.timeMinutes == 0
							&& gameView.timeSeconds < 30) {
						((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.notify(R.string.app_name, notification);
					}
					if (Prefs.isGameSound(this) && gameView.timeMinutes == 0
							&& gameView.timeSeconds < 30)
						playSound(6);
					}
			}
		}
	}
	
	
	/**
	 * Frees the view's resources, ignoring any failure, before closing.
	 */
	private void exitGame(){
		try{
			gameView.releaseResources();
		}catch (Exception e) {
		}
		finish();
	}
	/**
	 * Outside TYPE_STORY the dialog only offers OK to the next level. TYPE_STORY also offers retry,
	 * saves per-level statistics and resets the score after each level.
	 */
	public final void onLevelWon() {
		if(gameType!=TYPE_STORY){
		// levelDone halts the clock; saveScore adds the remaining seconds to the score once.
		levelDone=true;
		saveScore();

		if(Prefs.isGameVibrate(this)){
			notification.vibrate=winVibration;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
			.notify(R.string.app_name, notification);
			notification.vibrate=shortVibration;
		}
		if(Prefs.isGameSound(this))
			playSound(4);
		// OK moves on with changeLevel(1), clears levelDone, restarts drawing and hides the
		// dialog.
		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				changeLevel(1);
				levelDone=false;
				gameView.resumeDrawing();
				setDialogVisible(false);
			}
		});
		((TextView)findViewById(R.id.t_title)).setText(R.string.congratulations);
		((Button)findViewById(R.id.b_ok)).setText(R.string.ok);
		findViewById(R.id.b_cancel).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.t_message)).setText(getString(R.string.level_completed,score));
		setDialogVisible(true);
		
		// Saves right away so the won level and new score survive a close.
		saveState();
		}
		else{

			levelDone=true;
			saveScore();
			// In story the score holds only this level's remaining seconds, so computeScore turns
			// it into seconds used.
			InterstitialManager.addSeconds(this,computeScore(score));
			if(Prefs.isGameVibrate(this)){
				notification.vibrate=winVibration;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.notify(R.string.app_name, notification);
				notification.vibrate=shortVibration;
			}
			if(Prefs.isGameSound(this))
				playSound(4);
			// Stores time and star rating for this level; a returned value above this level's time
			// shows the new-record text. A zero entry is also written for the next level number in
			// the same difficulty.
			int highscore = DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levels[levelIndex], computeScore(score),computeRating(score)));
			DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levels[levelIndex]+1, 0, 0));

			findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					setDialogVisible(false);

					changeLevel(1);
					levelDone=false;
					gameView.resumeDrawing();
					// In TYPE_STORY the score counts one level at a time.
					if(gameType==TYPE_STORY){
						score=0;
						gameView.pointsCount=0;
					}
					findViewById(R.id.i_rating).setVisibility(View.GONE);
				}
			});
			findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					setDialogVisible(false);

					// Code 5 matches no case in changeLevel, so this reloads the same level as a
					// retry.
					changeLevel(5);
					levelDone=false;
					gameView.resumeDrawing();
					if(gameType==TYPE_STORY){
						score=0;
						gameView.pointsCount=0;
					}
					findViewById(R.id.i_rating).setVisibility(View.GONE);
				}
			});
			((TextView)findViewById(R.id.t_title)).setText(R.string.congratulations);
			((Button)findViewById(R.id.b_ok)).setText(R.string.next_level);
			((Button)findViewById(R.id.b_cancel)).setText(R.string.retry);
			if(highscore>computeScore(score))
				((TextView) findViewById(R.id.t_message)).setText(getString(R.string.new_record)+"\n"+LevelChooserActivity.formatTime(computeScore(score)));
			else ((TextView) findViewById(R.id.t_message)).setText(LevelChooserActivity.formatTime(computeScore(score)));
			
			// E.g. 90 seconds left at difficulty 2: 240 - 90 = 150 seconds shown, and ceil(90 /
			// 80) = 2 stars.
			int rating=computeRating(score);
			findViewById(R.id.i_rating).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.i_rating)).setImageResource(LevelChooserActivity.getStarDrawable(rating));
			setDialogVisible(true);
			saveState();
		}
	}
	
	/**
	 * Buzzes and plays sound 5, then offers skipping to the next level or more time on the same
	 * level; only outside story mode does the text include the life count.
	 */
	public final void onLifeLost() {
		if(Prefs.isGameVibrate(this)){
			notification.vibrate=longVibration;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
			.notify(R.string.app_name, notification);
			notification.vibrate=shortVibration;
		}
		if(Prefs.isGameSound(this))
			playSound(5);
		((TextView)findViewById(R.id.t_title)).setText(R.string.oh_no);
		if(TYPE_STORY==gameType)
			((TextView)findViewById(R.id.t_message)).setText(R.string.lost_life_story);
		else ((TextView)findViewById(R.id.t_message)).setText(getString(R.string.lost_life,gameView.livesCount));
		((Button)findViewById(R.id.b_ok)).setText(R.string.next_level);
		((Button)findViewById(R.id.b_cancel)).setText(R.string.extra_time);
		findViewById(R.id.b_ok).setVisibility(View.VISIBLE);
		findViewById(R.id.b_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				changeLevel(1);
				setDialogVisible(false);
			}
		});
		findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Extra time restores the full clock and clears lifeUsed so the countdown runs
				// again.
				resetTimer();
				setDialogVisible(false);
			}
		});
		setDialogVisible(true);
	}
	/**
	 * Gives the level a full 2^difficulty minutes again, for example 8:00 at difficulty 3.
	 * Clearing both time-over flags and lifeUsed lets the clock run and the view react to the next
	 * expiry.
	 */
	private void resetTimer() {
		gameView.timeMinutes = (int) Math.pow(2, gameView.level.moves);
		gameView.timeSeconds = 0;
		gameView.timeOver=false;
		gameView.timeOverHandled=false;
		lifeUsed=false;
	}
	
	/**
	 * Ends the game
	 */
	public final void onGameOver() {
		// Marks the run over, so the next saveState stores difficulty -1.
		gameOver=true;
		
		if(Prefs.isGameVibrate(this)){
			notification.vibrate=winVibration;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
			.notify(R.string.app_name, notification);
			notification.vibrate=shortVibration;
		}
		if(Prefs.isGameSound(this))
			playSound(3);
	    
		//show game over dialog
		if(won){
			((TextView)findViewById(R.id.t_title)).setText(R.string.congratulations);
			((TextView)findViewById(R.id.t_message)).setText(getString(R.string.game_over_text,getString(R.string.game_win),score));
		}
		else {
			((TextView)findViewById(R.id.t_title)).setText(R.string.game_over);
			((TextView)findViewById(R.id.t_message)).setText(getString(R.string.game_over_text,"",score));
		}
		((Button)findViewById(R.id.b_ok)).setText(R.string.ok);
		((Button)findViewById(R.id.b_cancel)).setText(R.string.no);
		findViewById(R.id.b_ok).setVisibility(View.VISIBLE);
		findViewById(R.id.b_cancel).setVisibility(View.VISIBLE);
		// OK opens the score dialog; No closes the screen without storing the score.
		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDialogVisible(false);
				showScoreDialog();
			}
		});
		findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDialogVisible(false);
				finish();
			}
		});
		setDialogVisible(true);
	}
	
	/**
	 * Leaving the screen always saves the run and finishes the activity; the resources are
	 * released both before and after saving, each time ignoring errors.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try{
			gameView.releaseResources();
		}catch (Exception e) {
		}
		saveState();
		if(Prefs.isGameShake(this))
			gameView.stopSensor();
	
		try{
			gameView.releaseResources();
		}catch (Exception e) {
		}
		finish();
		System.gc();
	}
	
	/**
	 * Stores the score locally first, with the last flag true when there is no active network,
	 * then posts it from a worker thread. Results come back as handler messages 50 ms later, so
	 * the toasts show on the handler's thread.
	 */
	private void submitScore(final int gameType, final int score, final String playerName, final Context context){
        
    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // The two string constants differ, so only a missing active network takes this branch and
        // the toast always shows in it.
        if(netInfo==null||"apptuti".equals("plumberReloadedAD")){
        	if(!"apptuti".equals("plumberReloadedAD"))
        		Toast.makeText(this, getString(R.string.network_off), Toast.LENGTH_LONG).show();
        	HighscoreActivity.saveScore(this, gameType, score, playerName, true, System.currentTimeMillis());
        	return;
        }
        HighscoreActivity.saveScore(this, gameType, score, playerName, false, System.currentTimeMillis());
        new Thread(new Runnable() {
  	      public void run() {
  	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
  	        HttpClient httpclient = new DefaultHttpClient();
  	        HttpPost httppost = new HttpPost("http://scores.example/score-post.php");
  	        String response;
  	        //socket timeout 40s
  	        httpclient.getParams().setParameter("http.socket.timeout",new Integer(40000));
  	        httpclient.getParams().setParameter("http.protocol.content-charset","UTF-8");
  	        httpclient.getParams().setParameter("http.protocol.element-charset", "UTF-8");
  	        //add player name
	        		nameValuePairs.add(new BasicNameValuePair("player", playerName));
  	        nameValuePairs.add(new BasicNameValuePair("gametype", ""+gameType));
  	        
  	        nameValuePairs.add(new BasicNameValuePair("score", ""+score));
  	        nameValuePairs.add(new BasicNameValuePair("when", ""+System.currentTimeMillis()));
  	        nameValuePairs.add(new BasicNameValuePair("andrid", AboutActivity.getAndroidId(context)));
  	        try {
  	          httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

  	          HttpResponse httpresponse = httpclient.execute(httppost);

  	          HttpEntity responseEntity = httpresponse.getEntity();

  	            InputStream is = responseEntity.getContent();
  	            BufferedInputStream bis = new BufferedInputStream(is);
  	            // Grows from capacity 1 as the body is read one byte at a time; the bytes become a
  	            // String in the platform's default charset.
  	            ByteArrayBuffer buffer = new ByteArrayBuffer(1);
  	            for(int r=bis.read();r!=-1;r=bis.read()){
  	            	buffer.append((byte)r);
  	            }
  	            response = new String(buffer.toByteArray());
  	        }catch (Exception e) {
  	        	// Any failure while building, sending or reading reports code 0; the finally block
  	        	// still shuts the connection manager down before the return.
  	        	Message m = Message.obtain();
  	        	m.arg1=0;
  	        	handler.sendMessageDelayed(m, 50);
  	        	return;
  			}finally {
  				httpclient.getConnectionManager().shutdown();
  			}
  	        Message m = Message.obtain();
  	        //server answers "0" on success
  	        if("0".equals(response))
  	        	m.arg1=1;
  	        else m.arg1=2;
  	        
  	        handler.sendMessageDelayed(m, 50);

  	      }
  		}).start(); 
    	
    }
	
	/**
	 * Full-screen translucent dialog prefilled with the saved player name. OK does nothing while
	 * the name is empty; otherwise it submits, optionally opens a share chooser with the score,
	 * and closes the screen. Cancel just closes.
	 */
	private void showScoreDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.score_dialog, null);
		final EditText text = (EditText) view.findViewById(R.id.e_name);
		text.setText(Prefs.getPlayerName(this));
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialog.setContentView(view);
		Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((Button) view.findViewById(R.id.b_ok)).setTypeface(tf);
		((Button) view.findViewById(R.id.b_cancel)).setTypeface(tf);
		((TextView) view.findViewById(R.id.t_name)).setTypeface(tf);
		((TextView) view.findViewById(R.id.t_name)).setTypeface(tf);
		((CheckBox) view.findViewById(R.id.ch_share)).setTypeface(tf);
		((Button) view.findViewById(R.id.b_ok)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!"".equals(text.getText().toString())){
					dialog.dismiss();
					submitScore(gameType, score,text.getText().toString(),GameActivity.this);
					if(((CheckBox) view.findViewById(R.id.ch_share)).isChecked()){
			        	String text = getString(R.string.share_message, 
			        			getString(R.string.app_name),score);
			        	Alerts.shareApp(GameActivity.this, getString(R.string.share_title), text);
			        }
					finish();
				}
			}
		});
		((Button) view.findViewById(R.id.b_cancel)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		AboutActivity.displayDialog(dialog,this);
	}
	
	/**
	 * Sound ids used here: 3 game over, 4 level won, 5 life lost, 6 countdown warning.
	 */
	public final void playSound(int sound){
			soundManager.playSound(sound);
	}

	@Override
	public final void onAdClosed() {
		
	}
	
	/**
	 * Adds the remaining time as seconds, once per level: 2:15 left adds 135. The total is stored
	 * as score.added, and a value other than -1 blocks a second addition until changeLevel or
	 * clearScoreAdded resets it. Training adds nothing.
	 */
	private void saveScore(){
		String prefix="";
		if(gameType==TYPE_STORY)
			prefix="story_";
		if(training)
			return;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if(settings.getInt(prefix+"score.added",-1)==-1){
			score+=gameView.timeMinutes*60+gameView.timeSeconds;
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(prefix+"score.added",score);
			editor.commit();
		}
	}
	
	/**
	 * Same reset of the marker as at the end of changeLevel.
	 */
	private void clearScoreAdded(){
		String prefix="";
		if(gameType==TYPE_STORY)
			prefix="story_";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefix+"score.added",-1);
		editor.commit();
	}
	
	/**
	 * Same training dialog that onStart and startNewGame build inline.
	 */
	private void showTrainingMessage(){
		((TextView) findViewById(R.id.t_title)).setText(R.string.training);
		((TextView) findViewById(R.id.t_message)).setText(R.string.training_note);
		((Button) findViewById(R.id.b_ok)).setText(R.string.ok);
		findViewById(R.id.b_cancel).setVisibility(View.GONE);
		
		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDialogVisible(false);
				
			}
		});
		
		setDialogVisible(true);
		
	}
	
	/**
	 * A modal that cannot be cancelled; its OK button closes the screen. It is shown through
	 * handler code 5.
	 */
	private void showWarningDialog(){

		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.warning);
		dialog.setMessage(getString(R.string.out_of_memory));
		dialog.setButton(getString (R.string.ok),
				new DialogInterface . OnClickListener() {
					public void onClick (DialogInterface dialog, int which) { 
							finish();
						}
					}
				);
        dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Goes through the handler so the dialog is built on the handler's thread even when this is
	 * called from another thread.
	 */
	public final void showOutOfMemory(){
		Message m = Message.obtain();
	    m.arg1=5;
		handler.sendMessage(m);
	}
	
	private void saveState(){
		// A screen that finished before any game was loaded has nothing to save.
		if(levels==null)
			return;
		String prefix="";
		if(gameType==TYPE_STORY)
			prefix="story_";

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		// A finished run stores difficulty -1 in place of the current one.
		if(!gameOver)
			editor.putInt(prefix+"diff", gameView.level.moves);
		else editor.putInt(prefix+"diff", -1);
		
		// Resume passes this stored value back as the level argument of readLevelBytes and Level.load.
		editor.putInt(prefix+"level", gameView.level.levelNumber);
		
		editor.putInt(prefix+"score", score);
		
		editor.putString(prefix+"levelState", gameView.level.toSaveString());
		
		editor.putInt(prefix+"minutes", gameView.timeMinutes);
		
		editor.putInt(prefix+"seconds", gameView.timeSeconds);
		// Right after onTimerTick took a life the clock still reads 0:00. A resumed run starts
		// with lifeUsed false and would take that life again, so one is added back: 2 lives left
		// are saved as 3.
		if(lifeUsed&&gameView.timeMinutes==0&&gameView.timeSeconds==0)
			editor.putInt(prefix+"lives", gameView.livesCount+1);
		else editor.putInt(prefix+"lives", gameView.livesCount);
		
		editor.putBoolean(prefix+"gameOver", gameOver);
		
		//actual level
		editor.putInt(prefix+"actualLevel", levelIndex);
		
		editor.putInt(prefix+"gameType", gameType);
		
		editor.putString(prefix+"generatedLevels", serializeLevels());
		
		editor.putBoolean(prefix+"buttonPressed", false);
		
		// This tag makes the resume path pass the saved levelState to Level.load.
		editor.putString(prefix+"version", "1.2");
		
		editor.putBoolean(prefix+"training", training);
		
		editor.commit();
	}
	
	private void setButtonListeners(){
		findViewById(R.id.b_next_diff).setOnClickListener(buttonListener);
		findViewById(R.id.b_next_level).setOnClickListener(buttonListener);
		findViewById(R.id.b_prev_diff).setOnClickListener(buttonListener);
		findViewById(R.id.b_prev_level).setOnClickListener(buttonListener);
		findViewById(R.id.b_exit).setOnClickListener(buttonListener);
	}
	
	/**
	 * The dialog and the game view's pause are tied: showing one pauses the other, hiding it
	 * unpauses.
	 */
	private void setDialogVisible(boolean v){
		if(!v){
			findViewById(R.id.dialog).setVisibility(View.GONE);
			gameView.setPaused( false);
		}
		else {
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			gameView.setPaused( true);
		}
	}
	private void applyTypeface(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((TextView) findViewById(R.id.t_title)).setTypeface(tf);
		((TextView) findViewById(R.id.t_message)).setTypeface(tf);
		((TextView) findViewById(R.id.b_ok)).setTypeface(tf);
		((TextView) findViewById(R.id.b_cancel)).setTypeface(tf);
	}
	/**
	 * Fills levels with the numbers from level up to maxLevelIndexes[type], e.g. maximum 20 and
	 * level 5 give 16 entries, 5 to 20. level above maximum + 1 makes the array size negative and
	 * throws.
	 */
	final void buildLevelList (int type, int level){
		
		int lvl_max = LevelManager.maxLevelIndexes[type];
		//levels from the given one up to the last one
		levels = new Integer[lvl_max+1-level];
		int index=0;
		for(int i=level;i<lvl_max+1;i++){
			levels[index]=i;
			index++;
		}
		
		levelIndex=0;
		notification.vibrate=shortVibration;
	}
	
	private int computeScore(int score){
		//level points
    	final int levelMax = (int) (Math.pow(2d, gameView.level.moves)*60d);
		score = levelMax - score;
		return score;
	}
	
	private int computeRating(int score){
		final double levelMax = Math.pow(2d, gameView.level.moves)*60d;
		// Splits the full clock into thirds and rounds the remaining seconds up: at difficulty 2,
		// 1 to 80 give 1 star, 81 to 160 give 2, above 160 give 3, and 0 gives 0.
		score = (int) Math.ceil((double)score/(levelMax/3d));
		return score;
	}
	
	/**
	 * Does the same as the TYPE_STORY branch of onLevelWon, without setting the dialog buttons'
	 * text.
	 */
	private void finishLevel(){
		levelDone=true;
		saveScore();
		InterstitialManager.addSeconds(this,computeScore(score));
		if(Prefs.isGameVibrate(this)){
			notification.vibrate=winVibration;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
			.notify(R.string.app_name, notification);
			notification.vibrate=shortVibration;
		}
		if(Prefs.isGameSound(this))
			playSound(4);
		int highscore = DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levels[levelIndex], computeScore(score),computeRating(score)));
		DB.saveLevelStat(this, new LevelStat(gameView.level.moves, levels[levelIndex]+1, 0, 0));
		
		((TextView)findViewById(R.id.t_title)).setText(R.string.congratulations);
		
		if(highscore>computeScore(score))
			((TextView) findViewById(R.id.t_message)).setText(getString(R.string.new_record)+"\n"+LevelChooserActivity.formatTime(computeScore(score)));
		else ((TextView) findViewById(R.id.t_message)).setText(LevelChooserActivity.formatTime(computeScore(score)));
		
		((Button)findViewById(R.id.b_ok)).setText(R.string.next_level);
		((Button)findViewById(R.id.b_cancel)).setText(R.string.retry);
		
		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDialogVisible(false);

				changeLevel(1);
				levelDone=false;
				gameView.resumeDrawing();
				if(gameType==TYPE_STORY){
					score=0;
					gameView.pointsCount=0;
				}
				findViewById(R.id.i_rating).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDialogVisible(false);

				changeLevel(5);
				levelDone=false;
				gameView.resumeDrawing();
				if(gameType==TYPE_STORY){
					score=0;
					gameView.pointsCount=0;
				}
				findViewById(R.id.i_rating).setVisibility(View.GONE);
			}
		});
	
		findViewById(R.id.i_rating).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.i_rating)).setImageResource(LevelChooserActivity.getStarDrawable(computeRating(score)));
		setDialogVisible(true);
		
		// Saved after the dialog is up, as in onLevelWon, so the result is stored before any
		// button is pressed.
		saveState();
	}
	
}
