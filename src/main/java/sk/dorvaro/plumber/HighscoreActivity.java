/*
 * Shows the player's high scores as an HTML page in a WebView and keeps the score table in the
 * SQLite database "plumber". On start, and whenever either spinner changes, fetchOnlineHighscores
 * builds the local section from queryScores. With no active network it shows only that section;
 * otherwise a background thread posts a pipe-delimited request to the score server, and
 * showResponse appends a world-wide table. The loading flag is set when a fetch starts and cleared
 * by the handler, so a second online fetch cannot start while one is running. The static helpers
 * save scores, list rows whose send column is 1 and reset that column.
 */
package sk.dorvaro.plumber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.plumber.helper.Alerts;
import sk.dorvaro.plumber.helper.HighScore;
import sk.dorvaro.plumber.helper.Prefs;

public class HighscoreActivity extends Activity
{
	/**
	 * True from the start of a network fetch until the handler processes the worker thread's final
	 * message; while it is true, fetchOnlineHighscores returns at once.
	 */
	boolean loading = false;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView or the platform throws; it
		// provides the title-bar spinner that the rest of the class shows and hides.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.highscore);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		setProgressBarIndeterminateVisibility(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.drawable.body_bg);

		// The page's @font-face points at loaded.ttf in the app's files directory, so the asset is
		// copied there when that file is missing or has zero length.
		File file = new File(getFilesDir().getAbsolutePath(), "loaded.ttf");
		if (!file.exists() || file.length() == 0)
		{
			copyAsset(this, "loaded.ttf");
		}

		AdView adView = new AdView(this, AdSize.BANNER, "AD_UNIT_ID_PLACEHOLDER");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
		layout.addView(adView);

		AdRequest request = new AdRequest();
		// Requests made from the emulator are marked as test ad requests.
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(request);
		layout.invalidate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		FlurryAgent.c();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");

		// Fetches at once with the stored game type; the listeners set below may fire after
		// setSelection, and during an online fetch the loading flag makes that extra call return
		// early.
		fetchOnlineHighscores(Prefs.getLastGameType(this));

		((Spinner) findViewById(R.id.gameType)).setOnItemSelectedListener(spinnerListener);
		((Spinner) findViewById(R.id.period)).setOnItemSelectedListener(spinnerListener);

		((Spinner) findViewById(R.id.gameType)).setSelection(Prefs.getLastGameType(this));
		((Spinner) findViewById(R.id.period)).setSelection(Prefs.getLastPeriod(this));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
	{
		// Reads both spinners rather than using position, so the saved game type and period always
		// match what is on screen; the period is saved before the fetch because the request reads
		// its start time from Prefs.
		public void onItemSelected(AdapterView< ? > parent, View view, int position, long id)
		{
			Spinner gameType = (Spinner) findViewById(R.id.gameType);
			int gameTypeSelected = gameType.getSelectedItemPosition();
			Spinner period = (Spinner) findViewById(R.id.period);
			int periodSelected = period.getSelectedItemPosition();

			Prefs.setLastGameType(HighscoreActivity.this, gameTypeSelected);
			Prefs.setLastPeriod(HighscoreActivity.this, periodSelected);

			fetchOnlineHighscores(gameTypeSelected);
		}

		public void onNothingSelected(AdapterView< ? > parent)
		{
		}
	};

	/**
	 * Returns an unclosed page: html and body are opened, and callers must append "</body></html>"
	 * after any extra sections. The spinner index is zero-based while stored game types start at
	 * 1, so spinner position 2 queries gametype 3.
	 */
	final String buildPageHtml(final int gameType)
	{
		HighScore[] scores = queryScores(this, gameType + 1,
		    Prefs.getHighscoresCount(this), Prefs.getPeriodStartTime(this),
		    System.currentTimeMillis());

		String html = "";
		String headerFont = "<style>@font-face {font-family: 'myfont'; src: url('file://" + getFilesDir().getAbsolutePath() + "/loaded.ttf');}" +
		    "body {font-family: 'myfont';}</style>";
		html += "<html>" + headerFont + "<body style='color:#000'>";
		html += "<h3 style='text-shadow: #ffffff 0.1em 0.1em 1px;'>" + getString(R.string.local_high_scores) + "</h3>";

		// queryScores returns null when no rows match or the query fails; the heading then stands
		// alone, without a table.
		if (scores != null)
		{
			html += buildScoresTable(scores);
		}

		return html;
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Code 0 means the request failed and shows an error alert; code 3 means success, with
			// the page already posted. Every message, whatever its code, clears loading.
			switch (msg.arg1)
			{
				case 0:
					Alerts.showMessage(HighscoreActivity.this, R.string.error);
					setProgressBarIndeterminateVisibility(false);
					break;

				case 2:
					Alerts.showMessage(HighscoreActivity.this,
					    R.string.invalid_name);
					setProgressBarIndeterminateVisibility(false);
					break;

				case 3:
					setProgressBarIndeterminateVisibility(false);
					break;
			}

			loading = false;
		}
	};

	public final void fetchOnlineHighscores(final int gameType)
	{
		if (loading)
		{
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

		// No active network: the local-only page is rendered synchronously on the UI thread, and
		// loading is never set.
		if (cm.getActiveNetworkInfo() == null)
		{
			// offline: show only the local scores
			String html = buildPageHtml(gameType);
			html += "</body></html>";
			webView.loadDataWithBaseURL("highscores.html", html, "text/html", "UTF-8", "highscores.htm");
			setProgressBarIndeterminateVisibility(false);
		}
		else
		{
			setProgressBarIndeterminateVisibility(true);
			loading = true;

			// For example, with count 10, period start 1000, current time 5000 and spinner
			// position 0, the req value sent is "10|Y|1000|5000|1".
			int highscoresCount = Prefs.getHighscoresCount(this);
			Prefs.alwaysEnabled();
			// count|Y|period start|now|game type
			final String request = highscoresCount + "|Y|"
			    + Prefs.getPeriodStartTime(this) + "|" +
			    System.currentTimeMillis() + "|" + (gameType + 1);

			// Network I/O runs off the UI thread; request is final so the anonymous Runnable can
			// capture it.
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
					nameValuePairs.add(new BasicNameValuePair("req", request));

					Log.i("plumber", "Request: " + request);
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://scores.example/get-highscores.php");
					// Sets a 40-second socket read timeout; no connect timeout is set here.
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(40000));
					httpclient.getParams()
					    .setParameter("http.protocol.content-charset", HTTP.UTF_8);
					httpclient.getParams().setParameter("http.protocol.element-charset", HTTP.UTF_8);
					String res;
					try
					{
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
						HttpResponse response = httpclient.execute(httppost);
						InputStream input = response.getEntity().getContent();
						BufferedInputStream bufferedInput = new BufferedInputStream(input);
						// The body is read one byte at a time into a buffer that grows from
						// capacity 1, then decoded with the platform default charset.
						ByteArrayBuffer baf = new ByteArrayBuffer(1);
						int current = 0;
						while ((current = bufferedInput.read()) != -1)
						{
							baf.append((byte) current);
						}
						res = new String(baf.toByteArray());
					}
					catch (Exception e)
					{
						// On any failure, code 0 is sent after 50 ms so the UI thread clears
						// loading and shows the error; the finally block shuts down the connection
						// manager on both paths.
						Log.e("plumber", "error: ", e);
						Message msg = Message.obtain();
						msg.arg1 = 0;
						handler.sendMessageDelayed(msg, 50);
						return;
					}
					finally
					{
						httpclient.getConnectionManager().shutdown();
					}

					Message msg = Message.obtain();

					Log.d("plumber", "Response: " + res);
					// Runs on the worker thread before code 3 is sent. Its page load is posted to
					// the same handler without delay, so the page is queued ahead of the message
					// that hides the spinner.
					showResponse(res);

					msg.arg1 = 3;
					handler.sendMessageDelayed(msg, 50);
				}
			});
			thread.start();
		}
	}

	/**
	 * Parses "player;score" entries separated by '|'. An entry without ';' or with a non-numeric
	 * score throws and is skipped, and i does not advance, so unused slots stay null at the end.
	 * For example, "ann;50|bob|cy;7" yields [ann 50, cy 7, null]; an empty response yields one
	 * null slot and an empty table.
	 */
	private void showResponse(String res)
	{
		// response format: player;score|player;score|...
		String[] split = res.split("\\|");
		HighScore[] scores = new HighScore[split.length];

		int i = 0;

		for (String current : split)
		{
			String[] inner = current.split(";");
			try
			{
				scores[i] = new HighScore(0, inner[0], Integer.parseInt(inner[1]), 0);
				i++;
			}
			catch (Exception e)
			{
			}
		}

		// The local section uses the game type last saved in Prefs, not the value passed to
		// fetchOnlineHighscores.
		String html = buildPageHtml(Prefs.getLastGameType(this));
		html += "<hr />";
		html += "<h3 style='text-shadow: #ffffff 0.1em 0.1em 1px;'>" + getString(R.string.world_wide_high_scores) + "</h3>";

		html += buildScoresTable(scores);

		html += "</body></html>";
		// Runs on the fetching thread; the WebView is used on the UI thread only.
		final String page = html;
		// The handler was created on the UI thread with the activity, so the posted load runs
		// there.
		handler.post(new Runnable()
		{
			public void run()
			{
				webView.loadDataWithBaseURL("highscores.html", page, "text/html", "UTF-8", "highscores.htm");
			}
		});
	}

	/**
	 * Only numbers are concatenated into the SQL. The array is sized to the smaller of the row
	 * count and limit: 3 rows with limit 10 give length 3. Returns null when no rows match or on
	 * any exception.
	 */
	private static HighScore[] queryScores(Context context, int gameType, final int limit, long timeStart, long timeEnd)
	{
		HighScore[] result = null;
		SQLiteDatabase database = null;

		try
		{
			database = context.openOrCreateDatabase("plumber", Context.MODE_PRIVATE, null);

			String query = "SELECT * FROM scores210 WHERE gametype = " + gameType
			    + " AND whena <= " + timeEnd + " AND whena >= " + timeStart
			    + " ORDER BY score DESC LIMIT " + limit;
			Log.d("plumber", query);
			Cursor cursor = database.rawQuery(query, null);

			int colPlayer = cursor.getColumnIndex("player");
			int colScore = cursor.getColumnIndex("score");
			cursor.moveToFirst();

			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor.getCount() < limit)
				{
					result = new HighScore[cursor.getCount()];
				}
				else
				{
					result = new HighScore[limit];
				}
				int i = 0;

				do
				{
					String player = cursor.getString(colPlayer);
					int score = cursor.getInt(colScore);
					result[i++] = new HighScore(gameType, player, score, 0);
				}
				while (cursor.moveToNext());
			}
			else
			{
				result = null;
			}

			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("plumber", "Error", e);
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}

		return result;
	}

	/**
	 * Selects rows whose send column is 1, the value saveScore writes when isSent is true. The row
	 * id is kept so callers can pass it to markScoreSent. Creating the table first means a fresh
	 * database yields an empty array instead of an SQL error.
	 */
	public static HighScore[] loadUnsentScores(Context context)
	{
		HighScore[] result = null;
		SQLiteDatabase database = null;

		try
		{
			database = context.openOrCreateDatabase("plumber", Context.MODE_PRIVATE, null);
			createScoresTable(database);

			String query = "SELECT * FROM scores210 WHERE send = 1 ";
			Cursor cursor = database.rawQuery(query, null);

			if (cursor != null)
			{
				int colPlayer = cursor.getColumnIndex("player");
				int colScore = cursor.getColumnIndex("score");
				int colGameType = cursor.getColumnIndex("gametype");
				int colTime = cursor.getColumnIndex("whena");
				int colId = cursor.getColumnIndex("id");
				boolean more = cursor.moveToFirst();

				result = new HighScore[cursor.getCount()];
				int i = 0;

				while (more)
				{
					String player = cursor.getString(colPlayer);
					int score = cursor.getInt(colScore);
					int gameType = cursor.getInt(colGameType);
					long time = cursor.getLong(colTime);
					result[i] = new HighScore(gameType, player, score, time);
					result[i].id = cursor.getInt(colId);
					++i;
					more = cursor.moveToNext();
				}

				cursor.close();
			}
			else
			{
				result = null;
			}
		}
		catch (Exception e)
		{
			Log.e("plumber", "Error", e);
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}

		return result;
	}

	/**
	 * Sets send to 0 for the given row id. An id that matches no row changes nothing, and errors
	 * are only logged.
	 */
	public static void markScoreSent(Context context, int id)
	{
		SQLiteDatabase database = null;

		try
		{
			database = context.openOrCreateDatabase("plumber", Context.MODE_PRIVATE, null);
			database.execSQL("UPDATE scores210 SET send = 0 WHERE id = " + id);
		}
		catch (Exception e)
		{
			Log.e("plumber", "Error", e);
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	/**
	 * IF NOT EXISTS lets this run before every insert and load. Because id is INTEGER PRIMARY KEY,
	 * SQLite assigns it when saveScore omits it.
	 */
	private static void createScoresTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE IF NOT EXISTS scores210 (id INTEGER PRIMARY KEY,"
		    + "   gametype INT(1),"
		    + "  player   TEXT,"
		    + "  score    INTEGER,"
		    + "  send     INT(1),"
		    + "  whena     INTEGER"
		    + ");");
	}

	/**
	 * Values are bound as arguments, so player text is not spliced into the SQL; isSent is stored
	 * as 1 or 0 in the send column.
	 */
	public static void saveScore(Context context, int gameType, int score, String player, boolean isSent, long time)
	{
		SQLiteDatabase database = null;

		try
		{

			database = context.openOrCreateDatabase("plumber", Context.MODE_PRIVATE, null);
			createScoresTable(database);
			String sql = "INSERT INTO scores210 (gametype, player, score, send, whena)"
			    + " VALUES (?, ?, ?, ?, ?);";
			database.execSQL(sql, new Object[] { gameType, player, score, (isSent ? 1 : 0), time });
		}
		catch (Exception e)
		{
			Log.e("plumber", "Error", e);
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}

		// Runs after the finally block, so the player name is saved under "player_name" even when
		// the insert failed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("player_name", player);
		editor.commit();
	}

	/**
	 * The rank counter advances only for non-null entries, so [A, null, B] is numbered "1." and
	 * "2.". Player names are HTML-escaped; String.valueOf turns a null name into the text "null".
	 */
	private static String buildScoresTable(HighScore[] scores)
	{
		int countScores = 1;
		String html = "";
		html += "<table border='1' width='100%'>";

		for (HighScore score : scores)
		{
			if (score == null)
			{
				continue;
			}

			html += "<tr>";
			html += "<td>" + countScores++ + ".</td>";
			html += "<td style='text-shadow: #ffffff 0.1em 0.1em 1px;'><b>" + TextUtils.htmlEncode(String.valueOf(score.player)) + "</b></td>";
			html += "<td style='text-align: right; text-shadow: #ffffff 0.1em 0.1em 1px;'><b>" + score.score + "</b></td>";
			html += "</tr>";
		}

		html += "</table>";
		return html;
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or -1. It returns true only after both streams
	 * are closed; any exception is logged and the result is false.
	 */
	private static boolean copyAsset(Context context, String filename)
	{
		boolean res = false;

		try
		{
			FileOutputStream fileOut = context.openFileOutput(filename,
			    Context.MODE_PRIVATE);
			InputStream inputFile = context.getAssets().open(filename);
			byte[] buffer = new byte[1024];
			int length;

			while ((length = inputFile.read(buffer)) > 0)
			{
				fileOut.write(buffer, 0, length);
			}

			fileOut.close();
			inputFile.close();
			res = true;
		}
		catch (Exception e)
		{
			Log.e("plumber", "Exception in copyFile:: " + e.getMessage(), e);
		}

		Log.i("plumber", "copyFile Status:: " + res);
		return res;
	}
}
