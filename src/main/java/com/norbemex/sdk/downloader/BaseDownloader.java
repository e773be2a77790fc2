/*
 * Base of the downloaders, holding what every subclass needs: context and data manager from the
 * constructor, the app's version name resolved once, the key and IV from setKeys, and the
 * callback. A subclass reports the end of its work through onSuccess and onFailed, which forward
 * to that callback.
 */
package com.norbemex.sdk.downloader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norbemex.sdk.DataManager;

/**
 * Common state of the downloaders: the app version sent with each request, the key and IV of the
 * ad server, and the callback told when a download ends.
 */
public abstract class BaseDownloader {
    public interface CompleteCallback {
        void onSuccess();

        void onFailed();
    }

    protected final Context context;
    protected final DataManager dataManager;
    protected final String versionName;
    protected String key;
    protected String iv;
    protected CompleteCallback callback;

    public BaseDownloader(Context context, DataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
        String v = "Unknown version";
        try {
            // Only a missing package is caught, and the version name stays fixed for the
            // downloader's lifetime.
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps "Unknown version"
        }
        this.versionName = v;
    }

    public void setKeys(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public void setCallback(CompleteCallback callback) {
        this.callback = callback;
    }

    protected void onSuccess() {
        // With no callback set, the end of a download is reported to no one.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void onFailed() {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
