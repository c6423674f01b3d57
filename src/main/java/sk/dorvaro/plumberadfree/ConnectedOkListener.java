package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the first-joined-colour dialog: from now on colours are joined without a pause
 * and a solved board ends the tutorial.
 */
class ConnectedOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	ConnectedOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		activity.surfaceView.solveEnabled = true;
		activity.surfaceView.exitEnabled = true;
		activity.surfaceView.resumeDrawing();
	}
}
