/*
 * Closes the wrong-drag dialog and restarts the tutorial board with a fresh countdown before
 * drawing resumes.
 */
package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the wrong-drag dialog: another three seconds.
 */
class InconsistentOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	InconsistentOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		// Minutes are zeroed so the countdown is exactly three seconds, whatever time was left
		// before.
		activity.surfaceView.timeMinutes = 0;
		activity.surfaceView.timeSeconds = 3;
		activity.surfaceView.resumeDrawing();
	}
}
