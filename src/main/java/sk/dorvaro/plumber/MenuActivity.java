/*
 * Runs the game's main menu. onCreate offers to send stored crash traces, retries posting unsent
 * high scores on background threads, and sets gameStarted. onStart wires the menu buttons to
 * intent actions, applies the loaded.ttf typeface, and starts optional flip animations. The play
 * button opens a dialog whose buttons launch the game intent with a "type" extra. The story button
 * reads saved state in the skexampleconnectoo preferences to choose between a resume dialog and
 * the level chooser. Delayed animations travel as Messages to a Handler that starts them, and
 * analytics sessions opened in onStart are closed in onStop.
 */
package sk.dorvaro.plumber;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotro.ExitPrompt;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.plumber.helper.ErrorReporter;
import sk.dorvaro.plumber.helper.HighScore;
import sk.dorvaro.plumber.helper.Prefs;

public class MenuActivity extends Activity {
    /**
     * Public and static. It is refreshed from Prefs on every onStart, so a value changed while
     * another screen was in front is picked up when the menu returns.
     */
    public static boolean gameFlickering;
    /**
     * Set true at the end of onCreate and never cleared in this class. Because it is static, it
     * keeps its value for the life of the process, not just this activity instance. showGameMenu
     * reads it to decide how Button03 looks and whether it is enabled.
     */
    static boolean gameStarted = false;

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        // The singleton is given this activity through init before hasStackTraces is asked. The
        // prompt appears only when traces from an earlier crash are stored.
        final ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.init(this);
        if(reporter.hasStackTraces()) {
            new AlertDialog.Builder(MenuActivity.this)
            .setTitle("Send Error Log?")
            .setMessage("A previous crash was reported. Would you like to send the developer the error log to fix this issue in the future?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // AlertDialog closes itself after a button click, so this branch sends the
                    // traces without calling dismiss.
                    reporter.sendStackTraces(MenuActivity.this);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Declining discards the stored traces instead of keeping them for a later
                    // prompt.
                    reporter.deleteStackTraces();
                    dialog.dismiss();
                }
            })
            .show();
        }
        // Every creation of the menu retries the scores still marked unsent. The posts run on
        // their own threads, so onCreate does not wait for the network.
        submitHighscores();
        gameStarted = true;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.c();
        // The session opened here is ended in onStop, so each visible period of the menu forms one
        // analytics session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        gameFlickering = Prefs.isGameFlickering(this);

        // Listeners are set in onStart rather than onCreate, so they are assigned again each time
        // the activity becomes visible. Each assignment replaces the previous listener on that
        // view.
        findViewById(R.id.prefButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("sk.example.plumber.intent.action.Preferences");
                startActivity(i);
            }
        });

        findViewById(R.id.storyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("skexampleconnectoo", MODE_PRIVATE);
                // A story game counts as resumable only when story_diff was saved and
                // story_gameOver is explicitly false. The defaults of -1 and true make missing
                // keys read as "nothing to resume". For example, story_diff=2 with
                // story_gameOver=false shows the resume dialog, while an absent story_diff opens
                // the level chooser.
                if(prefs.getInt("story_diff", -1) != -1 && !prefs.getBoolean("story_gameOver", true)) {
                	showStoryResumeDialog();
                } else {
                	startActivity(new Intent("sk.example.plumber.intent.action.LevelChooser"));
                }
            }
        });

        findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("sk.example.plumber.intent.action.About");
                startActivity(i);
            }
        });

        findViewById(R.id.scoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("sk.example.plumber.intent.action.Highscores");
                startActivity(i);
            }
        });

        findViewById(R.id.trophyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the market URI from resources with a VIEW intent. Any exception, such as
                // no app able to handle the URI, is swallowed, so the click simply does nothing.
                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.market)));
                    startActivity(viewIntent);
                } catch (Exception e) {}
            }
        });

        findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameMenu();
            }
        });

        findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent("sk.example.plumber.intent.action.Tutorial"));
            }

        });

        setTitle(getString(R.string.app_name));
        
        // The font is created from assets on each onStart and applied to three buttons and the
        // title text.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "loaded.ttf");
        ((Button)findViewById(R.id.storyButton)).setTypeface(typeface);
        ((Button)findViewById(R.id.playButton)).setTypeface(typeface);
        ((Button)findViewById(R.id.helpButton)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textView0)).setTypeface(typeface);

        // Each view gets its own freshly loaded Animation instance. If any load or start throws,
        // the remaining buttons in this block are left unanimated instead of crashing the menu.
        if (Prefs.isMenuAnimations(MenuActivity.this)) {
            try {
                findViewById(R.id.prefButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_2_1));
                findViewById(R.id.aboutButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_2));
                findViewById(R.id.scoreButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_new));

                findViewById(R.id.storyButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_1));
                findViewById(R.id.helpButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_2));
                findViewById(R.id.playButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_2_1));
                findViewById(R.id.trophyButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.flip_1));
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the play dialog from layout_game each time it is called. The resume, easy, medium,
     * hard and tutorial buttons all start an activity and then dismiss the dialog. Cancel only
     * dismisses it.
     */
    private void showGameMenu() {
        final View menu = LayoutInflater.from(this).inflate(R.layout.layout_game, null);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "loaded.ttf");
        // The translucent, title-less theme lets the menu behind stay visible around the dialog's
        // content.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(menu);
        // One Intent is shared by all the game buttons. Each click overwrites the "type" extra
        // before starting, so the extra always matches the button just pressed.
        final Intent intent = new Intent("sk.example.plumber.intent.action.Game");

        ((Button)menu.findViewById(R.id.button01)).setTypeface(typeface);
        ((Button)menu.findViewById(R.id.Button02)).setTypeface(typeface);
        ((Button)menu.findViewById(R.id.Button03)).setTypeface(typeface);
        ((Button)menu.findViewById(R.id.cancelButton)).setTypeface(typeface);
        ((Button)menu.findViewById(R.id.tutorialButton)).setTypeface(typeface);
        ((Button)menu.findViewById(R.id.resumeButton)).setTypeface(typeface);

        // Buttons are animated in pairs at 0, 50 and 100 ms, producing a staggered cascade from
        // the top pair to the bottom pair.
        if (Prefs.isMenuAnimations(MenuActivity.this)) {
            startDelayedAnimation(menu.findViewById(R.id.resumeButton), 0, R.anim.flip_2_1);
            startDelayedAnimation(menu.findViewById(R.id.tutorialButton), 0, R.anim.flip_2);
            startDelayedAnimation(menu.findViewById(R.id.button01), 50, R.anim.flip_2_1);
            startDelayedAnimation(menu.findViewById(R.id.Button02), 50, R.anim.flip_2);
            startDelayedAnimation(menu.findViewById(R.id.Button03), 100, R.anim.flip_2_1);
            startDelayedAnimation(menu.findViewById(R.id.cancelButton), 100, R.anim.flip_2);
        }
        
        SharedPreferences prefs = getSharedPreferences("skexampleconnectoo", MODE_PRIVATE);
        // Same rule as the story check but on the diff and gameOver keys. For example, diff=1 with
        // gameOver=false wires the resume button, while a missing gameOver (read as true) hides it
        // with GONE, so it takes no layout space.
        if(prefs.getInt("diff", -1) != -1 && !prefs.getBoolean("gameOver", true)) {
            menu.findViewById(R.id.resumeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button before starting guards against a second tap launching
                    // the resume activity twice. This intent carries no "type" extra.
                    view.setEnabled(false);
                    Intent i = new Intent("sk.example.plumber.intent.action.GameResume");
                    startActivity(i);
                    dialog.dismiss();
                }
            });
        } else {
            menu.findViewById(R.id.resumeButton).setVisibility(View.GONE);
        }

        ((Button)menu.findViewById(R.id.button01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                // Type 1 is sent for button01, 2 for Button02, 3 for Button03 and 5 for the
                // tutorial button.
                intent.putExtra("type", 1);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        ((Button)menu.findViewById(R.id.Button02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                intent.putExtra("type", 2);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // While gameStarted is false the button is shown disabled. Once it is true, its label is
        // replaced with the restart_hard string.
        if(!gameStarted) {
            menu.findViewById(R.id.Button03).setEnabled(false);
        } else {
            ((Button)menu.findViewById(R.id.Button03)).setText(R.string.restart_hard);
        }

        ((Button)menu.findViewById(R.id.Button03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                intent.putExtra("type", 3);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        ((Button)menu.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        menu.findViewById(R.id.tutorialButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other game buttons, this one is not disabled before starting the
                // activity.
                intent.putExtra("type", 5);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the same send-or-delete crash-trace prompt as onCreate, after initialising the
     * reporter with this activity.
     */
    private void showErrorReportDialog() {
        final ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.init(this);
        if(reporter.hasStackTraces()) {
            new AlertDialog.Builder(MenuActivity.this)
            .setTitle("Send Error Log?")
            .setMessage("A previous crash was reported. Would you like to send the developer the error log to fix this issue in the future?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    reporter.sendStackTraces(MenuActivity.this);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    reporter.deleteStackTraces();
                    dialog.dismiss();
                }
            })
            .show();
        }
    }

    /**
     * Posts every stored unsent score, each on its own new thread, and marks a score sent only
     * when the server replies exactly "0". An empty list starts no threads.
     */
    private void submitHighscores() {
        HighScore[] scoreList = HighscoreActivity.loadUnsentScores(this);
        for(HighScore h:scoreList) {
            final int gameType = h.gameType;
            final int score = h.score;
            final String player = h.player;
            final int id = h.id;
            // Connectivity is checked per score. When no active network is reported, that score is
            // skipped and stays unsent for the next attempt.
            ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if(info != null) {
                new Thread(new Runnable() {
                    public void run() {
                        List<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>(7);
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost("http://plumber.example/score-post.php");
                        // The socket timeout is 40000 ms, so a silent server can hold the thread
                        // for up to 40 seconds per read.
                        client.getParams().setParameter("http.socket.timeout", new Integer(40000));
                        client.getParams().setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
                        client.getParams().setParameter(HttpProtocolParams.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
                        nvPairs.add(new BasicNameValuePair("player", player));
                        // Only player, game type and score are posted; id is used only to mark
                        // the stored score as sent.
                        nvPairs.add(new BasicNameValuePair("gametype", ""+gameType));
                        nvPairs.add(new BasicNameValuePair("score", ""+score));
                        String responseString;
                        try {
                            // Form encoding in UTF-8 lets player names outside ASCII reach the
                            // server intact.
                            UrlEncodedFormEntity e = new UrlEncodedFormEntity(nvPairs, HTTP.UTF_8);
                            post.setEntity(e);
                            HttpResponse response = client.execute(post);
                            HttpEntity entity = response.getEntity();

                            InputStream is = entity.getContent();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // The buffer starts at capacity 1 and grows as each byte read from the
                            // stream is appended, until read returns -1 at end of stream.
                            ByteArrayBuffer baf = new ByteArrayBuffer(1);
                            int current = 0;
                            while ((current = bis.read()) != -1) {
                                baf.append((byte) current);
                            }
                            // The bytes are decoded with the platform default charset.
                            responseString = new String(baf.toByteArray());
                        } catch (Exception e) {
                            return;
                        } finally {
                            // Shutting down the connection manager in finally releases the
                            // connection on both the success path and the early return from the
                            // catch.
                            client.getConnectionManager().shutdown();
                        }
                        // The match is exact. A body of "0" marks the score, but "0\n" or "OK"
                        // leaves it unsent.
                        if("0".equals(responseString))
                            HighscoreActivity.markScoreSent(MenuActivity.this, id);
                    }
                }).start();
            }
        }
    }
    
    /**
     * Posts one score with the same fields and "0" success check as submitHighscores. It returns
     * at once when no active network is reported, and any request failure ends the thread without
     * marking the score.
     */
    private void submitScore(final int gameType, final int score, final String name, final int id) {
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if(info == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                List<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>(7);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://plumber.example/score-post.php");
                client.getParams().setParameter("http.socket.timeout", new Integer(40000));
                client.getParams().setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
                client.getParams().setParameter(HttpProtocolParams.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
                nvPairs.add(new BasicNameValuePair("player", name));
                nvPairs.add(new BasicNameValuePair("gametype", ""+gameType));
                nvPairs.add(new BasicNameValuePair("score", ""+score));
                String responseString;
                try {
                    UrlEncodedFormEntity e = new UrlEncodedFormEntity(nvPairs, HTTP.UTF_8);
                    post.setEntity(e);
                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();

                    InputStream is = entity.getContent();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayBuffer baf = new ByteArrayBuffer(1);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    responseString = new String(baf.toByteArray());
                } catch (Exception e) {
                    return;
                }
                if("0".equals(responseString))
                    HighscoreActivity.markScoreSent(MenuActivity.this, id);
            }
        }).start();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session started in onStart.
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back never reaches super.onKeyDown; it shows the exit_prompt string in ExitPrompt
        // instead and returns false. Other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitPrompt.show(this, getString(R.string.exit_prompt));
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    /**
     * Applies the loaded.ttf font to the same four menu views that onStart styles.
     */
    private void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "loaded.ttf");

        ((Button)findViewById(R.id.storyButton)).setTypeface(typeface);
        ((Button)findViewById(R.id.playButton)).setTypeface(typeface);
        ((Button)findViewById(R.id.helpButton)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textView0)).setTypeface(typeface);
    }
    
	/**
	 * Offers to resume a saved story game or start over. The dialog is dismissed before either
	 * activity is started.
	 */
	public final void showStoryResumeDialog() {
		final View menu = LayoutInflater.from(this).inflate(R.layout.layout_storygame, null);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(menu);

		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "loaded.ttf");

		((Button)menu.findViewById(R.id.okButton)).setTypeface(typeface);
		((Button)menu.findViewById(R.id.cancelButton)).setTypeface(typeface);
		((TextView)menu.findViewById(R.id.textResumeTitle)).setTypeface(typeface);
		((TextView)menu.findViewById(R.id.textPleaseTitle)).setTypeface(typeface);

		((TextView)menu.findViewById(R.id.textResumeTitle)).setText(R.string.level_resume);
		((TextView)menu.findViewById(R.id.textPleaseTitle)).setText(R.string.level_resume_query);
		((Button)menu.findViewById(R.id.okButton)).setText(R.string.level_resume);
		((Button)menu.findViewById(R.id.cancelButton)).setText(R.string.level_restart);
		
		// The cancel button is made visible explicitly, whatever the layout's default, because
		// here it serves as the restart choice.
		menu.findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
		
		menu.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent i = new Intent("sk.example.plumber.intent.action.GameResume");
				// Type 6 tells the resume activity that a story game, not a quick game, is being
				// resumed.
				i.putExtra("type", 6);

				startActivity(i);
			}
		});
		
		menu.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Restarting leaves the saved story state untouched here and simply opens the
				// level chooser.
				startActivity(new Intent("sk.example.plumber.intent.action.LevelChooser"));
			}
		});

		dialog.show();
	}
	/** Animation **/
	private Handler animationHandler = new Handler() {
		// Runs on the looper of the thread that created the activity. msg.obj holds the view and
		// msg.arg1 the animation resource id, as packed by startDelayedAnimation. Any failure is
		// ignored, so that view just stays unanimated.
		@Override
		public void handleMessage(Message msg) {
			try {
				((View)msg.obj).startAnimation(AnimationUtils.loadAnimation(MenuActivity.this, msg.arg1));
			} catch (Exception e) {}
		}
	};
	
	/**
	 * Defers an animation by posting a Message to animationHandler instead of starting it
	 * directly. With a delay of 0 it still runs on a later pass of the message loop, not inside
	 * this call.
	 */
	final void startDelayedAnimation(View view, long delayMillis, final int animId){
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = view;
        message.arg1 = animId;
        animationHandler.sendMessageDelayed(message, delayMillis);            
    }	
}
