/*
 * Runs one of two jobs, chosen by kind, which each constructor fixes together with the payload's
 * type. Kind 0 first checks that the calling uid is the app's own. It then stores a
 * proxy_notification_initialized flag and turns the notification delegate on or off according to
 * enabled. Kind 1 passes the OmegaAdManager, the flag and the context to
 * AdManager.initConfigFromServer.
 */
package messaging.support

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource
import com.norbemex.sdk.AdManager
import com.norbemex.sdk.OmegaAdManager
import io.flutter.plugin.platform.b_2
import kotlin.jvm.internal.m_2

class DelegateTask : Runnable
{
    val payload: Any
    val enabled: Boolean
    val context: Context
    val kind: Int

    constructor(
        context: Context,
        enabled: Boolean,
        taskCompletionSource: TaskCompletionSource<Void>
    )
    {
        kind = 0
        this.context = context
        this.enabled = enabled
        payload = taskCompletionSource
    }

    constructor(
        omegaAdManager: OmegaAdManager,
        isDownloadAll: Boolean,
        context: Context
    )
    {
        kind = 1
        this.context = context
        // For this kind, enabled holds isDownloadAll.
        enabled = isDownloadAll
        payload = omegaAdManager
    }

    override fun run()
    {
        when (kind)
        {
            0 -> {
                val taskCompletionSource = payload as TaskCompletionSource<Void?>
                try
                {
                    // Binder.getCallingUid() returns this process's own uid when no incoming
                    // binder call is being handled, so a run on a local thread passes this check.
                    val callerIsApp = Binder.getCallingUid() == context.applicationInfo.uid
                    if (!callerIsApp)
                    {
                        Log.e(
                            "FirebaseMessaging",
                            "error configuring notification delegate for package " + context.packageName
                        )
                    } else
                    {
                        val notificationDelegateSharedPrefs =
                            m_2.P(context)
                        notificationDelegateSharedPrefs.edit().putBoolean("proxy_notification_initialized", true).apply()
                        val notificationManager = context.getSystemService(
                            NotificationManager::class.java
                        )
                        // When disabling, the delegate is cleared only if it is currently
                        // com.google.android.gms, so a delegate owned by any other package stays
                        // in place.
                        if (enabled)
                        {
                            b_2.j(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager.notificationDelegate)
                        {
                            b_2.w(notificationManager)
                        }
                    }
                } finally
                {
                    // Being in finally, this completes the task on every path, including a failed
                    // uid check or a thrown exception. trySetResult does not throw if the task was
                    // already completed.
                    taskCompletionSource.trySetResult(null)
                }
            }
            else -> {
                val omegaAdManager = payload as OmegaAdManager

                AdManager.initConfigFromServer(omegaAdManager, enabled, context)
            }
        }
    }
}
