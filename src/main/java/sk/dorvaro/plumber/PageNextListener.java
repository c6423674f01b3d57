/*
 * Moves the chooser's ViewPager to the page after this listener's page; the last page hides this
 * arrow.
 */
package sk.dorvaro.plumber;

import android.view.View;

class PageNextListener implements View.OnClickListener {
    final int position;
    final AwesomePagerAdapter adapter;

    PageNextListener(AwesomePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.viewPager.setCurrentItem(position + 1);
    }
}
