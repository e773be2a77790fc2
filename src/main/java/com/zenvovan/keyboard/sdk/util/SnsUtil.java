package com.zenvovan.keyboard.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.appcompat.widget.a3_2;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvovan.keyboard.sdk.KeyboardApplication;
import com.zenvovan.keyboard.sdk.KeyboardSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import kotlinx.coroutines.d0_2;

public final class SnsUtil {
    public static final SnsUtil INSTANCE = new SnsUtil();

    private SnsUtil() {
    }


    private final String getShareAppUrl(Activity activity){
        return "https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName();
    }

    /**
     * Builds a chooser sharing text plus one JPEG from the external cache dir. The file's
     * existence is never checked.
     */
    public final Intent setupShareIntent(Activity activity, String title, String subject, String text, String fileName) {
        KeyboardSDK keyboardSDK = KeyboardSDK.Companion.sharedInstance(activity.getApplicationContext());
        if (keyboardSDK != null) keyboardSDK.actionLog("open_share_chooser");
        // getExternalCacheDir can return null when storage is unavailable; the File is then just
        // the bare name.
        File file = new File(activity.getApplicationContext().getExternalCacheDir(), fileName);
        // The authority must match the manifest's provider declaration, and the file must lie
        // under its configured paths, or this throws.
        Uri fileUri = FileProvider.getUriForFile
                (activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
        a3_2 builder = new a3_2(activity, 1);
        builder.c = title;

        ((Intent) builder.b).putExtra(Intent.EXTRA_SUBJECT, subject);
        ((Intent) builder.b).putExtra(Intent.EXTRA_TEXT, (CharSequence) text);

        builder.g = null;
        if (fileUri != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(fileUri);
            builder.g = uris;
        }

        ((Intent) builder.b).setType("image/jpeg");

        // Any EMAIL, CC and BCC lists are copied into the intent as extras and then cleared, so
        // each is added once.
        ArrayList<String> arrayList = (ArrayList<String>) builder.d;
        if (arrayList != null) {
            builder.h(Intent.EXTRA_EMAIL, arrayList);
            builder.d = null;
        }
        arrayList = (ArrayList<String>) builder.e;
        if (arrayList != null) {
            builder.h(Intent.EXTRA_CC, arrayList);
            builder.e = null;
        }
        arrayList = (ArrayList<String>) builder.f;
        if (arrayList != null) {
            builder.h(Intent.EXTRA_BCC, arrayList);
            builder.f = null;
        }
        
        // At most one URI is ever added here, so SEND is used whenever a file URI exists and
        // SEND_MULTIPLE is never reached.
        boolean needsSendMultiple = builder.g != null && ((ArrayList<Uri>) builder.g).size() > 1;
        if (!needsSendMultiple) {
            ((Intent) builder.b).setAction("android.intent.action.SEND");
            // With no stream, a stale stream extra, clip data and read grant are cleared; -2 is
            // ~1, which masks off FLAG_GRANT_READ_URI_PERMISSION.
            if (builder.g != null && !((ArrayList<Uri>) builder.g).isEmpty()) {
                ((Intent) builder.b).putExtra(Intent.EXTRA_STREAM, (Parcelable) ((ArrayList<Parcelable>) builder.g).get(0));

                d0_2.z(((Intent) builder.b), (ArrayList<Uri>) builder.g);

            } else {
                ((Intent) builder.b).removeExtra(Intent.EXTRA_STREAM);

                ((Intent) builder.b).setClipData(null);
                ((Intent) builder.b).setFlags(((Intent) builder.b).getFlags()
                        & -2);
            }
        } else {
            ((Intent) builder.b).setAction(Intent.ACTION_SEND_MULTIPLE);
            ((Intent) builder.b).putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Parcelable>) builder.g);
            d0_2.z(((Intent) builder.b), (ArrayList<Uri>) builder.g);
        }

        // The read grant is also set on the chooser so the chosen target can open the content URI.
        return Intent.createChooser((Intent) builder.b, (CharSequence) builder.c).addFlags
                (Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * With no attached activity, RESULT_CANCELED goes straight to the fragment so callers still
     * get a result.
     */
    public final void share(Fragment fragment, String dialogTitle, String subject, String text, String fileName, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        KeyboardSDK keyboardSDK = KeyboardSDK.Companion.sharedInstance(activity.getApplicationContext());

        // For isPoiKey builds, a non-empty SDK share string replaces both the text and the app
        // URL; otherwise the URL is appended after a space.
        Intent intent = setupShareIntent(activity, dialogTitle, subject,
                (KeyboardApplication.Companion.isPoiKey() &&
                        keyboardSDK != null && !Objects.equals(keyboardSDK.getShareString(), "")) ?
                        keyboardSDK.getShareString() : text + " " + getShareAppUrl(activity), fileName);

        // When no app can handle the chooser, nothing starts and no result is delivered.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Unlike the fragment overload, this always appends the app URL and ignores the SDK share
     * string.
     */
    public final void share(Activity activity, String dialogTitle, String subject, String text, String fileName, int requestCode) {
        Intent intent = this.setupShareIntent(activity,dialogTitle, subject, text + " "+
                getShareAppUrl(activity), fileName);

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
