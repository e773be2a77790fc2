/*
 * Builds a dialog whose content view is inflated from dialog_progress and shows one line of text.
 * Callers use newInstance, which stores the text under the "message" argument key that
 * onCreateDialog reads back.
 */
package com.zenvovan.keyboard.sdk

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog

class ProgressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments survive fragment recreation, so a rebuilt dialog gets the same text; the !!
        // throws if the fragment was made without newInstance.
        val message = arguments!!.getString("message")

        val builder = AlertDialog.Builder(activity!!)
        val inflater: LayoutInflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_progress, null)
        val textViewMessage = view.findViewById<TextView>(R.id.progress_message)
        textViewMessage.text = message
        builder.setView(view)
        return builder.create()
    }

    companion object {
        fun newInstance(message: String): ProgressDialog {
            val dialog = ProgressDialog()
            val args = Bundle()
            args.putString("message", message)
            dialog.arguments = args
            return dialog
        }
    }
}
