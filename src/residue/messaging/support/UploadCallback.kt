/*
 * Holds either a Context or a ValueCallback in callback, depending on which constructor built it.
 * onSuccess writes retention under proxy_retention and needs the Context form. a needs the
 * ValueCallback form, and calling the method that does not match the constructor throws
 * ClassCastException.
 */
package messaging.support

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import com.google.android.gms.tasks.OnSuccessListener
import io.flutter.plugins.webviewflutter.q0_2
import io.flutter.plugins.webviewflutter.r_2
import kotlin.jvm.internal.m_2

class UploadCallback : OnSuccessListener<Void>, r_2
{
    val callback : Any
    val retention: Boolean

    constructor(
        context: Context,
        retention: Boolean,
    )
    {
        callback       = context
        this.retention = retention
    }

    constructor(
        retention: Boolean,
        callback: ValueCallback<*>,
    )
    {
        this.retention = retention
        this.callback = callback
    }

    override fun a(result: Any?)
    {
        val valueCallback = callback as ValueCallback<Array<Uri?>>
        val list = result as List<*>

        q0_2.h
        // With retention false, the callback is never invoked.
        if (retention)
        {
            val array = arrayOfNulls<Uri>(list.size)
            for (i in list.indices)
            {
                // Each entry is cast to String? and parsed in order, so a list of two strings
                // yields a two-element Uri array.
                array[i] = Uri.parse(list[i] as String?)
            }
            valueCallback.onReceiveValue(array)
        }
    }

    override fun onSuccess(result: Void?)
    {
        val context = callback as Context

        m_2.P(context)
            .edit()
            .putBoolean("proxy_retention", retention)
            .apply()
    }
}
