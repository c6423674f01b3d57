package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the re-tapped-colour dialog: three seconds to join it again, and wrong drags are
 * pointed out from now on.
 */
class DisconnectedOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	DisconnectedOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		activity.surfaceView.hintsEnabled = true;
		activity.surfaceView.timeMinutes = 0;
		activity.surfaceView.timeSeconds = 3;
		activity.surfaceView.resumeDrawing();
	}
}
