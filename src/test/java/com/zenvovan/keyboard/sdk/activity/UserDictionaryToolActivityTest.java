/*
 * Exercises UserDictionaryToolActivity across three separate launches, showing that dictionary
 * entries outlive the activity, and covers adding, an ignored empty add, editing, deleting and Up
 * navigation. Dialogs are driven through the latest dialog ShadowDialog recorded. Because the list
 * fills asynchronously, every step polls with waitForEntries instead of idling once.
 */
package com.zenvovan.keyboard.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenvovan.keyboard.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user dictionary tool as MainActivity's "openUserDictActivity" opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryToolActivityTest {

    @Test
    public void wordsAreKeptAcrossReopeningAndEditedAndDeleted() throws Exception {
        // The tool starts with an empty list.
        ActivityController<UserDictionaryToolActivity> tool = open(0);
        tool.get().findViewById(R.id.user_dictionary_tool_add_button).performClick();
        confirm("ぽいきー", "Poikey", DialogInterface.BUTTON_POSITIVE);
        // no word: nothing is added
        tool.get().findViewById(R.id.user_dictionary_tool_add_button).performClick();
        // A reading with an empty word is refused, so three adds leave two entries.
        confirm("から", "", DialogInterface.BUTTON_POSITIVE);
        tool.get().findViewById(R.id.user_dictionary_tool_add_button).performClick();
        confirm("ねこ", "猫", DialogInterface.BUTTON_POSITIVE);
        waitForEntries(tool, 2);
        // A full teardown makes the next open read stored entries rather than in-memory state.
        tool.pause().stop().destroy();

        tool = open(2);
        // Entries render as reading, an arrow (U+2192) and word, in the order they were added.
        assertEquals(List.of("ぽいきー \u2192 Poikey", "ねこ \u2192 猫"), entries(tool));
        // Clicking position 0 opens the edit dialog for the first entry; confirm overwrites both
        // fields.
        list(tool).performItemClick(null, 0, 0);
        confirm("ぽいきー", "ポイキー", DialogInterface.BUTTON_POSITIVE);
        waitForEntries(tool, 2);
        assertEquals("ぽいきー \u2192 ポイキー", entries(tool).get(0));
        list(tool).performItemClick(null, 1, 1);
        // A null reading skips the field edits; the neutral button deletes the clicked entry.
        confirm(null, null, DialogInterface.BUTTON_NEUTRAL); // delete
        waitForEntries(tool, 1);
        tool.pause().stop().destroy();

        tool = open(1);
        assertEquals(List.of("ぽいきー \u2192 ポイキー"), entries(tool));

        // Up finishes the tool
        shadowOf(tool.get()).clickMenuItem(android.R.id.home);
        assertTrue(tool.get().isFinishing());
    }

    private static ActivityController<UserDictionaryToolActivity> open(int expectedEntries)
            throws InterruptedException {
        ActivityController<UserDictionaryToolActivity> tool =
                Robolectric.buildActivity(UserDictionaryToolActivity.class).setup();
        waitForEntries(tool, expectedEntries);
        return tool;
    }

    private static void confirm(String reading, String word, int button) {
        // The dialog opened by the preceding click is expected to be the latest one and an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (reading != null) {
            ((EditText) dialog.findViewById(R.id.user_dictionary_tool_reading)).setText(reading);
            ((EditText) dialog.findViewById(R.id.user_dictionary_tool_word)).setText(word);
        }
        dialog.getButton(button).performClick();
        // Idling runs the work the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(ActivityController<UserDictionaryToolActivity> tool) {
        return tool.get().findViewById(R.id.user_dictionary_tool_entry_list);
    }

    private static List<String> entries(ActivityController<UserDictionaryToolActivity> tool) {
        List<String> entries = new ArrayList<>();
        // The adapter holds display strings, which is why getItem is cast to String.
        for (int i = 0; i < list(tool).getAdapter().getCount(); i++) {
            entries.add((String) list(tool).getAdapter().getItem(i));
        }
        return entries;
    }

    /** Waits for the engine's answer to reach the list. */
    private static void waitForEntries(ActivityController<UserDictionaryToolActivity> tool, int count)
            throws InterruptedException {
        // Polls for up to 10 s. Each pass sleeps 5 ms so background work can progress, then idles
        // the main looper so posted updates reach the adapter. The count must match exactly: more
        // entries than expected also loops until the deadline, and the failure message lists the
        // current entries.
        long deadline = System.currentTimeMillis() + 10000;
        while (list(tool).getAdapter().getCount() != count) {
            assertTrue("entries: " + entries(tool), System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
