/*
 * Moves the chooser's ViewPager to the page before this listener's page; the first page hides this
 * arrow.
 */
package sk.dorvaro.plumber;

import android.view.View;

class PagePrevListener implements View.OnClickListener {
    final int position;
    final AwesomePagerAdapter adapter;

    PagePrevListener(AwesomePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.viewPager.setCurrentItem(position - 1);
    }
}
