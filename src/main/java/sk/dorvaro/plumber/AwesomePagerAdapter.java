/*
 * Builds the level chooser's pages, one per difficulty, each holding rows of up to four level
 * tiles. instantiateItem inflates a page, labels it, wires its arrows to listeners that move the
 * activity's ViewPager, and creates a tile for every level up to LevelManager.maxLevelIndexes for
 * that page. Each tile's look comes from the activity's levelStats, and its view id encodes page
 * and level so LevelClickListener can decode which tile was clicked. Pages are added to and
 * removed from the ViewPager directly, and no adapter state is saved.
 */
package sk.dorvaro.plumber;

import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.dorvaro.plumber.helper.level.LevelManager;
import sk.dorvaro.plumber.helper.level.LevelStat;

class AwesomePagerAdapter extends PagerAdapter {
    /**
     * Read by the arrow listeners to reach viewPager, and here for assets, the shared click
     * listener and levelStats.
     */
    final LevelChooserActivity activity;

    /**
     * Resource ids of the labels.
     */
    private int[] labelResIds = new int[] {
            R.string.title_easy,
            R.string.title_medium,
            R.string.title_hard,
            R.string.title_insane,
            R.string.title_extreme,
            R.string.title_pro
    };

    /**
     * Device layout inflater obtained during construction.
     */
    private LayoutInflater inflater;

    /**
     * The star resource ids.
     */
    private int[] starResIds = new int[] {
            R.drawable.stars_0,
            R.drawable.stars_1,
            R.drawable.stars_2,
            R.drawable.stars_3
    };

    AwesomePagerAdapter(LevelChooserActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // labelResIds and LevelManager.maxLevelIndexes are indexed by page position, so both need
        // at least this many entries.
        return LevelChooserActivity.pageCount;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        // Create a new level page.
        final Typeface loaded = Typeface.createFromAsset(activity.getAssets(), "loaded.ttf");
        // Inflated without a parent; the page is attached to the pager only at the end of this
        // method.
        final View pageLayout = inflater.inflate(R.layout.level_page, null);
        ((TextView)pageLayout.findViewById(R.id.level_page_label)).setText(labelResIds[position]);
        ((TextView)pageLayout.findViewById(R.id.level_page_label)).setTypeface(loaded);
        // Next page listener for the arrow on the right side.
        pageLayout.findViewById(R.id.level_page_arrow_right).setOnClickListener(new PageNextListener(this, position));
        // Previous page listener for the arrow on the left side.
        pageLayout.findViewById(R.id.level_page_arrow_left).setOnClickListener(new PagePrevListener(this, position));
        // Set visibility of the arrows on the first and last page.
        if (0 == position) {
            // INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift on
            // the first page.
            pageLayout.findViewById(R.id.level_page_arrow_left).setVisibility(View.INVISIBLE);
        } else {
            pageLayout.findViewById(R.id.level_page_arrow_left).setVisibility(View.VISIBLE);
        }
        // The last page is pageCount - 1; hiding its right arrow keeps PageNextListener from
        // asking for a page past the end.
        if (LevelChooserActivity.pageCount - 1 == position) {
            pageLayout.findViewById(R.id.level_page_arrow_right).setVisibility(View.INVISIBLE);
        } else {
            pageLayout.findViewById(R.id.level_page_arrow_right).setVisibility(View.VISIBLE);
        }
        /**
         * @see LevelManager.maxLevelIndexes
         * @see LevelStat
         */
        // Create rows of 4 levels and set the properties.
        int count = 1;
        // count is the 1-based level number, and maxLevelIndexes holds the last zero-based index.
        // For example, a max index of 9 gives 10 levels in rows of 4, 4 and 2. The i < 100 bound
        // caps a page at 100 rows (400 tiles).
        for (int i = 0; i < 100 && count <= LevelManager.maxLevelIndexes[position] + 1; i++) {
            final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.level_row, null);
            for (int j = 0; j < 4; j++) {
                // Stops the last row early when the levels run out, so rows can hold fewer than
                // four tiles.
                if (count > LevelManager.maxLevelIndexes[position] + 1) {
                    break;
                }
                final View level = inflater.inflate(R.layout.level, null);
                // All tiles share one listener, which tells them apart only by the id set below.
                level.setOnClickListener(activity.levelClickListener);
                ((TextView) level.findViewById(R.id.level_label)).setText(position + 1 + "-" + count);
                ((TextView) level.findViewById(R.id.level_label)).setTypeface(loaded);
                // If levelStats for this page is shorter than the level count, the array index
                // error is logged and the tile keeps its layout's default visibility. It is still
                // added with its id.
                try {
                    // A stored stat marks a played level. For example, a time of 75 seconds is
                    // shown as "01:15" with its star image.
                    if (null != activity.levelStats[position][count - 1]) {
                        LevelStat stat = activity.levelStats[position][count - 1];
                        // Show star rating and completion time.
                        level.findViewById(R.id.level_skip).setVisibility(View.INVISIBLE);
                        level.findViewById(R.id.level_time).setVisibility(View.VISIBLE);
                        level.findViewById(R.id.level_stars).setVisibility(View.VISIBLE);
                        ((TextView) level.findViewById(R.id.level_time)).setText(LevelChooserActivity.formatTime(stat.time));
                        ((TextView) level.findViewById(R.id.level_time)).setTypeface(loaded);
                        ((ImageView) level.findViewById(R.id.level_stars)).setImageResource(LevelChooserActivity.getStarDrawable(stat.stars));
                    } else if (1 == count) {
                        // First level is always open.
                        level.findViewById(R.id.level_skip).setVisibility(View.INVISIBLE);
                        // The first level has no stat yet but is open, so it shows a zero time and
                        // zero stars instead of the skip button.
                        level.findViewById(R.id.level_time).setVisibility(View.VISIBLE);
                        level.findViewById(R.id.level_stars).setVisibility(View.VISIBLE);
                        ((TextView) level.findViewById(R.id.level_time)).setText("00:00");
                        ((TextView) level.findViewById(R.id.level_time)).setTypeface(loaded);
                        ((ImageView) level.findViewById(R.id.level_stars)).setImageResource(R.drawable.stars_0);
                    } else {
                        // Show skip button for the locked levels.
                        level.findViewById(R.id.level_skip).setVisibility(View.VISIBLE);
                        // GONE removes time and stars from the layout, leaving only the skip
                        // button.
                        level.findViewById(R.id.level_time).setVisibility(View.GONE);
                        level.findViewById(R.id.level_stars).setVisibility(View.GONE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e("plumber", "IndexOutOfBoundsException: position: " + position + ", count: " + count);
                }
                // For example, page 2, level 5 gets id 2005. LevelClickListener decodes this as
                // 2005 / 1000 = 2 and 2005 % 1000 - 1 = 4, its zero-based index. This holds
                // because count stays under 1000.
                level.setId(position * 1000 + count);
                row.addView(level);
                count++;
            }
            ((LinearLayout)pageLayout.findViewById(R.id.levels)).addView(row);
        }

        ((ViewPager) collection).addView(pageLayout, 0);

        // isViewFromObject compares this same object by identity.
        return pageLayout;
    }

    /**
     * Removes the exact view returned by instantiateItem for this position.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is kept; the activity restores the page itself through its static
        // savedPage.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }


}
