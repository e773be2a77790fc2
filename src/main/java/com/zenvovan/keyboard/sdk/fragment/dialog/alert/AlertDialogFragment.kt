/*
 * Alert dialog fragment whose title, message, three button labels and cancelable flag travel in
 * its arguments Bundle, written by the nested Builder and read back in onCreate and
 * onCreateDialog. Showing it through the base class's show(fragment, requestCode) adds it to that
 * fragment's child fragment manager, so the same fragment becomes parentFragment here. Each button
 * press or cancel goes through notifyResult to that parent, if it implements Callback, together
 * with the request code stored at show time.
 */
package com.zenvovan.keyboard.sdk.fragment.dialog.alert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import com.zenvovan.keyboard.sdk.app.DialogFragment

class AlertDialogFragment : DialogFragment() {
    /**
     * Implemented by the host fragment passed to show, not by an activity, because notifyResult
     * only looks at parentFragment.
     */
    interface Callback {
        /**
         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
         * @see android.content.DialogInterface#cancel
         */
        fun onAlertDialogResult(requestCode: Int, result: Result)
    }

    /**
     * POSITIVE, NEGATIVE and NEUTRAL come from button presses; CANCEL comes from onCancel.
     */
    enum class Result {
        POSITIVE, NEGATIVE, NEUTRAL, CANCEL
    }

    /**
     * Runs only when the dialog is cancelled (for example by back or an outside touch), not when a
     * button dismisses it.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyResult(Result.CANCEL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, or without the flag, the dialog stays cancelable, matching the
        // Builder's default.
        isCancelable = arguments?.getBoolean(Builder.ARG_CANCELABLE, true) ?: true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached; onCreateDialog is only called while it is.
        val context = context!!
        val builder = AlertDialog.Builder(context)
        // A missing or blank title leaves the builder untouched. The message below follows the same
        // rule.
        arguments?.getString(Builder.ARG_TITLE)?.let {
            if (!it.isBlank()) {
                builder.setTitle(it)
            }
        }

        arguments?.getString(Builder.ARG_MESSAGE)?.let {
            if (!it.isBlank()) {
                builder.setMessage(it)
            }
        }

        // One listener serves all three buttons; the which code picks the result, and any other
        // code reports nothing.
        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> notifyResult(Result.POSITIVE)
                DialogInterface.BUTTON_NEGATIVE -> notifyResult(Result.NEGATIVE)
                DialogInterface.BUTTON_NEUTRAL -> notifyResult(Result.NEUTRAL)
            }
        }
        // Each button is added only when its label is non-null and not blank, so a Builder that
        // sets no labels yields a dialog with no buttons.
        arguments?.getString(Builder.ARG_POSITIVE)?.let {
            if (!it.isBlank()) {
                builder.setPositiveButton(it, listener)
            }
        }
        arguments?.getString(Builder.ARG_NEGATIVE)?.let {
            if (!it.isBlank()) {
                builder.setNegativeButton(it, listener)
            }
        }
        arguments?.getString(Builder.ARG_NEUTRAL)?.let {
            if (!it.isBlank()) {
                builder.setNeutralButton(it, listener)
            }
        }

        // Uses the same argument and default as onCreate, so the dialog and the fragment agree on
        // cancelability.
        builder.setCancelable(arguments?.getBoolean(Builder.ARG_CANCELABLE, true) ?: true)

        return builder.create()
    }


    /**
     * Collects the values in fields and writes them into a fresh fragment's arguments only in
     * build, so later setter calls do not affect fragments already built.
     */
    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var positive: String? = null
        private var negative: String? = null
        private var neutral: String? = null
        private var cancelable: Boolean = true

        fun title(title: String?): Builder {
            this.title = title
            return this
        }


        fun message(message: String?): Builder {
            this.message = message
            return this
        }

        fun positive(positive: String?): Builder {
            this.positive = positive
            return this
        }

        fun negative(negative: String?): Builder {
            this.negative = negative
            return this
        }

        fun neutral(neutral: String?): Builder {
            this.neutral = neutral
            return this
        }

        fun cancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Null strings are stored as null and then skipped by onCreateDialog; cancelable is always
         * stored.
         */
        fun build(): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            val args = Bundle()

            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_POSITIVE, positive)
            args.putString(ARG_NEGATIVE, negative)
            args.putString(ARG_NEUTRAL, neutral)
            args.putBoolean(ARG_CANCELABLE, cancelable)

            fragment.arguments = args
            return fragment
        }

        companion object {
            const val ARG_TITLE: String = "arg_title"
            const val ARG_MESSAGE: String = "arg_message"
            const val ARG_POSITIVE: String = "arg_positive"
            const val ARG_NEGATIVE: String = "arg_negative"
            const val ARG_NEUTRAL: String = "arg_neutral"
            const val ARG_CANCELABLE: String = "arg_cancelable"
        }
    }

    /**
     * If the parent is missing or does not implement Callback, the result is dropped silently.
     */
    private fun notifyResult(result: Result) {
        (parentFragment as? Callback)?.onAlertDialogResult(targetRequestCode, result)
    }

    companion object
}
