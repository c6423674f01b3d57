/*
 * Handles the OK button of the lost-life dialog: it closes that dialog, clears the activity's
 * finished and paused flags, and resets the board in a halted state. It then builds and shows a
 * non-cancelable pause dialog whose OK button gets a PauseOkListener. It writes TutorialActivity's
 * package-private fields directly, so it has to stay in the same package.
 */
package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.R;

class LostLifeOkListener implements View.OnClickListener {
	final TutorialActivity activity;
    final Dialog dialog;

    LostLifeOkListener(final TutorialActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(final View view) {
    	dialog.dismiss();
        // Clearing both flags re-enables tick's countdown: the per-second step needs finished and
        // paused false, and the 0:00 check needs paused false.
        activity.finished = false;
        activity.paused = false;
        // halted is set before resetBoard, so the restarted round begins already halted.
        activity.surfaceView.halted = true;
        activity.surfaceView.resetBoard();

        // ----- PAUSE DIALOG -----
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
        Dialog paused = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        paused.setContentView(layout);

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "loaded.ttf");
        ((Button) layout.findViewById(R.id.b_ok)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_title)).setTypeface(tf);
        ((TextView) layout.findViewById(R.id.t_message)).setTypeface(tf);

        ((TextView) layout.findViewById(R.id.t_title)).setText(R.string.congratulations);
        ((TextView) layout.findViewById(R.id.t_message)).setText(R.string.pause_text);

        // The new listener is handed the new pause dialog, not the one dismissed above.
        layout.findViewById(R.id.b_ok).setOnClickListener(new PauseOkListener(activity, paused));
        // With cancel disabled, the back key cannot close the dialog, so the OK button is its
        // exit.
        paused.setCancelable(false);
        AboutActivity.displayDialog(paused, activity);
    }
}
