/*
 * Supplies a ViewPager with two pages, a 12-key flick kana preview and a QWERTY kana preview, each
 * with its title. instantiateItem inflates each page view and adds it to the container, the view
 * serves as its own page key, and destroyItem removes it again. setPrimaryItem paints the current
 * page light blue and returns the previous one to white, keeping track of it in selectedView.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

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
     * The last page painted as selected, which is null until setPrimaryItem first runs.
     */
    private View selectedView;

    public InputStyleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two cases in instantiateItem, so a third page would get a
        // blank view.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int titleRes;
        Keyboard.KeyboardSpecification keyboardSpecification;
        switch (position) {
          case 0:
              keyboardSpecification = Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA;
              titleRes = R.string.pref_keyboard_layout_title_12keys;
              break;
          case 1:
              keyboardSpecification = Keyboard.KeyboardSpecification.QWERTY_KANA;
              titleRes = R.string.pref_keyboard_layout_title_qwerty;
              break;
          default:
              // Positions other than 0 and 1 get an empty View that is never added to the
              // container.
              return new View(this.context);
        }
        // Inflated without a parent, so layout params come from addView. The preview has black
        // text on gray lines, and the name is white on black.
        View itemView = View.inflate(this.context, R.layout.fragment_tutorial_page_04_keyboard_layout_item, null);
        ((AppCompatImageView) itemView.findViewById(R.id.preview_image_view)).setImageDrawable(new KeyboardPreviewDrawable(this.context != null ? this.context.getResources() : null, keyboardSpecification, Color.BLACK, Color.GRAY, null, 0, 0, 0xFF, 100));
        ((AppCompatTextView) itemView.findViewById(R.id.name_text_view)).setBackgroundColor(Color.BLACK);
        ((AppCompatTextView) itemView.findViewById(R.id.name_text_view)).setTextColor(Color.WHITE);
        ((AppCompatTextView) itemView.findViewById(R.id.name_text_view)).setText(titleRes);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // This identity check works because instantiateItem returns the inflated view itself as
        // the page key.
        return view == obj;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        super.setPrimaryItem(container, position, obj);

        // The pager can call this again for the same page, and clearing the old page before
        // painting the new one keeps the current page blue in either case.
        View view = this.selectedView;
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
        }
        View primaryView = (View) obj;
        primaryView.setBackgroundColor(Color.parseColor("#6AD4ED"));

        this.selectedView = primaryView;
    }
}
