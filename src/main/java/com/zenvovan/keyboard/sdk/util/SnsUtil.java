/*
 * Shares a named file from the app's external cache, together with a subject and text, through the
 * system chooser. setupShareIntent logs a chooser action, exposes the file through the
 * FileProvider authority "<package>.provider", and wraps the send intent in a chooser. Both share
 * overloads build their text, call setupShareIntent, and start the chooser for a result only when
 * some activity can handle it.
 */
package com.zenvovan.keyboard.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvovan.keyboard.sdk.KeyboardApplication;
import com.zenvovan.keyboard.sdk.KeyboardSDK;

import java.io.File;
import java.util.Objects;

public final class SnsUtil {
    public static final SnsUtil INSTANCE = new SnsUtil();

    private SnsUtil() {
    }


    private final String getShareAppUrl(Activity activity){
        // For example, package "com.example" gives ".../details?id=com.example".
        return "https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName();
    }

    public final Intent setupShareIntent(Activity activity, String title, String subject, String text, String fileName) {
        KeyboardSDK keyboardSDK = KeyboardSDK.Companion.sharedInstance(activity.getApplicationContext());
        if (keyboardSDK != null) keyboardSDK.actionLog("open_share_chooser");
        // The file is resolved by name only; its existence is not checked.
        File file = new File(activity.getApplicationContext().getExternalCacheDir(), fileName);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        Uri fileUri = FileProvider.getUriForFile
                (activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
        ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(activity);
        builder.setChooserTitle(title);

        builder.setSubject(subject);
        builder.setText(text);

        if (fileUri != null) {
            builder.setStream(fileUri);
        }

        // The MIME type is always JPEG, whatever the file name.
        builder.setType("image/jpeg");

        // getIntent picks SEND for at most one stream, adds the stream as clip data with a read
        // grant, and clears both when there is no stream.
        Intent intent = builder.getIntent();

        // The chooser also carries the read grant so the chosen target can open the stream.
        return Intent.createChooser(intent, title).addFlags
                (Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public final void share(Fragment fragment, String dialogTitle, String subject, String text, String fileName, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        // Without a host activity, the fragment still gets a cancelled result through its own
        // onActivityResult, so callers have one path for results.
        if (activity == null) {
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        KeyboardSDK keyboardSDK = KeyboardSDK.Companion.sharedInstance(activity.getApplicationContext());

        // If isPoiKey holds, the SDK exists and its share string is non-empty, that string is sent
        // alone. Otherwise the caller's text, a space and the store link are sent.
        Intent intent = setupShareIntent(activity, dialogTitle, subject,
                (KeyboardApplication.Companion.isPoiKey() &&
                        keyboardSDK != null && !Objects.equals(keyboardSDK.getShareString(), "")) ?
                        keyboardSDK.getShareString() : text + " " + getShareAppUrl(activity), fileName);

        // When nothing resolves the intent, nothing starts and no result is delivered.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public final void share(Activity activity, String dialogTitle, String subject, String text, String fileName, int requestCode) {
        // Unlike the fragment overload, this one always appends the store link.
        Intent intent = this.setupShareIntent(activity,dialogTitle, subject, text + " "+
                getShareAppUrl(activity), fileName);

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
