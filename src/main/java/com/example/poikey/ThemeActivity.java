/*
 * Builds a single-choice list of the keyboard's stored themes in code, with no layout file:
 * user-image themes first, preset-image themes after. The themes list and the names list share one
 * order, so a row's position indexes the theme it shows. A tap hands that theme to the SDK,
 * returns RESULT_OK and closes the screen.
 */
package com.example.poikey;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's theme picker, opened by the Dart side's startThemeActiviy: one row per stored
 * theme (the user's own, then those from presets), by name or else id, with the current one
 * checked. Picking a row makes that theme the keyboard's and closes the screen.
 */
public final class ThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final KeyboardSDK keyboardSdk = KeyboardSDK.Companion.sharedInstance(this);
        final List<CustomTheme> themes = new ArrayList<>();
        // Without an SDK instance the list stays empty, so no row exists to be tapped.
        if (keyboardSdk != null) {
            themes.addAll(keyboardSdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE));
            themes.addAll(keyboardSdk.getCustomThemeList(CustomTheme.Type.PRESET_IMAGE));
        }
        List<String> names = new ArrayList<>();
        for (CustomTheme theme : themes) {
            names.add(theme.getName() != null ? theme.getName() : theme.getId());
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Single choice mode keeps at most one row checked; if several themes report selected, the
        // last of them stays checked.
        for (int i = 0; i < themes.size(); i++) {
            list.setItemChecked(i, themes.get(i).isSelected());
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            keyboardSdk.setCurrentCustomTheme(themes.get(position));
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
