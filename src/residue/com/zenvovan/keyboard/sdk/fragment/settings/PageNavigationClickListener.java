/*
 * On click, calls FirstSettingsFragment's previous or next handler with the stored pager and the
 * clicked view.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PageNavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final ViewPager pager;

    public PageNavigationClickListener(final ViewPager pager, final int kind) {
        this.kind = kind;
        this.pager = pager;
    }

    @Override
    public final void onClick(final View v) {
        // Kind 0 means previous; any other kind, not just 1, means next.
        if (kind == 0) {
            FirstSettingsFragment.onPreviousClicked(pager, v);
            return;
        } else {
            FirstSettingsFragment.onNextClicked(pager, v);
            return;
        }
    }
}
