/*
 * Adapts one wrapped target object to many callback, loader, reader and listener interfaces, with
 * the type code set at construction recording which role an instance plays. Each method casts the
 * shared target field to the class its role needs, so calling a method on an instance built for a
 * different role fails with ClassCastException. The int constructor builds its own target for some
 * codes, such as a main-looper Handler, while the other constructors store the object they are
 * given. Some methods build on each other: getUInt16 reads through getUInt8, and
 * nextJobSchedulerId draws ids from incrementCounter on the same database.
 */
package app.compat;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MimeTypes;
import androidx.room.RoomDatabase;
import androidx.work.impl.WorkDatabase;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.internal.ads.zzfjw;
import com.google.android.gms.internal.ads.zzfux;
import com.google.android.gms.internal.ads.zzfwb;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.FutureCallback;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import media.Logger;
import media.Util;

import auth.AuthResult;
import auth.AuthUser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.WeakHashMap;

import audio.AudioRenderer;
import audio.AudioSinkErrorRunnable;

import authinternal.AuthHelper;
import authinternal.Credential;
import authinternal.MergedResult;
import authinternal.ProviderData;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import handler.HandlerWrapper;

import loader.ImageReader;
import loader.LoaderRegistry;
import loader.ModelLoader;
import loader.Registry;
import loader.ResourceUriLoader;

public final class MultiAdapter implements OnApplyWindowInsetsListener, itemcallback.Callback, resolver.Resolver, FutureCallback, reader.Reader, v4.DataSource, loader.ModelLoaderFactory, ImageReader, Registry, DefaultImageHeaderParser.Reader, listener.Listener, zzfjw, zzfux, com.google.android.gms.common.internal.a, Continuation
{
    /**
     * Role code chosen by the constructor; createLoader switches on it (18 gives a resource Uri
     * loader, any other value a ByteBuffer loader).
     */
    public int type;
    /**
     * Object every method casts to its own expected class; it is null for code 21.
     */
    public Object target;

    /**
     * Wraps the descriptor in a helper object under code 15; rewindDescriptor later takes the
     * descriptor back out of that helper.
     */
    public MultiAdapter(ParcelFileDescriptor parcelFileDescriptor)
    {
        this.type = 15;
        this.target = new org.bouncycastle.jcajce.util.a(parcelFileDescriptor, 14);
    }

    public MultiAdapter(SignInHubActivity signInHubActivity)
    {
        this.type = 25;
        this.target = signInHubActivity;
    }

    /**
     * Builds the target from the code alone: 8 and 13 get new objects, 21 leaves it null, and
     * every other code shares the Defaults instance.
     */
    public MultiAdapter(int type) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
    {
        this.type = type;
        switch (type)
        {
        case 8:
            this.target = new androidx.core.view.c_2(12);
            break;
        case 13:
            Looper mainLooper = Looper.getMainLooper();
            Handler asyncHandler;
            // From API 28 the platform offers an asynchronous Handler directly; older releases
            // need the constructor that takes an async flag, reached by reflection.
            if (Build.VERSION.SDK_INT >= 28)
            {
                asyncHandler = androidx.core.os.HandlerCompat.Api28Impl.createAsync(mainLooper);
            }
            else
            {
                try
                {
                    // The third argument is Boolean.TRUE, so messages from this Handler are
                    // asynchronous and not held back by sync barriers.
                    Constructor declaredConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
                    Object[] arguments = new Object[3];
                    arguments[0] = mainLooper;
                    arguments[1] = null;
                    arguments[2] = Boolean.TRUE;
                    asyncHandler = (Handler) declaredConstructor.newInstance(arguments);
                }
                catch (IllegalAccessException | InstantiationException | NoSuchMethodException e)
                {
                    // If the constructor cannot be reached, a plain Handler on the main looper is
                    // used, so messages are then not asynchronous.
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                    asyncHandler = new Handler(mainLooper);
                }
                catch (InvocationTargetException e)
                {
                    // The constructor itself threw: a RuntimeException or Error is rethrown
                    // unchanged, and any other cause is wrapped in a RuntimeException.
                    Throwable cause = e.getCause();
                    if (!(cause instanceof RuntimeException))
                    {
                        if (cause instanceof Error)
                        {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                    throw ((RuntimeException) cause);
                }
            }
            this.target = asyncHandler;
            break;
        case 21:
            this.target = null;
            break;
        default:
            this.target = activityresult.Defaults.INSTANCE;
            break;
        }
    }

    /**
     * Generic constructor used by the typed ones below; no check ties the object to the code.
     */
    public MultiAdapter(Object obj, int type)
    {
        this.type = type;
        this.target = obj;
    }

    @Override
    public final Class getBufferClass()
    {
        return ByteBuffer.class;
    }

    @Override
    public final int getUInt16() throws IOException
    {
        // Java evaluates the left operand first, so the first byte read is the high byte: bytes
        // 0x12 then 0x34 give 0x1234.
        return getUInt8() << 8 | getUInt8();
    }

    /**
     * Rejects a null target through the Kotlin null check before storing it as the request's media
     * type.
     */
    public final androidx.activity.result.PickVisualMediaRequest createRequestOptions()
    {
        androidx.activity.result.PickVisualMediaRequest request = new androidx.activity.result.PickVisualMediaRequest();
        activityresult.ActivityRef activityRef = (activityresult.ActivityRef) this.target;
        checks.Intrinsics.checkNotNullParameter(activityRef, "<set-?>");
        request.mediaType = activityRef;
        return request;
    }

    @Override
    public final int getSizeOf(Object obj)
    {
        return ((item.Item) obj).size;
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final String[] getFeatureNames()
    {
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    /**
     * Returns the stored counter and saves the next value, both inside an outer WorkDatabase
     * transaction with the DAO insert in its own nested transaction; a missing key counts as 0.
     */
    public final int incrementCounter(String key)
    {
        int result;
        int intValue;
        ((WorkDatabase) this.target).beginTransaction();
        try
        {
            Long longValue = ((WorkDatabase) this.target).preferenceDao().getLongValue(key);
            if (longValue != null) {
                intValue = longValue.intValue();
            } else {
                intValue = 0;
            }
            result = 0;
            // The next value wraps to 0 instead of overflowing: stored 5 writes 6 and returns 5,
            // stored Integer.MAX_VALUE writes 0.
            int nextValue = intValue != Integer.MAX_VALUE ? intValue + 1 : 0;
            model.PreferenceDao preferenceDao = ((WorkDatabase) this.target).preferenceDao();
            model.Preference preference = new model.Preference(key, nextValue);
            RoomDatabase roomDatabase = preferenceDao.database;
            roomDatabase.assertNotSuspendingTransaction();
            roomDatabase.beginTransaction();
            try {
                preferenceDao.insertionAdapter.insert(preference);
                roomDatabase.setTransactionSuccessful();
                roomDatabase.endTransaction();
                result = intValue;
                ((WorkDatabase) this.target).setTransactionSuccessful();
                return result;
            } catch (Throwable th) {
                // The inner transaction is ended before rethrowing, and the outer one is ended by
                // the finally block, so a failed insert commits neither.
                roomDatabase.endTransaction();
                throw th;
            }
        }
        finally
        {
            ((WorkDatabase) this.target).endTransaction();
        }
    }

    @Override
    public final StaticsBoundaryInterface getStatics()
    {
        return (StaticsBoundaryInterface) reflect.Reflection.createProxy(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter()
    {
        return (WebkitToCompatConverterBoundaryInterface) reflect.Reflection.createProxy(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).getWebkitToCompatConverter());
    }

    @Override
    public final short getUInt8() throws IOException
    {
        // InputStream.read returns -1 at end of stream, which becomes an EndOfFileException
        // instead of a value.
        int read = ((InputStream) this.target).read();
        if (read != -1)
        {
            return (short) read;
        }
        throw new DefaultImageHeaderParser.Reader.EndOfFileException();
    }

    /**
     * The lock is on the class, so calls from every instance in the process take turns on the
     * shared counter.
     */
    public final int nextJobSchedulerId(int maxId)
    {
        synchronized (MultiAdapter.class)
        {
            int id = incrementCounter("next_job_scheduler_id");
            // An id outside 0..maxId resets the stored value to 1 and returns 0; with maxId 100, a
            // counter value of 101 yields 0 and the next call yields 1.
            if (id < 0 || id > maxId)
            {
                WorkDatabase workDatabase = (WorkDatabase) this.target;
                model.PreferenceDao preferenceDao = workDatabase.preferenceDao();
                model.Preference preference = new model.Preference("next_job_scheduler_id", 1);
                RoomDatabase roomDatabase = preferenceDao.database;
                roomDatabase.assertNotSuspendingTransaction();
                roomDatabase.beginTransaction();
                try
                {
                    preferenceDao.insertionAdapter.insert(preference);
                    roomDatabase.setTransactionSuccessful();
                    return 0;
                }
                finally
                {
                    roomDatabase.endTransaction();
                }
            }
            return id;
        }
    }

    @Override
    public final v4.DataFetcher createDataFetcher(Uri uri)
    {
        // Each call builds a new fetcher over the stored ContentResolver for the given Uri.
        return new v4.ContentFetcher((ContentResolver) this.target, uri, 0);
    }

    /**
     * The error is always logged; it is passed on only when the renderer's event dispatcher has a
     * Handler, and then delivered later on that Handler's thread.
     */
    public final void onAudioSinkError(Exception exception)
    {
        Logger.d("MediaCodecAudioRenderer", "Audio sink error", exception);
        HandlerWrapper handlerWrapper = ((AudioRenderer) this.target).eventDispatcher;
        Handler eventHandler = (Handler) handlerWrapper.handler;
        if (eventHandler == null)
        {
            return;
        }
        eventHandler.post(new AudioSinkErrorRunnable(handlerWrapper, exception, 1));
    }

    /**
     * Does work only when the insets differ from those last seen, and hands the same insets back
     * to the caller.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
    {
        boolean drawStatusBar;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        if (!Objects.equals(coordinatorLayout.mLastInsets, insets))
        {
            coordinatorLayout.mLastInsets = insets;
            boolean willNotDraw = false;
            // A positive top inset means content sits under the status bar, so the layout draws a
            // status bar background.
            if (insets.getSystemWindowInsetTop() > 0)
            {
                drawStatusBar = true;
            }
            else
            {
                drawStatusBar = false;
            }
            coordinatorLayout.mDrawStatusBarBackground = drawStatusBar;
            if (!drawStatusBar)
            {
                // Drawing is skipped only when there is neither a status bar background nor a view
                // background to paint.
                if (coordinatorLayout.getBackground() == null)
                {
                    willNotDraw = true;
                }
                else
                {
                    willNotDraw = false;
                }
            }
            coordinatorLayout.setWillNotDraw(willNotDraw);
            WindowInsetsCompat.Impl impl = insets.mImpl;
            if (!impl.isConsumed())
            {
                int childCount = coordinatorLayout.getChildCount();
                int i = 0;
                while (true)
                {
                    if (i < childCount)
                    {
                        View childAt = coordinatorLayout.getChildAt(i);
                        WeakHashMap viewMap = androidx.core.view.p0_2.a;
                        if (!childAt.getFitsSystemWindows() || ((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).mBehavior == null || !impl.isConsumed())
                        {
                            i++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            // Layout is requested after any change in insets so children are measured again with
            // the new values.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public final ModelLoader createLoader(LoaderRegistry loaderRegistry)
    {
        switch (this.type)
        {
        case 18:
            return new ResourceUriLoader((Resources) this.target, loaderRegistry.getModelLoader(Uri.class, ParcelFileDescriptor.class));
        default:
            return new loader.ByteBufferLoader(this);
        }
    }

    @Override
    public final Object wrapBytes(byte[] bytes)
    {
        // ByteBuffer.wrap shares the array instead of copying it, so later changes to the bytes
        // show through the buffer.
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public final void onConnected(Bundle bundle)
    {
        ((com.google.android.gms.common.api.internal.g_2) this.target).U0();
    }

    @Override
    public final void onConnectionSuspended(int cause)
    {
        ((com.google.android.gms.common.api.internal.g_2) this.target).onConnectionSuspended(cause);
    }

    @Override
    public final void onSuccess(Object obj)
    {
        ((callbacks.Callbacks) this.target).getClass();
        throw null;
    }

    @Override
    public final void onFailure(Throwable th)
    {
        ((callbacks.Callbacks) this.target).getClass();
        throw null;
    }

    @Override
    public final boolean hasFlag(Object obj)
    {
        return ((item.Item) obj).flag;
    }

    /**
     * Reads until byteCount bytes are in buffer or the stream ends, and returns how many arrived:
     * asking for 10 from a stream with 4 left returns 4.
     */
    public final int readFully(int byteCount, byte[] buffer) throws IOException
    {
        int read;
        int offset = 0;
        int lastRead = 0;
        while (offset < byteCount)
        {
            // A single read may return fewer bytes than asked, so the loop keeps reading into the
            // remaining part of the buffer.
            read = ((InputStream) this.target).read(buffer, offset, byteCount - offset);
            if (read != -1) {
                offset += read;
                lastRead = read;
            } else {
                lastRead = read;
                break;
            }
        }
        // EndOfFileException is thrown only when the stream ended before any byte was read; a
        // byteCount of 0 returns 0 without reading.
        if (offset != 0 || lastRead != -1) {
            return offset;
        }
        throw new DefaultImageHeaderParser.Reader.EndOfFileException();
    }

    @Override
    public final ParcelFileDescriptor rewindDescriptor()
    {
        try
        {
            Object descriptor = ((org.bouncycastle.jcajce.util.a) this.target).b;
            try
            {
                // Seeks the descriptor back to offset 0 so the next reader starts at the beginning
                // of the file.
                Os.lseek(((ParcelFileDescriptor) descriptor).getFileDescriptor(), 0L, OsConstants.SEEK_SET);
            }
            catch (ErrnoException e)
            {
                throw new IOException(e);
            }
            return (ParcelFileDescriptor) descriptor;
        }
        catch (Throwable th)
        {
            // Any failure, including the IOException above, is rethrown unchanged even though this
            // method declares no checked exception.
            throw rethrow(th);
        }
    }

    @Override
    public final long skip(long total) throws IOException
    {
        // A negative request skips nothing.
        if (total < 0) {
            return 0;
        }
        long remaining = total;
        while (remaining > 0)
        {
            // InputStream.skip may return 0 without being at the end, so a one-byte read tells a
            // stalled skip apart from end of stream.
            long skip = ((InputStream) this.target).skip(remaining);
            if (skip > 0) {
                remaining -= skip;
            } else if (((InputStream) this.target).read() != -1)
            {
                remaining--;
            } else {
                break;
            }
        }
        // Reports bytes actually skipped: asking for 10 with 3 bytes left returns 3.
        return total - remaining;
    }

    /**
     * Non-image formats get the first argument 0, images of a known type the platform can decode
     * get 4, and other images get 1.
     */
    public final int getImageSupportFlags(androidx.media3.common.Format format)
    {
        String mimeType = format.sampleMimeType;
        if (mimeType != null && MimeTypes.isImage(mimeType))
        {
            mimeType.getClass();
            // 65535 marks a MIME type not listed below, which falls to the default case and is
            // reported as unsupported.
            char typeIndex = 65535;
            switch (mimeType)
            {
            case "image/avif":
                typeIndex = 0;
                break;
            case "image/heic":
                typeIndex = 1;
                break;
            case "image/heif":
                typeIndex = 2;
                break;
            case "image/jpeg":
                typeIndex = 3;
                break;
            case "image/webp":
                typeIndex = 4;
                break;
            case "image/bmp":
                typeIndex = 5;
                break;
            case "image/png":
                typeIndex = 6;
                break;
            }
            int sdkInt = Util.sdkInt;
            boolean supported = true;
            switch (typeIndex)
            {
            // AVIF is accepted only from API 34, HEIC and HEIF from API 26; JPEG, WebP, BMP and
            // PNG are accepted on every API level.
            case 0:
                if (sdkInt < 34) {
                    supported = false;
                }
                break;
            case 1:
            case 2:
                if (sdkInt < 26) {
                    supported = false;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                supported = false;
                break;
            }
            if (supported) {
                return capabilities.ImageSupport.create(4, 0, 0, 0);
            } else {
                return capabilities.ImageSupport.create(1, 0, 0, 0);
            }
        } else return capabilities.ImageSupport.create(0, 0, 0, 0);
    }

    /**
     * Without a user on the helper the task passes through untouched; otherwise its result or
     * error gets the helper's user attached.
     */
    @Override
    public final Object then(Task task)
    {
        if (((AuthHelper) this.target).user == null) {
            return task;
        }
        if (task.isSuccessful())
        {
            AuthResult authResult = (AuthResult) task.getResult();
            Credential credential = ((MergedResult) authResult).credential;
            MergedResult mergedResult = (MergedResult) authResult;
            AuthUser user = ((AuthHelper) this.target).user;
            ProviderData providerData = mergedResult.providerData;
            // The new result keeps the credential and provider data of the old one but carries the
            // helper's user.
            return Tasks.forResult(new MergedResult(credential, providerData, user));
        }
        Exception exception = task.getException();
        // A user-collision error is handed the helper's user before the same exception is returned
        // as a failed task.
        if (exception instanceof FirebaseAuthUserCollisionException) {
            ((FirebaseAuthUserCollisionException) exception).zza(((AuthHelper) this.target).user);
        }
        return Tasks.forException(exception);
    }

    @Override
    public final zzfwb zza()
    {
        zzaa signalGenerator = (zzaa) this.target;
        // Builds its result for the BANNER ad format name with the other arguments left null.
        return signalGenerator.N1(signalGenerator.b, null, com.google.android.gms.ads.AdFormat.BANNER.name(), null, null).zzc();
    }

    /**
     * Elapsed time is the current wall-clock time minus startTime in milliseconds: a start of 1000
     * with a current time of 1250 logs 250.
     */
    @Override
    public final void zzb(int code, long startTime, String message)
    {
        ((analytics.Analytics) this.target).eventLogger.zze(code, System.currentTimeMillis() - startTime, message);
    }

    /**
     * Same elapsed-time rule as above, for the overload that logs no message.
     */
    @Override
    public final void zza(int code, long startTime)
    {
        ((analytics.Analytics) this.target).eventLogger.zzd(code, System.currentTimeMillis() - startTime);
    }

    public MultiAdapter(params.ParamsHolder paramsHolder)
    {
        this(paramsHolder, 7);
    }

    public MultiAdapter(AudioRenderer audioRenderer)
    {
        this(audioRenderer, 6);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T{
        // Because of erasure the cast to T does nothing at run time, and T is inferred as
        // RuntimeException at the call site, so the caller need not declare the checked exception.
        throw (T) th;
    }

}
