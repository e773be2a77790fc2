/*
 * Supplies the ViewPager with one StampListView per page. Page 0 is a first tab that loads its own
 * list, and each later page shows the stamps of one Recommend. Replacing or clearing the
 * recommends rebuilds every page.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public final class StampViewPagerAdapter extends PagerAdapter {

    private List<Recommend> recommends;
    private StampEventListener eventListener;

    // Position 0 is the first tab, which has no recommend.
    private final Recommend getRecommendAt(int position) {
        // Page p maps to recommends[p - 1]. For example, page 2 shows recommends[1].
        return (position == 0 || this.recommends == null) ? null : this.recommends.get(position - 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        // There is always one extra page for the first tab. For example, 3 recommends give 4
        // pages, and a null list gives 1 page.
        return (this.recommends == null ? 0 : this.recommends.size()) + 1;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager drop and recreate every page on
        // notifyDataSetChanged, so setRecommends and reset rebuild all page views.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        StampListView listView = new StampListView(context);
        // The listener is copied into each page when the page is created. Changing it later
        // affects only pages created afterwards.
        listView.setEventListener(this.eventListener);
        Recommend recommend = getRecommendAt(position);
        if (recommend == null) {
            listView.setFirstTab(true);
            listView.loadList();
        } else {
            listView.setFirstTab(false);
            listView.setRecommends(recommend.getStamps());
        }
        container.addView(listView);
        return listView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void reset() {
        // Leaves only the first tab, since getCount then returns 1.
        this.recommends = null;
        notifyDataSetChanged();
    }

    public final void setEventListener(StampEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public final void setRecommends(List<Recommend> recommends) {
        this.recommends = recommends;
        notifyDataSetChanged();
    }
}
