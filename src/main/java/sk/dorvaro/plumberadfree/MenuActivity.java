/*
 * Main menu activity: on creation it offers to send any stored crash log and resubmits high scores
 * not yet sent, then on each start it wires the menu buttons to the options, about, high score,
 * web page, tutorial, training and game screens. Game launches pass a "game_type" extra to
 * GameActivity and, for timed modes, a "type" constant and a "params" string. Values saved under
 * GameActivity.PREFS_NAME decide whether the menu offers story continuation and whether the
 * new-game dialog shows a continue button. Button entrance animations start either at once or
 * through a Handler that delivers one delayed message per view.
 */
package sk.dorvaro.plumberadfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.HighscoreActivity;
import sk.dorvaro.plumber.helper.ErrorReporter;
import sk.dorvaro.plumber.helper.HighScore;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.sound.SoundManager;

/**
 * Top-level activity from which the player selects game, options, etc.
 */
public class MenuActivity extends Activity
{

	/**
	 * The game_flickering setting, read from {@link Prefs} each time the menu starts.
	 */
	public static boolean gameFlickering;
	/**
	 * Flag indicating whether the "marathon" mode has been unlocked.
	 */
	static boolean marathonUnlocked;

	/**
	 * Constructor.
	 */
	public MenuActivity()
	{

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Crash reporting and score upload run once per creation, not on every onStart, so coming
		// back to the menu does not repeat them.
		reportPreviousCrash();
		submitHighScores();
		// Set after the score submission has started; showNewGameDialog reads this static flag to
		// enable the marathon button and change its label.
		marathonUnlocked = true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AboutActivity.setup(this);
		SoundManager.getInstance(this);

		// Writes the static field of the class sk.dorvaro.plumber.MenuActivity, not the field
		// declared in this class, using the current game_flickering preference.
		sk.dorvaro.plumber.MenuActivity.gameFlickering = Prefs.isGameFlickering(this);

		// Listeners are attached in onStart rather than onCreate, so each start binds them again;
		// setOnClickListener replaces the earlier listener instead of adding a second one.
		findViewById(R.id.b_options).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							startActivity(new Intent(MenuActivity.this, Prefs.class));
						}
						catch (Exception e)
						{
						}
					}
				});

		SharedPreferences settings = getSharedPreferences(GameActivity.PREFS_NAME, MODE_PRIVATE);
		// A story game counts as resumable only when a story difficulty was saved (-1 is the
		// no-value default) and story_gameOver is stored as false; a missing key defaults to true
		// and so means not resumable. In that case the resume button is relabelled and the choose
		// button is shown.
		if (settings.getInt("story_diff", -1) != -1 && !settings.getBoolean("story_gameOver", true))
		{
			((Button) findViewById(R.id.b_resume)).setText(R.string.menu_continue);
			findViewById(R.id.b_resume).setOnClickListener(
					new OnClickListener()
					{
						public void onClick(View v)
						{
							showNewGameDialog();
						}
					});
			findViewById(R.id.b_choose).setVisibility(View.VISIBLE);
			findViewById(R.id.b_choose).setOnClickListener(
					new OnClickListener()
					{

						public void onClick(View v)
						{
							showChooseDialog();
						}
					});
		}
		else
		{
			// With no resumable story game the choose button is hidden and the resume button only
			// opens the new-game dialog.
			findViewById(R.id.b_choose).setVisibility(View.GONE);
			findViewById(R.id.b_resume).setOnClickListener(
					new OnClickListener()
					{

						public void onClick(View v)
						{
							showNewGameDialog();
						}
					});
		}

		findViewById(R.id.b_about).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						try
						{
							startActivity(new Intent(MenuActivity.this, AboutActivity.class));
						}
						catch (Exception e)
						{
						}
					}
				});

		findViewById(R.id.b_highscore).setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							startActivity(new Intent(MenuActivity.this, HighscoreActivity.class));
						}
						catch (Exception e)
						{
						}
					}
				});

		findViewById(R.id.b_facebook).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							// The page address comes from a string resource; the catch stops a
							// missing handler for the view intent from ending the activity.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_fb))));
						}
						catch (Exception e)
						{}
					}
				});

		findViewById(R.id.b_arcade).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent(MenuActivity.this, GameActivity.class);
						// Arcade mode passes only the game type, so GameActivity gets no "type"
						// extra from this button, unlike training.
						intent.putExtra("game_type", "action.Game");
						startActivity(intent);
					}
				});

		findViewById(R.id.b_tutorial).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent(MenuActivity.this, TutorialActivity.class);
						intent.putExtra("game_type", "tutorial.Game");
						startActivity(intent);
					}
				});

		findViewById(R.id.b_training).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent(MenuActivity.this, GameActivity.class);
						intent.putExtra("game_type", "action.Game");
						intent.putExtra("type", GameActivity.TYPE_TRAINING);
						startActivity(intent);
					}
				});

		setTitle(getString(R.string.app_name));

		applyFonts();

		// All animations start together except training, which goes through the Handler with zero
		// delay and so starts on a later pass of the message loop.
		if (Prefs.isMenuAnimations(this))
		{
			try
			{
				findViewById(R.id.b_options).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				findViewById(R.id.b_about).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				findViewById(R.id.b_highscore).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
				findViewById(R.id.b_resume).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
				findViewById(R.id.b_tutorial).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				findViewById(R.id.b_arcade).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				findViewById(R.id.b_facebook).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
				animateViewDelayed(findViewById(R.id.b_training), 0, R.anim.push_right_in);
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Builds a full-screen translucent dialog of game modes. One shared intent is prepared before
	 * the listeners, and each mode button adds its own "type" and "params" extras to it before
	 * starting it and dismissing the dialog.
	 */
	private void showNewGameDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.new_game_dialog, null);
		// The font is loaded from assets again each time the dialog is built, as in applyFonts and
		// showChooseDialog.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		final Intent intent = new Intent(MenuActivity.this, GameActivity.class);
		intent.putExtra("game_type", "action.Game");

		((Button) view.findViewById(R.id.b_new_sprint)).setTypeface(typeface);
		((Button) view.findViewById(R.id.b_new_summer_run)).setTypeface(typeface);
		((Button) view.findViewById(R.id.b_marathon)).setTypeface(typeface);
		((Button) view.findViewById(R.id.b_cancel)).setTypeface(typeface);
		((Button) view.findViewById(R.id.b_continue)).setTypeface(typeface);

		if (Prefs.isMenuAnimations(this))
		{
			animateViewDelayed(view.findViewById(R.id.b_continue), 0, R.anim.push_left_in);
			// Delays of 0, 50 and 100 ms stagger the buttons in three waves, each later wave
			// pairing a left slide with a right slide.
			animateViewDelayed(view.findViewById(R.id.b_new_sprint), 50, R.anim.push_left_in);
			animateViewDelayed(view.findViewById(R.id.b_new_summer_run), 50, R.anim.push_right_in);
			animateViewDelayed(view.findViewById(R.id.b_marathon), 100, R.anim.push_left_in);
			animateViewDelayed(view.findViewById(R.id.b_cancel), 100, R.anim.push_right_in);
		}

		SharedPreferences settings = getSharedPreferences(GameActivity.PREFS_NAME, MODE_PRIVATE);
		// Same rule as the story check in onStart but on the "diff" and "gameOver" keys: continue
		// appears only for a saved difficulty with gameOver stored as false.
		if (settings.getInt("diff", -1) != -1 && !settings.getBoolean("gameOver", true))
		{
			view.findViewById(R.id.b_continue).setOnClickListener(
					new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// A separate intent is used so the resume launch carries none of the
							// "type" or "params" extras placed on the shared intent.
							Intent continueIntent = new Intent(MenuActivity.this, GameActivity.class);
							continueIntent.putExtra("game_type", "action.GameResume");
							startActivity(continueIntent);
							dialog.dismiss();
						}
					});
		}
		else
		{
			view.findViewById(R.id.b_continue).setVisibility(View.GONE);
		}
		((Button) view.findViewById(R.id.b_new_sprint)).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						// putExtra on the shared intent overwrites the same two keys, so whichever
						// mode is tapped sets both extras fresh before starting.
						intent.putExtra("type", GameActivity.TYPE_SHORT);
						intent.putExtra("params", "new:10 speed:135 sprint");
						startActivity(intent);
						dialog.dismiss();
					}
				});

		((Button) view.findViewById(R.id.b_new_summer_run)).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						intent.putExtra("type", GameActivity.TYPE_MEDIUM);
						intent.putExtra("params", "summer");
						startActivity(intent);
						dialog.dismiss();
					}
				});

		// When the flag is false the button is disabled but still gets the listener below; a
		// disabled button does not deliver clicks.
		if (!marathonUnlocked)
		{
			view.findViewById(R.id.b_marathon).setEnabled(false);
		}
		else
		{
			((Button) view.findViewById(R.id.b_marathon)).setText(R.string.marathon_unlocked);
		}
		((Button) view.findViewById(R.id.b_marathon)).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						intent.putExtra("type", GameActivity.TYPE_LONG);
						intent.putExtra("params", "new:4 speed:075");
						startActivity(intent);
						dialog.dismiss();
					}
				});

		((Button) view.findViewById(R.id.b_cancel)).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

		// Showing is handed to AboutActivity.displayDialog, whereas showChooseDialog calls
		// dialog.show() directly.
		AboutActivity.displayDialog(dialog, this);
	}

	/**
	 * Initialises the ErrorReporter singleton with this activity and, only if it reports stored
	 * stack traces, asks the user; OK sends them and Cancel deletes them.
	 */
	private void reportPreviousCrash()
	{
		// check for crashes of the application
		final ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.init(MenuActivity.this);

		if (errorReporter.hasStackTraces())
		{
			new AlertDialog.Builder(MenuActivity.this).setTitle("Send Error Log?")
					.setMessage("A previous crash was reported. Would you like to send the developer the error log to fix this issue in the future?")
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							errorReporter.sendStackTraces(MenuActivity.this);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							errorReporter.deleteStackTraces();
						}
					}).show();
		}
	}

	private void submitHighScores()
	{
		// A null result means nothing to send; each unsent entry starts its own upload thread, so
		// several posts can run at the same time.
		HighScore[] scores = HighscoreActivity.loadUnsentScores(this);
		if (scores != null)
		{
			for (HighScore score : scores)
			{
				submitScore(score.gameType, score.score, score.player, score.id);
			}
		}
	}

	/**
	 * Uploads one score on a new thread only when an active network is reported; with no active
	 * network nothing is posted and markScoreSent is not called for this entry.
	 */
	private void submitScore(final int gtype, final int score, final String player, final int id)
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) MenuActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		String activity = "apptuti";
		if (activeNetInfo != null && !activity.equals("plumberReloadedAD"))
		{
			new Thread(new Runnable(){
	
				@Override
				public void run()
				{
					// Only player, gametype and score are posted. The id is not sent; it only
					// identifies which entry to mark after a successful reply.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://game-scores.example/score-post.php");
					String responseString = null;
					// Only the socket read timeout is set, to 40000 ms; the connection timeout
					// keeps the client's default.
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(40000));
					httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

					httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");
					nameValuePairs.add(new BasicNameValuePair("player", player));
					nameValuePairs.add(new BasicNameValuePair("gametype", gtype+""));
					nameValuePairs.add(new BasicNameValuePair("score", score+""));
					try
					{
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
						HttpResponse response = httpclient.execute(httppost);
						InputStream is = response.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						// The buffer starts with capacity 1 and grows as bytes are appended one at
						// a time from the buffered stream.
						ByteArrayBuffer baf = new ByteArrayBuffer(1);
						int current = 0;
						while ((current = bis.read()) != -1)
						{
							baf.append((byte) current);
						}
						// Decoded with the platform default charset; only a body of exactly "0" is
						// taken as success below.
						responseString = new String(baf.toByteArray());

					}
					catch (Exception e)
					{
						// On any request or read failure the thread returns without marking the
						// score, while the finally block still shuts down the connection manager.
						return;
					}
					finally
					{
						httpclient.getConnectionManager().shutdown();
					}
					if ("0".equals(responseString))
					{
						// Called from the background thread; the id passed into submitScore
						// selects the entry to mark.
						HighscoreActivity.markScoreSent(MenuActivity.this, id);
					}
				}
			}).start();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Apply the custom typeface to the buttons of this activity.
	 */
	private void applyFonts()
	{
		// Only these five buttons get the asset font; the options, about, high score and web page
		// buttons keep the font from the layout.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((Button) findViewById(R.id.b_choose)).setTypeface(typeface);
		((Button) findViewById(R.id.b_resume)).setTypeface(typeface);
		((Button) findViewById(R.id.b_arcade)).setTypeface(typeface);
		((Button) findViewById(R.id.b_tutorial)).setTypeface(typeface);
		((Button) findViewById(R.id.b_training)).setTypeface(typeface);
	}

	/**
	 * Reuses the generic dialog layout to offer resuming the story or choosing a new game: OK
	 * starts GameActivity with the resume game type and TYPE_STORY, and the cancel button,
	 * relabelled with the choose text, dismisses this dialog and opens the new-game dialog.
	 */
	private void showChooseDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.dialog, null);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((Button) view.findViewById(R.id.b_ok)).setTypeface(typeface);
		((Button) view.findViewById(R.id.b_cancel)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.t_title)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.t_message)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.t_title)).setText(R.string.menu_choose);
		((TextView) view.findViewById(R.id.t_message)).setText(R.string.continue_select);
		((Button) view.findViewById(R.id.b_ok)).setText(R.string.menu_continue);
		((Button) view.findViewById(R.id.b_cancel)).setText(R.string.menu_choose);
		view.findViewById(R.id.b_cancel).setVisibility(View.VISIBLE);
		view.findViewById(R.id.b_ok).setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						startActivity(new Intent(MenuActivity.this, GameActivity.class)
								.putExtra("game_type", "action.GameResume").putExtra("type", GameActivity.TYPE_STORY));
					}
				});

		view.findViewById(R.id.b_cancel).setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						showNewGameDialog();
					}
				});
		dialog.show();
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread constructing the
	 * activity; each message carries the view in obj and the animation resource id in arg1.
	 */
	private Handler animHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			View v = (View) msg.obj;
			int anim = msg.arg1;
			v.startAnimation(AnimationUtils.loadAnimation(MenuActivity.this, anim));
		}
	};

	/**
	 * Posts a message that starts the given animation on the view after the delay.
	 */
	final void animateViewDelayed(View view, long delay, int animationRes)
	{
		// Message.obtain takes a message from the shared pool; the delay is in milliseconds, and a
		// delay of zero still defers the animation to the message queue.
		Message msg = Message.obtain();
		msg.obj = view;
		msg.arg1 = animationRes;
		animHandler.sendMessageDelayed(msg, delay);
	}
}
