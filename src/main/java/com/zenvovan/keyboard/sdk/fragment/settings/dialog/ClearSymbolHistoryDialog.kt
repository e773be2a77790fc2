/*
 * Confirmation dialog that, on a positive answer, clears three generic storages of the conversion
 * engine (the emoji, emoticon and symbol histories) through a SessionExecutor, which is created
 * and initialized if needed. A negative close leaves all histories in place. newInstance stores
 * only the preference key under "key", which the base dialog fragment uses to find its preference.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog

import android.os.Bundle
import androidx.preference.PreferenceDialogFragmentCompat
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory

class ClearSymbolHistoryDialog : PreferenceDialogFragmentCompat() {
    
    override fun onDialogClosed(positiveResult: Boolean) {

        if (positiveResult) {
            val sessionExecutor = SessionExecutor.getInstanceInitializedIfNecessary(
                SessionHandlerFactory(context),
                context
            )

            // Each history kind is cleared by a separate call, so leaving one call out keeps that
            // history.
            sessionExecutor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.EMOJI_HISTORY)
            sessionExecutor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.EMOTICON_HISTORY)
            sessionExecutor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.SYMBOL_HISTORY)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(key: String?): ClearSymbolHistoryDialog {
            val args = Bundle()
            args.putString("key", key)
            val fragment = ClearSymbolHistoryDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
