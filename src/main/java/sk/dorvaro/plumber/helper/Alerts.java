/*
 * Static helpers that show modal Android dialogs and launch store or share intents. Each dialog is
 * built with AlertDialog.Builder and made non-cancelable, so it closes only through a button wired
 * to one of the nested click listeners. The rating prompt keeps its state in the default
 * SharedPreferences under "askedTimes" and "mustRate". The listeners write these keys, and the
 * next call to askToRate reads them. The rating listeners and the intent-launching listener all
 * finish the activity after their button is pressed.
 */
package sk.dorvaro.plumber.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixnotro.data.ApiUrls;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.R;

public class Alerts {

    /**
     * Shows a fixed-title message whose text is the string resource textId; the OK button only
     * dismisses it, and because cancel is disabled a back press does not close it.
     */
    public static void showMessage(Context context, int textId) {

        // create the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.message);
        dialogBuilder.setMessage(textId);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, new OkListener());

        // show the dialog
        dialogBuilder.create().show();
    }

    /**
     * Unlike showMessage, the title is a resource id and the message a ready string; the caller
     * picks the button label, and pressing it only dismisses the dialog.
     */
    private static void showDialog(Context context, int titleId, String message, int buttonTextId) {

        // create the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(buttonTextId, new DismissListener());

        // show the dialog
        dialogBuilder.create().show();
    }

    /**
     * The button starts an Intent built from intentActionName alone and then finishes the context,
     * so context must be an Activity or the cast in LaunchIntentListener fails.
     */
    private static void showActionDialog(Context context, int titleId, String message, int buttonTextId, String intentActionName) {

        // create the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(buttonTextId, new LaunchIntentListener(context, intentActionName));

        // show the dialog
        dialogBuilder.create().show();
    }


    /**
     * Asks the user to rate the app, or finishes the activity at once when an earlier answer has
     * set mustRate to false.
     */
    private static void askToRate(Activity activity) {

        // get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // get data
        int askedTimes = prefs.getInt("askedTimes", 0);
        // mustRate defaults to true, so the dialog shows when nothing has been stored yet.
        boolean mustRate = prefs.getBoolean("mustRate", true);

        // if not rated
        if (mustRate) {

            // create the dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.rateTitle);
            dialogBuilder.setMessage(R.string.rateText);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.rateButton, new RateListener(prefs, activity));
            // The later listener gets the count read here and stores that count plus one, e.g. 3
            // becomes 4.
            dialogBuilder.setNegativeButton(R.string.rateLater, new LaterListener(prefs, askedTimes, activity));

            // The never-ask button appears only after more than 15 postponements: an askedTimes of
            // 16 shows it, 15 does not.
            if (askedTimes > 15) dialogBuilder.setNeutralButton(R.string.rateNo, new NoThanksListener(prefs, activity));

            // show the dialog
            dialogBuilder.create().show();

        } else activity.finish();

    }

    /**
     * Resolves the package name through PackageManager, using the context's own class; when the
     * lookup throws NameNotFoundException the method returns null.
     */
    private static String getAppPackageName(Context context) {

        String packageName = null;
        try {
            ComponentName comp = new ComponentName(context, context.getClass());
            packageName = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageName;
    }

    /**
     * Opens the store page for this package in whatever handles the https URL; any exception, such
     * as no matching activity, is swallowed and nothing is shown.
     */
    public static void openMarketPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://market.android.com/details?id=" + getAppPackageName(context))));
        } catch (Exception e) {
        }
    }

    public static void shareApp(Context context, String subject, String text) {

        // The package name comes from AboutActivity here, not from getAppPackageName above.
        String url = ApiUrls.getStoreUrlPrefix() + AboutActivity.getAppPackageName(context);
        url = url.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share target is removed from the task when the task is reset, e.g. when the app is
        // relaunched from the launcher.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The link follows the caller's text after a blank line.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n\n" + url);
        // The chooser lets the user pick the target app each time and is titled with the share
        // string.
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));

    }


    /**
     * Listens to a ok button being click.
     */
    private static final class OkListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    /**
     * Listens to dismiss/cancel button being clicked.
     */
    private static final class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    /**
     * Listens to clicking on intent button.
     */
    private static final class LaunchIntentListener implements DialogInterface.OnClickListener {

        /**
         * Kept to start the intent and, after a cast, to finish the activity.
         */
        final Context context;
        final String intentActionName;

        LaunchIntentListener(Context context, String intentActionName) {
            this.context = context;
            this.intentActionName = intentActionName;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Dismisses before starting the next screen; finishing the context afterwards removes
            // the dialog's activity from the back stack.
            dialog.dismiss();
            context.startActivity(new Intent(intentActionName));
            ((Activity) context).finish();
        }
    }

    /**
     * Listens to clicking on Rate me button.
     */
    private static final class RateListener implements DialogInterface.OnClickListener {

        final SharedPreferences prefs;
        final Activity activity;

        RateListener(SharedPreferences prefs, Activity activity) {
            this.prefs = prefs;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            // store information about rating
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("mustRate", false);
            // commit writes synchronously, so the flag is stored before the store page opens and
            // the activity finishes.
            prefsEditor.commit();

            // The flag stays false even if no app handled the link, since openMarketPage swallows
            // its failure.
            openMarketPage(activity);

            // dismiss the dialog
            dialog.dismiss();
            activity.finish();

        }
    }

    /**
     * Listens to clicking on Ask later button.
     */
    private static final class LaterListener implements DialogInterface.OnClickListener {

        final SharedPreferences prefs;
        final Activity activity;
        /**
         * Snapshot of the count taken when the dialog was built.
         */
        final int askedTimes;

        LaterListener(SharedPreferences prefs, int askedTimes, Activity activity) {
            this.prefs = prefs;
            this.askedTimes = askedTimes;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            // store information about how often this was asked
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("askedTimes", askedTimes + 1);
            prefsEditor.commit();

            dialog.dismiss();
            activity.finish();

        }
    }

    /**
     * Listens to clicking on Never Ask again button.
     */
    private static final class NoThanksListener implements DialogInterface.OnClickListener {

        final SharedPreferences prefs;
        final Activity activity;

        NoThanksListener(SharedPreferences prefs, Activity activity) {
            this.prefs = prefs;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            // store information about rating
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Uses the same flag as rating, so askToRate finishes the activity without asking
            // again; askedTimes is left unchanged.
            prefsEditor.putBoolean("mustRate", false);
            prefsEditor.commit();

            dialog.dismiss();
            activity.finish();

        }
    }


}
