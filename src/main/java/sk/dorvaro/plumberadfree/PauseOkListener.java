package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the pause dialog after a lost round: five minutes on a fresh board, and a solved
 * board ends the tutorial.
 */
class PauseOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	PauseOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		activity.surfaceView.timeMinutes = 5;
		activity.surfaceView.timeSeconds = 0;
		activity.paused = false;
		activity.surfaceView.resetBoard();
		activity.surfaceView.exitEnabled = true;
		activity.surfaceView.resumeDrawing();
	}
}
