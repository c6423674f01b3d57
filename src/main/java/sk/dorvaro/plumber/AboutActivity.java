/*
 * Shows an about screen with the app description and version, plus three buttons: browse more
 * apps, mail a log, and open the tutorial. onCreate fills the text once, while onStart wires the
 * buttons, applies a bundled font, optionally runs fade-in animations and opens an analytics
 * session that onStop ends. Static helpers read package metadata for any Context. A static flag
 * lets showExitDialog keep a single exit prompt on screen, whichever activity asks. Further static
 * methods open analytics sessions for other screens.
 */
package sk.dorvaro.plumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotro.MoreAppsListActivity;
import com.flurry.android.FlurryAgent;

import sk.dorvaro.plumber.helper.ErrorReporter;
import sk.dorvaro.plumber.helper.Prefs;

public class AboutActivity extends Activity {
    
    public static final int MODE_NONE = 0;
    public static final int MODE_ACTIVE = 1;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature must be requested before setContentView, because the framework
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.aboutactivity);
  
		/* description and product version */
		CharSequence s1 = getResources().getText(R.string.description_short);
		((TextView) findViewById(R.id.description)).setText(s1);
		
		// The version line is the about-screen title, a space, then the version name; if the
		// lookup fails, getVersionName returns null and concatenation prints the word null.
		s1 = getResources().getString(R.string.aboutActivity) + " " + getVersionName(this);
		((TextView) findViewById(R.id.version)).setText(s1);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.c();
		// The session opened here is closed in onStop, so each visible span of this screen forms
		// one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		((Button)findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// An explicit intent, so the target class must be declared in this app's manifest
				// or startActivity throws.
				startActivity(new Intent(AboutActivity.this, MoreAppsListActivity.class));
			}
			
		});
		((Button)findViewById(R.id.sendlog)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ErrorReporter();
				// EXTRA_EMAIL expects an array, hence the one-element list holding the recipient
				// from resources.
				String[] recipients_list = { getString(R.string.crash_email) };
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.aboutActivity)
							+ " " + getVersionName(AboutActivity.this));
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients_list);
				// The message/rfc822 type limits the chooser to apps that handle mail; the body
				// stays empty and the subject repeats the title plus version shown on screen.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, getString(R.string.title_send_mail)));
	
			}
		});
		((Button)findViewById(R.id.showtutorial)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resolved by action string alone, so it works only if some activity declares this
				// action with the default category; otherwise startActivity throws
				// ActivityNotFoundException.
				Intent in = new Intent("sk.example.plumber.intent.action.Tutorial");
				startActivity(in);
			}
		});
		
		// The font is reloaded from assets on every onStart, which runs each time the screen
		// becomes visible again.
		Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		
		((Button)findViewById(R.id.sendlog)).setTypeface(font);
		((Button)findViewById(R.id.more)).setTypeface(font);
		((Button)findViewById(R.id.showtutorial)).setTypeface(font);
		
		((TextView)findViewById(R.id.version)).setTypeface(font);
		((TextView)findViewById(R.id.description)).setTypeface(font);
		// Animations run only when the preference allows them; icon and version share one
		// animation, and the three buttons share another.
		if(Prefs.isMenuAnimations(this)) {
			findViewById(R.id.icon).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about));
			findViewById(R.id.version).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about));
			findViewById(R.id.description).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			findViewById(R.id.showtutorial).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
			findViewById(R.id.sendlog).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
			findViewById(R.id.more).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	public static String getAndroidId(Context ctx) {
		final String androidId =
			Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When the secure setting has no value, a fixed fallback string is returned, so callers
		// never receive null.
		return ((androidId == null) ? "0000000000000000" : androidId);
	}
	
	static private int getVersionCode(Context context) {
		// -1 remains the result when the package lookup throws.
		int vc = -1;
		try {
			// The ComponentName serves only to take the package of the given context's class; flag
			// 0 asks for no extra package details.
			ComponentName comp = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			vc = pinfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return vc;
	}

	public static String getAppPackageName(Context context) {
		// A failed lookup leaves the empty string as the result rather than null.
		String pkgName = "";
		try {
			ComponentName comp = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			pkgName = pinfo.packageName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return pkgName;
	}
	
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			ComponentName comp = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	@SuppressWarnings("unused")
	public static void showExitDialog(final Activity activity) {
		if(activity.isFinishing()) {
			return;
		}
		// Because the flag is static, a second call returns early while a prompt is already up,
		// even when it comes from another activity.
		if(dialogShown) {
			return;
		}
		dialogShown = true;
		final boolean exitOnDismiss = true; 
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the back key and outside taps leave the dialog open; only the OK
		// button closes it.
		builder.setTitle(R.string.exitdialog_title)
			   .setMessage(R.string.exitdialog_msg)
			   .setCancelable(false)
			   .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				   public final void onClick(DialogInterface dialog, int id) {
					   dialog.dismiss();
					   if(exitOnDismiss) {
						   // System.exit ends the whole process, not just the calling activity.
						   System.exit(0);
					   }
					   dialogShown = false;
				   }
			   });
		builder.create().show();
	}
	
	private void applyTypeface() {
		// Same font and the same five views that onStart styles.
		Typeface font = Typeface.createFromAsset(getAssets(), "loaded.ttf");
		((Button)findViewById(R.id.sendlog)).setTypeface(font);
		((Button)findViewById(R.id.more)).setTypeface(font);
		((Button)findViewById(R.id.showtutorial)).setTypeface(font);
		((TextView)findViewById(R.id.version)).setTypeface(font);
		((TextView)findViewById(R.id.description)).setTypeface(font);
	}
	
	/**
	 * Same animation set that onStart runs when the menu-animation preference is on.
	 */
	private void startAnimations() {
		findViewById(R.id.icon).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about));
		findViewById(R.id.version).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about));
		findViewById(R.id.description).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		findViewById(R.id.showtutorial).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
		findViewById(R.id.sendlog).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
		findViewById(R.id.more).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_about_panel));
	}
	
	/**
	 * Package-private and static, so one flag is shared by every showExitDialog caller in the
	 * process and starts false in each new process.
	 */
	static boolean dialogShown = false;

	/** Starts the analytics session of the ad-free menu, as this version's menu does. */
	public static void setup(Activity activity) {
		FlurryAgent.c();
		// Passes a different key string from the one used by onStart, verify and prepare.
		FlurryAgent.onStartSession(activity, "FLURRY_API_KEY");
	}

	/** Starts the analytics session of the ad-free game, as this version's game does. */
	public static void verify(Activity activity) {
		FlurryAgent.c();
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	}

	/** Starts the analytics session of the ad-free tutorial, as this version's tutorial does. */
	public static void prepare(Activity activity) {
		FlurryAgent.c();
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	}

	public static void displayDialog(Dialog dialog, Activity activity) {
		// Shows the caller's dialog directly, without the finishing and duplicate checks that
		// showExitDialog makes.
		dialog.show();
	}
}
