/*
 * Gathers several single-method factory and policy interfaces into one class. The int mode picks
 * which behaviour each method gives: a module version choice, a provided object, a measurement
 * flag value or a list. The static helpers open ad overlays. openOverlay either fires the click
 * callbacks and passes the launch data to launchOverlayIntent, or starts an ad activity that
 * carries the parcel. Each path in launchOverlayIntent that reaches a launch ends in startIntent,
 * which reports the outcome to the optional listener and callback. transform copies a GIF
 * drawable's raw bytes into a new resource.
 */
package app.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.d0_2;
import com.bumptech.glide.load.resource.bitmap.x_2;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.h_2;
import com.google.android.gms.common.internal.r_2;
import com.google.android.gms.internal.ads.zzbbc;
import com.google.android.gms.internal.ads.zzbbk;
import com.google.android.gms.internal.ads.zzbzt;
import com.google.android.gms.internal.ads.zzdcw;
import com.google.android.gms.internal.measurement.zzna;
import com.google.android.gms.internal.measurement.zznb;
import com.google.android.gms.internal.measurement.zzny;
import com.google.android.gms.internal.measurement.zzox;
import com.google.android.gms.measurement.internal.b0_2;
import com.google.android.gms.measurement.internal.v_2;

import d2.ModuleSelection;

import f5.InstanceSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import n6.AdsRuntime;

import app.ads.client.AdClickListener;
import app.ads.client.AdsGlobals;

import p6.AdLog;
import p6.AdUtils;

import t4.GifFrameDecoder;

import u4.LoadOptions;

public final class OverlayLauncher implements ResourceTransformer, InstanceSource, m5.ObjectFactory, com.google.android.datatransport.runtime.dagger.internal.b_2, r_2, v7.VersionPolicy,b0_2 {

    /**
     * Selects the branch taken by resolveModuleVersion, get and q; the no-argument constructor
     * sets it to 16, which falls through to the default branch in each of them.
     */
    public int mode;

    public OverlayLauncher() {
        this.mode = 16;
    }
    
    public OverlayLauncher(int mode) {
        this.mode = mode;
    }

    /**
     * Normalises the mode: 5 and 6 are kept, and any other value becomes 4.
     */
    public OverlayLauncher(int mode, int i) {
        this.mode = mode;
        switch(mode) {
            case 5:
            this.mode = 5;
            break;
            case 6:
            this.mode = 6;
            break;
            default:
            this.mode = 4;
        }
    }

    /**
     * Each inner list holds a compressed font path, then a preview path for the same font. The
     * first pair is two nulls, so callers indexing this list must handle a null path at index 0.
     */
    public static List getFontPairs() {
        return kb.CollectionUtils.listOf(
            new List[]{
                kb.CollectionUtils.listOf(new String[]{null, null}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/amemuchi-cinderella-compressed.ttf", "fonts/amemuchi-cinderella-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/JKG-M_3-compressed.ttf", "fonts/JKG-M_3-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/Pomeranian-Regular-compressed.ttf", "fonts/Pomeranian-Regular-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/PopRumCute-compressed.ttf", "fonts/PopRumCute-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/HonyaJi-Re-compressed.ttf", "fonts/HonyaJi-Re-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/RiiTN_R-compressed.ttf", "fonts/RiiTN_R-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/TanukiMagic-compressed.ttf", "fonts/TanukiMagic-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/hanazomefont-compressed.ttf", "fonts/hanazomefont-preview.ttf"}), 
                kb.CollectionUtils.listOf(new String[]{"fonts/PixelMplus12-Regular-compressed.ttf", "fonts/PixelMplus12-Regular-preview.ttf"})
            });
    }

    public static final void openOverlay(Context context, AdOverlayInfoParcel adOverlayInfoParcel, boolean shouldCallOnOverlayOpened) {
        // Only when k is 4 and c is null does the overlay skip the ad activity and go straight to
        // an external launch.
        if (adOverlayInfoParcel.k == 4 && adOverlayInfoParcel.c == null) {
          AdClickListener clickListener = adOverlayInfoParcel.b;
          if (clickListener != null)
            clickListener.onAdClicked(); 
          zzdcw adEventHandler = adOverlayInfoParcel.y;
          if (adEventHandler != null)
            adEventHandler.zzr(); 
          Activity activity = adOverlayInfoParcel.d.zzi();
          com.google.android.gms.ads.internal.overlay.b_2 launchData = adOverlayInfoParcel.a_3;
          // When j is set and the ad's host activity is available, the launch uses that activity
          // as the context instead of the one passed in.
          if (launchData != null && launchData.j && activity != null)
            context = activity; 
          // The return value is ignored here; success or failure reaches the caller only through
          // the i listener and the callback passed along.
          AdsRuntime.instance.overlayLauncher.launchOverlayIntent(context, adOverlayInfoParcel.a_3, adOverlayInfoParcel.i, launchData != null ? launchData.i : null);
          return;
        } 
        Intent intent = new Intent();
        intent.setClassName(context, "com.google.android.gms.ads.AdActivity");
        intent.putExtra("com.google.android.gms.ads.internal.overlay.useClientJar", adOverlayInfoParcel.m.zzd);
        intent.putExtra("shouldCallOnOverlayOpened", shouldCallOnOverlayOpened);
        // The parcel is wrapped in a one-entry Bundle, and that bundle is stored under the same
        // key as the parcel itself, so the receiver must read the bundle first.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", adOverlayInfoParcel);
        intent.putExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as an application context; without it the start throws.
        if (!(context instanceof Activity))
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        AdsRuntime.instance.adUtils.launchIntent(context, intent);
    }

    public static final boolean startIntent(Context context, Intent intent, com.google.android.gms.ads.internal.overlay.i_2 overlayListener, h_2 launchCallback, boolean openAsUri) {
        // In URI mode the intent is used only for its data Uri, and the outcome is an int code
        // passed to zzb rather than a boolean.
        if (openAsUri) {
            Uri uri = intent.getData();
            int result;
            try {
              AdsRuntime.instance.adUtils.getClass();
              result = AdUtils.openUri(context, uri);
              // The listener runs only if openUri returns without throwing, whatever code it
              // returns.
              if (overlayListener != null)
                overlayListener.zzg(); 
            } catch (ActivityNotFoundException activityNotFoundException) {
              zzbzt.zzj(activityNotFoundException.getMessage());
              // A missing handler is recorded as code 6, so the callback still gets a result.
              result = 6;
            } 
            if (launchCallback != null)
              launchCallback.zzb(result); 
            // Only code 5 counts as success, so any other code returned by openUri gives false
            // even though the listener already ran.
            return (result == 5);
        } 
        try {
            AdLog.log("Launching an intent: " + intent.toURI());
            AdsRuntime.instance.adUtils.launchIntent(context, intent);
            if (overlayListener != null)
              overlayListener.zzg(); 
            if (launchCallback != null)
              launchCallback.zza(true); 
            return true;
          } catch (ActivityNotFoundException activityNotFoundException) {
            zzbzt.zzj(activityNotFoundException.getMessage());
            if (launchCallback != null)
              launchCallback.zza(false); 
            return false;
          } } public static boolean isMainThread() {
        // Returns true only on the thread whose looper is the main looper; a thread with no looper
        // gets null from myLooper and so returns false.
        if (Looper.myLooper() == Looper.getMainLooper())
            return true; 
        return false;
    }

    public static final boolean launchOverlayIntent(Context context, com.google.android.gms.ads.internal.overlay.b_2 launchData, com.google.android.gms.ads.internal.overlay.i_2 overlayListener, h_2 launchCallback) {
        if (launchData == null) {
          zzbzt.zzj("No intent data for launcher overlay.");
          return false;
        } 
        // Runs before any of the flag reads below.
        zzbbk.zza(context);
        Intent intent = launchData.h;
        // A prebuilt intent takes priority, and all the URL, type, package, component and flag
        // fields are then ignored.
        if (intent != null)
            return startIntent(context, intent, overlayListener, launchCallback, launchData.j); 
        Intent viewIntent = new Intent();
        if (TextUtils.isEmpty(launchData.b)) {
            zzbzt.zzj("Open GMSG did not contain a URL.");
            return false;
        } 
        // setDataAndType is used when a MIME type is given because calling setData and then
        // setType would clear the data again.
        if (!TextUtils.isEmpty(launchData.c)) {
            viewIntent.setDataAndType(Uri.parse(launchData.b), launchData.c);
        } else {
            viewIntent.setData(Uri.parse(launchData.b));
        } 
        viewIntent.setAction("android.intent.action.VIEW");
        if (!TextUtils.isEmpty(launchData.d))
            viewIntent.setPackage(launchData.d); 
        if (!TextUtils.isEmpty(launchData.e)) {
            // The limit of 2 splits only at the first slash: "pkg/a/B" gives package "pkg" and
            // class "a/B". Text with no slash yields one part and aborts the launch.
            String[] componentParts = launchData.e.split("/", 2);
            if (componentParts.length < 2) {
                zzbzt.zzj("Could not parse component name from open GMSG: ".concat(String.valueOf(launchData.e)));
                return false;
            } 
            viewIntent.setClassName(componentParts[0], componentParts[1]);
        } 
        if (!TextUtils.isEmpty(launchData.f)) {
            // An unparsable flag string is logged and leaves flags at 0, so addFlags then adds
            // nothing and the launch still proceeds.
            int flags = 0;
            try {
                flags = Integer.parseInt(launchData.f);
              } catch (NumberFormatException numberFormatException) {
                zzbzt.zzj("Could not parse intent flags.");
              }  
          viewIntent.addFlags(flags);
        }
        zzbbc flag = zzbbk.zzek;
        // The two flags are exclusive: when the first is on, the second is never read and
        // prepareIntent is skipped.
        if (((Boolean) AdsGlobals.instance.flags.zzb(flag)).booleanValue()) {
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.putExtra("android.support.customtabs.extra.user_opt_out", true);
        } else {
            flag = zzbbk.zzej;
            if (((Boolean) AdsGlobals.instance.flags.zzb(flag)).booleanValue()) {
                AdsRuntime.instance.adUtils.prepareIntent(context, viewIntent);
            } 
        } 
        return startIntent(context, viewIntent, overlayListener, launchCallback, launchData.j);
    }

    @Override
    public final ModuleSelection resolveModuleVersion(Context context, String moduleName, v7.ModuleVersions moduleDescriptor) {
        ModuleSelection moduleSelection;
        // Mode 14 prefers the local version outright; every other mode compares the local and
        // remote versions.
        switch (this.mode) {
            case 14:
                moduleSelection = new ModuleSelection(1);
                moduleSelection.localVersion = moduleDescriptor.getLocalVersion(context, moduleName);
                // A non-zero local version selects -1 without querying the remote. If both
                // versions are 0, selection keeps whatever the ModuleSelection constructor set.
                if (moduleSelection.localVersion != 0) {
                    moduleSelection.selection = -1;
                } else {
                    moduleSelection.remoteVersion = moduleDescriptor.getRemoteVersion(context, moduleName, true);
                    if (moduleSelection.remoteVersion != 0) {
                        moduleSelection.selection = 1;
                    }
                }
                
                break;
            default:
                moduleSelection = new ModuleSelection(1);
                moduleSelection.localVersion = moduleDescriptor.getLocalVersion(context, moduleName);
                if (moduleSelection.localVersion != 0) {
                    // The boolean passed to getRemoteVersion is false when a local version exists
                    // and true when none does.
                    moduleSelection.remoteVersion = moduleDescriptor.getRemoteVersion(context, moduleName, false);
                } else {
                    moduleSelection.remoteVersion = moduleDescriptor.getRemoteVersion(context, moduleName, true);
                }

                // For example, local 3 and remote 5 give 1, local 5 and remote 5 give -1, and
                // local 0 and remote 0 give 0. Ties go to -1.
                if (moduleSelection.localVersion != 0 || moduleSelection.remoteVersion != 0) {
                    if (moduleSelection.localVersion < moduleSelection.remoteVersion) {
                        moduleSelection.selection = 1;
                    } else {
                        moduleSelection.selection = -1;
                    }
                } else {
                    moduleSelection.selection = 0;
                }
            
                break;
        }
        return moduleSelection;
    }

    @Override
    public final Object get()
    {
        switch(mode){
            case 7:
            // Each call builds a new single-thread executor, so callers get a separate worker
            // thread every time rather than a shared one.
            return new o4.ExecutorWrapper(Executors.newSingleThreadExecutor(), 2);
            default:
            b6.ProvidedConfig config = b6.ProvidedConfig.DEFAULT;
            // A null DEFAULT is turned into a NullPointerException with a message, so no caller
            // ever receives null from this branch.
            if (config == null) {
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            }
            return config;
        }
    }

    @Override
    public final Object createList() {
        return new ArrayList();
    }

    @Override
    public final Object q()
    {
        switch(mode){
            case 17: {
            // Every branch reads this static list before it returns its value, so its class is
            // initialised first; the local itself is not used.
            List flags = v_2.a;
            return zzna.zza();
            }

            case 18: {
            List flags = v_2.a;
            return zznb.zzc();
            }

            case 19: {
            List flags = v_2.a;
            return zznb.zzb();
            }

            case 20: {
            List flags = v_2.a;
            // The int cast narrows the numeric result so that the boxed return value is an
            // Integer; cases 27 and default do the same.
            return (int) zzna.zzj();
            }

            case 21: {
            List flags = v_2.a;
            return zzna.zzaw();
            }

            case 22: {
            List flags = v_2.a;
            return zzna.zzr();
            }

            case 23: {
            List flags = v_2.a;
            return zzny.zzb();
            }

            case 24: {
            List flags = v_2.a;
            return zzna.zzs();
            }

            case 25: {
            List flags = v_2.a;
            return zzna.zzy();
            }

            case 26: {
            List flags = v_2.a;
            return zzny.zza();
            }

            case 27: {
            List flags = v_2.a;
            return (int) zzna.zzg();
            }

            case 28: {
            List flags = v_2.a;
            return zzox.zzc();
            }

            default: {
            List flags = v_2.a;
            return (int) zzox.zzb();
            }
        }
    }

    @Override
    public final d0_2 transform(d0_2 resource, LoadOptions options) {
        d5.GifImageDrawable gifDrawable = (d5.GifImageDrawable)resource.get();
        // The decoder's raw GIF data is wrapped in a read-only view, so this method never changes
        // the decoder's buffer or its position.
        ByteBuffer buf = ((GifFrameDecoder) gifDrawable.state.frameLoader.decoder).rawData.asReadOnlyBuffer();
        int bufferSize = l5.ByteBufferHelper.BUFFER_SIZE;
        y2.ArraySlice arraySlice = null;
        if (!buf.isReadOnly() && buf.hasArray()) {
            arraySlice = new y2.ArraySlice(buf.array(), buf.arrayOffset(), buf.limit());
        }
        byte [] bytes;
        // The backing array is returned without copying only when the slice starts at offset 0 and
        // its limit equals the array length, meaning it covers the whole array.
        if (arraySlice != null && arraySlice.offset == 0 && arraySlice.limit == ((byte[]) arraySlice.data).length) {
            bytes = buf.array();
        } else {
            // The fallback copies bytes 0 up to the limit into a new array, so the position of the
            // shared buffer is left unchanged.
            ByteBuffer buf2 = buf.asReadOnlyBuffer();
            byte[] dest = new byte[buf2.limit()];
            ((Buffer) buf2).position(0);
            buf2.get(dest);
            bytes = dest;
        }
        return new x_2(bytes);
    }
}
