/*
 * Handles clicks on the show-solutions button and on every level tile of the chooser. The button
 * flips the static showSolutions mode and restyles the panel. For a tile, the view id is decoded
 * into difficulty and zero-based level, and levelStats decides what happens: a toast for a locked
 * level, the solution dialog in solution mode, or starting a story game.
 */
package sk.dorvaro.plumber;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

class LevelClickListener implements View.OnClickListener {
    final LevelChooserActivity activity;

    LevelClickListener(LevelChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (R.id.levels_button_show_solutions == v.getId()) {
            // Solutions (show/hide) ...
            if (!LevelChooserActivity.showSolutions) {
                ((Button)activity.findViewById(R.id.levels_button_show_solutions)).setText(R.string.hide_solutions);
                activity.findViewById(R.id.levels).setBackgroundColor(activity.getResources().getColor(R.color.yellow_tranparent));
            } else {
                ((Button)activity.findViewById(R.id.levels_button_show_solutions)).setText(R.string.show_solutions);
                activity.findViewById(R.id.levels).setBackgroundColor(activity.getResources().getColor(R.color.black_tranparent));
            }
            // The flag flips only after the UI update, so the branch above tests the old value.
            LevelChooserActivity.showSolutions = !LevelChooserActivity.showSolutions;
        } else {
            // Reverses the adapter's id scheme: id 2005 gives dif 2 and level 4.
            final int dif = v.getId() / 1000;
            final int level = (v.getId() % 1000) - 1;
            try {
                // Level 0 without a stat is still playable, matching the first tile shown as open.
                if (null == activity.levelStats[dif][level] && level != 0) {
                    // Level was not played yet.
                    Toast.makeText(activity, R.string.empty_level, Toast.LENGTH_SHORT).show();
                } else if (LevelChooserActivity.showSolutions) {
                    // Show solution overlay.
                    if (null == activity.levelStats[dif][level] || activity.levelStats[dif][level].time == 0) {
                        // Solutions need a recorded stat with a nonzero time, so an unplayed first
                        // level is refused here.
                        Toast.makeText(activity, R.string.cannot_show_solution_for_level, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.showSolutionDialog(dif, level);
                    }
                } else {
                    final Intent intent = new Intent(LevelChooserActivity.ACTION);
                    intent.putExtra("type", GameActivity.TYPE_STORY);
                    intent.putExtra("diff", dif);
                    intent.putExtra("level", level);
                    activity.startActivity(intent);
                    // Closing the chooser means a new one reloads stats in onStart when the player
                    // comes back.
                    activity.finish();
                }
            } catch (IndexOutOfBoundsException e) {
                // Ignore ids outside the loaded level stats.
            }
        }
    }
}
