/*
 * Runs one of two steps for a FirebaseMessaging instance, chosen by mode. Mode 0 calls l() only
 * when e.c() is true. Any other mode first initializes ProxyNotifications with the instance's
 * context and then calls g() only when k() is true.
 */
package messaging.support

import com.google.firebase.messaging.FirebaseMessaging
import kotlin.jvm.internal.m_2
import notifications.ProxyNotifications

class MessagingTask(
    val messaging: FirebaseMessaging,
    val mode: Int,
) : Runnable
{
    override fun run()
    {
        when (mode)
        {
            0 -> {
                FirebaseMessaging.l

                if (messaging.e.c())
                {
                    messaging.l()
                }
            }
            else -> {
                val context                = messaging.b
                ProxyNotifications.initialize(context)
                m_2.r0(context, messaging.c, messaging.k())

                if (messaging.k())
                {
                    messaging.g()
                }
            }
        }
    }
}
