package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the welcome dialog: the clock starts and the board is drawn.
 */
class StartTutorialListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	StartTutorialListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		activity.surfaceView.started = true;
		activity.surfaceView.resumeDrawing();
	}
}
