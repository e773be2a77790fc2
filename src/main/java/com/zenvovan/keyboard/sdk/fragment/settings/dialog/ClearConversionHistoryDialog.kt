/*
 * Confirmation dialog that, on a positive answer, clears the conversion engine's user history and
 * user prediction data through a SessionExecutor, which is created and initialized first if
 * needed; any other close does nothing. newInstance only stores the preference key under "key",
 * which the base dialog fragment uses to find its preference.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog

import android.os.Bundle
import androidx.preference.PreferenceDialogFragmentCompat
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory

class ClearConversionHistoryDialog : PreferenceDialogFragmentCompat() {

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val sessionExecutor = SessionExecutor.getInstanceInitializedIfNecessary(
                SessionHandlerFactory(context), context
            )
            sessionExecutor.clearUserHistory()
            sessionExecutor.clearUserPrediction()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(key: String?): ClearConversionHistoryDialog {
            val args = Bundle()
            args.putString("key", key)
            val fragment = ClearConversionHistoryDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
