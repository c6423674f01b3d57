/*
 * Closes the completed dialog and finishes the tutorial activity.
 */
package sk.dorvaro.plumberadfree;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler of the completed dialog: the tutorial ends.
 */
class LevelCompletedOkListener implements View.OnClickListener {
	final TutorialActivity activity;
	final Dialog dialog;

	LevelCompletedOkListener(final TutorialActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		// Dismissing before finish() keeps the dialog from outliving the window it belongs to.
		dialog.dismiss();
		activity.finish();
	}
}
