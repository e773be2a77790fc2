/*
 * Packs many unrelated actions into a single Runnable. The constructor stores a type code and two
 * untyped arguments, and run casts those arguments to whatever its branch expects before calling
 * the matching handler. Types 0 to 16 each have their own branch, and any other value falls to the
 * JavaScript channel branch. Most branches only forward to a static method, while the connection,
 * task-completion and JavaScript channel branches hold their logic inline. Arguments that do not
 * match a branch's casts fail with ClassCastException when run executes, not when the object is
 * built.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.content.Intent;
import android.widget.TabHost;

import androidx.media3.common.e0_2;

import cache.CacheBuilder;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampListView;
import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.AdManager$getAdvertisingId$1;
import com.norbemex.sdk.SuggestManager;
import com.norbemex.sdk.SuggestManager$findIdsAsync$1$1;
import com.norbemex.sdk.manipulator.AnimationManipulator;
import com.norbemex.sdk.manipulator.DataManipulator;
import com.norbemex.sdk.manipulator.KeywordManipulator;
import com.norbemex.sdk.manipulator.StockKeywordsManipulator;
import com.norbemex.sdk.manipulator.SuggestKeywordManipulator;

import connection.Connection;
import connection.ConnectionState;
import connection.ConnectionTask;

import firebase.FirebaseCache;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.plugins.webviewflutter.k0_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class ThemeDispatchRunnable implements Runnable {
    /**
     * Final and read only in run, so repeated runs of one instance always take the same branch.
     */
    public final int type;
    /**
     * What this holds depends on type: a target object or callback in most branches, a String in
     * case 15, and an Intent in case 16.
     */
    public final Object dataHolder;
    public final Object extraData;

    public ThemeDispatchRunnable(int type, Object dataHolder, Object extraData) {
        this.type = type;
        this.dataHolder = dataHolder;
        this.extraData = extraData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cases 0 to 11 pass dataHolder and then extraData to a static method, with different
        // types per case. For example, case 4 takes the manipulator first and its callback second,
        // while case 5 takes the callback first and a result List second.
        switch (this.type) {
            case 0:
                CustomizeThemeFragment.forwardTabHostReady((TabHost) this.dataHolder, (CustomizeThemeFragment) this.extraData);
                return;
            case 1:
                StampListView.applyStampsBridge((StampListView) this.dataHolder, (List) this.extraData);
                return;
            case 2:
                AdManager$getAdvertisingId$1.notifyCallback((AdManager.GetAdvertisingIdCallback) this.dataHolder, (AdManager$getAdvertisingId$1) this.extraData);
                return;
            case 3:
                SuggestManager$findIdsAsync$1$1.notifyComplete((SuggestManager.FindKeywordIdsCallback) this.dataHolder, (List) this.extraData);
                return;
            case 4:
                AnimationManipulator.getMaxIdAndNotify((AnimationManipulator) this.dataHolder, (DataManipulator.GetMaxIdAsyncCallback) this.extraData);
                return;
            case 5:
                AnimationManipulator.deliverPresetResult((AnimationManipulator.FindPresetCallback) this.dataHolder, (List) this.extraData);
                return;
            case 6:
                AnimationManipulator.deliverFindResult((AnimationManipulator.FindCallback) this.dataHolder, (List) this.extraData);
                return;
            case 7:
                KeywordManipulator.notifyFindResult((KeywordManipulator.FindCallback) this.dataHolder, (List) this.extraData);
                return;
            case 8:
                StockKeywordsManipulator.invokeLoadCallback((StockKeywordsManipulator.LoadCallback) this.dataHolder, (Map) this.extraData);
                return;
            case 9:
                StockKeywordsManipulator.runDeleteAsync((StockKeywordsManipulator) this.dataHolder, (DataManipulator.DeleteCallback) this.extraData);
                return;
            case 10:
                SuggestKeywordManipulator.getMaxIdAndNotify((SuggestKeywordManipulator) this.dataHolder, (DataManipulator.GetMaxIdAsyncCallback) this.extraData);
                return;
            case 11:
                SuggestKeywordManipulator.notifyFindResult((SuggestKeywordManipulator.FindCallback) this.dataHolder, (List) this.extraData);
                return;
            case 12:
                ConnectionTask connectionTask = (ConnectionTask) this.dataHolder;
                Connection connection = (Connection) this.extraData;
                // The open action runs before the connection is attached to the task, and the
                // ready action runs only after. Code in readyAction can therefore rely on
                // connectionTask.connection being set.
                connection.openAction.run();
                connectionTask.connection = connection;
                connectionTask.readyAction.run();
                return;
            case 13:
                e0_2 manager = (e0_2) this.dataHolder;
                ConnectionTask finishedTask = (ConnectionTask) this.extraData;
                // Everything this branch does with the manager's sets and map happens under the
                // manager's monitor. No other block synchronized on the same manager can run
                // between the snapshot and the calls to l.
                synchronized (manager) {
                    // The copy of e is taken before finishedTask is added, so the loop below
                    // visits the members as they were before this call.
                    HashSet hashSet = new HashSet((Set) manager.e);
                    ((Set) manager.f).remove(finishedTask);
                    ((Set) manager.e).add(finishedTask);
                    // For example, with no connection nothing is removed from g. With a non-null
                    // key and either a null client or a state that is not retained, the key is
                    // removed. A retained state keeps it.
                    Connection finishedConnection = finishedTask.connection;
                    // Drop the key unless the connection's state says it is retained
                    if (!((finishedConnection != null && finishedConnection.client != null && ((ConnectionState) finishedConnection.client.b).isRetained()) || finishedTask.connection == null || finishedTask.connection.getKey() == null)) {
                        ((Map) manager.g).remove(finishedTask.connection.getKey());
                    }
                    // The finished task goes to l first, then each snapshot task in HashSet
                    // iteration order, which is not defined.
                    manager.l(finishedTask);
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        manager.l((ConnectionTask) it.next());
                    }
                }
                return;
            case 14:
                io.flutter.plugins.firebase.auth.f_2 authPlugin = (io.flutter.plugins.firebase.auth.f_2) this.dataHolder;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.extraData;
                HashMap map = io.flutter.plugins.firebase.auth.f_2.j;
                try {
                    // The static map j is cleared only if b returns normally. If b throws, j keeps
                    // its entries and the exception fails the task instead.
                    authPlugin.b();
                    io.flutter.plugins.firebase.auth.f_2.j.clear();
                    // Completing with null signals success rather than carrying a value. Any
                    // Exception from b or clear becomes the task's failure.
                    taskCompletionSource.setResult(null);
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 15:
                String str = (String) this.dataHolder;
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.extraData;
                HashMap cache = FirebaseCache.cache;
                try {
                    // Any exception from the lookup f(str) fails the task. An
                    // IllegalStateException from b is swallowed, so in that case the task still
                    // succeeds.
                    com.google.firebase.g_2 instance = com.google.firebase.g_2.f(str);
                    try {
                        instance.b();
                    } catch (IllegalStateException ignored) {
                    }
                    taskCompletionSource2.setResult(null);
                    return;
                } catch (Exception e) {
                    taskCompletionSource2.setException(e);
                    return;
                }
            case 16:
                // Forwards both arguments unchanged, and nothing in this branch waits on or counts
                // down the latch.
                FlutterFirebaseMessagingBackgroundService.i.a((Intent) this.dataHolder, (CountDownLatch) this.extraData);
                return;
            default:
                // Reached by any type outside 0 to 16, including negative values.
                k0_2 javaScriptChannel = (k0_2) this.dataHolder;
                String message = (String) this.extraData;
                // A new callback object is built for each run and is not shared between messages.
                CacheBuilder callback = new CacheBuilder(10);
                io.flutter.plugins.webviewflutter.d_2 api = javaScriptChannel.c;
                // A null identifier throws IllegalStateException before anything is sent.
                // Otherwise the message goes to api.a with that identifier and the new callback.
                Long identifier = api.b.f(javaScriptChannel);
                if (identifier == null) {
                    throw new IllegalStateException("Could not find identifier for JavaScriptChannel.");
                }
                api.a(identifier.longValue(), message, callback);
                return;
        }
    }
}
