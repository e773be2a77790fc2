/*
 * Base dialog fragment that shows itself in a host fragment's child fragment manager and keeps the
 * request code by calling setTargetFragment with a null target, so subclasses can read it back as
 * targetRequestCode when reporting a result.
 */
package com.zenvovan.keyboard.sdk.app

import android.text.TextUtils

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import androidx.appcompat.app.AppCompatDialogFragment

abstract class DialogFragment : AppCompatDialogFragment() {

    @JvmOverloads
    fun show(fragment: Fragment, requestCode: Int = -1) {
        show(fragment, requestCode, javaClass.name)
    }

    fun show(fragment: Fragment, requestCode: Int, tag: String?) {
        setTargetFragment(null, requestCode)
        // A null or empty tag falls back to the concrete class name, so each dialog type gets a
        // stable tag.
        super.show(fragment.childFragmentManager, if (TextUtils.isEmpty(tag)) javaClass.name else tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
