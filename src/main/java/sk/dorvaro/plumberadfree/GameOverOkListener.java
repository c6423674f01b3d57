package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the game-over dialog: the tutorial ends.
 */
class GameOverOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	GameOverOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		dialog.dismiss();
		activity.finish();
	}
}
