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

/**
 * Pager over three keyboard layout previews; whichever page is primary gets a highlighted
 * background.
 */
public final class InputStyleAdapter extends PagerAdapter {
    private final Context context;
    private View primaryView;

    public InputStyleAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Must match positions 0 to 2 handled in instantiateItem; any other position gets an empty
        // view.
        return 3;
    }

    /**
     * Identity check, so instantiateItem must return the exact view it added to the container.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Keyboard.KeyboardSpecification keyboardSpecification;
        int titleResId;
        ViewGroup container = viewGroup;
        if (i == 0) {
            keyboardSpecification = Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA;
            titleResId = R.string.pref_keyboard_layout_title_12keys;
        } else if (i == 1) {
            keyboardSpecification = Keyboard.KeyboardSpecification.QWERTY_KANA;
            titleResId = R.string.pref_keyboard_layout_title_qwerty;
        } else if (i != 2) {
            // Out-of-range positions get a bare view that is never added to the container.
            return new View(this.context);
        } else {
            keyboardSpecification = Keyboard.KeyboardSpecification.GODAN_KANA;
            titleResId = R.string.pref_keyboard_layout_title_godan;
        }
        View itemView = View.inflate(this.context, R.layout.fragment_tutorial_page_04_keyboard_layout_item, (ViewGroup) null);
        int layoutTitleResId = titleResId;
        ((AppCompatImageView) itemView.findViewById(R.id.preview_image_view)).setImageDrawable(new KeyboardPreviewDrawable(this.context.getResources(), keyboardSpecification, -16777216, -7829368, null, 0, 0, 255, 100));
        AppCompatTextView appCompatTextView = (AppCompatTextView) itemView.findViewById(R.id.name_text_view);
        // Opaque black label behind white text.
        appCompatTextView.setBackgroundColor(-16777216);
        appCompatTextView.setTextColor(-1);
        appCompatTextView.setText(layoutTitleResId);
        // The view is filled before it is attached, and the same view is returned as the page key.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Runs on every settle; the previous primary view is reset to white before the new one is
     * tinted, so only one page is highlighted at a time.
     */
    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        View view = this.primaryView;
        if (view != null) {
            view.setBackgroundColor(-1);
        }
        View view2 = (View) obj;
        view2.setBackgroundColor(Color.parseColor("#6AD4ED"));
        this.primaryView = view2;
    }
}
