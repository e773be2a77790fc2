/*
 * Supplies a three-page pager in which each page shows a keyboard layout preview drawn in black
 * and gray above a white-on-black title. instantiateItem builds and attaches the page view and
 * returns that same view as the page key, which isViewFromObject and destroyItem rely on.
 * setPrimaryItem remembers the last highlighted page, so the selected page gets a cyan background
 * and the previously selected one goes back to white.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;

public final class InputStyleAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Page view last passed to setPrimaryItem; null until the pager first reports a primary page.
     */
    private View primaryView;

    public InputStyleAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Fixed at three to match positions 0 to 2, the ones instantiateItem builds a preview for.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Keyboard.KeyboardSpecification keyboardSpecification;
        int titleResId;
        // Position picks both the layout spec and its title; for example, position 1 gives the
        // QWERTY kana preview titled by the qwerty string.
        if (position == 0) {
            keyboardSpecification = Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA;
            titleResId = R.string.pref_keyboard_layout_title_12keys;
        } else if (position == 1) {
            keyboardSpecification = Keyboard.KeyboardSpecification.QWERTY_KANA;
            titleResId = R.string.pref_keyboard_layout_title_qwerty;
        } else if (position != 2) {
            return new View(this.context);
        } else {
            keyboardSpecification = Keyboard.KeyboardSpecification.GODAN_KANA;
            titleResId = R.string.pref_keyboard_layout_title_godan;
        }
        View itemView = View.inflate(this.context, R.layout.fragment_tutorial_page_04_keyboard_layout_item, null);
        ((AppCompatImageView) itemView.findViewById(R.id.preview_image_view)).setImageDrawable(new KeyboardPreviewDrawable(this.context.getResources(), keyboardSpecification, Color.BLACK, Color.GRAY, null, 0, 0, 255, 100));
        AppCompatTextView nameTextView = (AppCompatTextView) itemView.findViewById(R.id.name_text_view);
        nameTextView.setBackgroundColor(Color.BLACK);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setText(titleResId);
        // The view is added to the container here and removed in destroyItem, so the adapter
        // handles both attaching and detaching.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        super.setPrimaryItem(container, position, obj);
        // Resetting the old page before highlighting the new one keeps at most one page
        // highlighted.
        View view = this.primaryView;
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
        }
        View newPrimaryView = (View) obj;
        newPrimaryView.setBackgroundColor(Color.parseColor("#6AD4ED"));
        this.primaryView = newPrimaryView;
    }
}
