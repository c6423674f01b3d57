/*
 * Closes the solution dialog built by LevelChooserActivity.showSolutionDialog when its dismiss
 * button is clicked.
 */
package sk.dorvaro.plumber;

import android.app.Dialog;
import android.view.View;

class LevelDismissListener implements View.OnClickListener {
    final LevelChooserActivity activity;
    final Dialog dialog;

    LevelDismissListener(LevelChooserActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
