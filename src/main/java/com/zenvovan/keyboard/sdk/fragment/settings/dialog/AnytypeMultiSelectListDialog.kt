/*
 * Shows a multi-choice dialog for a MultiSelectListPreference where each entry is stored as its
 * own boolean under its own key. Labels, keys and current values arrive through the newInstance
 * arguments. onCreate copies the values into a working array that the checkbox callback edits.
 * Only a positive close hands that array to setValues, which writes just the entries whose value
 * changed. All four arrays are saved in onSaveInstanceState and restored in onCreate, so pending
 * checks survive recreation.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import com.zenvovan.keyboard.sdk.fragment.settings.preference.MultiSelectListPreference

class AnytypeMultiSelectListDialog : PreferenceDialogFragmentCompat() {
    /**
     * entryList, keyList and valueList are parallel arrays indexed by entry; valueList holds the
     * last stored state and dialogValueList holds the unsaved edits.
     */
    private var entryList: Array<CharSequence>? = null
    private var keyList: Array<CharSequence>? = null
    private var valueList: BooleanArray? = null
    private var dialogValueList: BooleanArray? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            entryList = savedInstanceState.getCharSequenceArray(ARG_ENTRY_LIST)
            keyList = savedInstanceState.getCharSequenceArray(ARG_KEY_LIST)
            valueList = savedInstanceState.getBooleanArray(ARG_VALUE_LIST)
            dialogValueList = savedInstanceState.getBooleanArray(ARG_DIALOG_VALUE_LIST)
        } else {
            val args = arguments
            entryList = args?.getCharSequenceArray(ARG_ENTRY_LIST)
            keyList = args?.getCharSequenceArray(ARG_KEY_LIST)
            valueList = args?.getBooleanArray(ARG_VALUE_LIST)
            // The dialog edits a copy of valueList.
            dialogValueList = valueList?.clone() ?: BooleanArray(0)
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // A negative or cancelled close discards the working edits, and nothing is written.
            setValues(dialogValueList!!)
        }
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        val entries = entryList
        val keys = keyList
        val values = valueList
        val dialogValues = dialogValueList
        check(entries != null && keys != null && values != null && dialogValues != null)
        // Mismatched lengths would misalign labels, keys and values, so building the dialog fails
        // instead.
        if (entries.size != keys.size || entries.size != values.size) {
            throw IllegalStateException(
                "All entryList, keyList and valueList must have the same number of elements: "
                        + entries.size + ", " + keys.size + ", " + values.size
            )
        }
        // dialogValues sets the initial checks, and each toggle writes isChecked at that index
        // back into the working array.
        builder.setMultiChoiceItems(entries, dialogValues) { dialogInterface, index, isChecked ->
            updateDialogValue(
                this,
                dialogInterface,
                index,
                isChecked
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putCharSequenceArray(ARG_ENTRY_LIST, entryList)
        outState.putCharSequenceArray(ARG_KEY_LIST, keyList)
        outState.putBooleanArray(ARG_VALUE_LIST, valueList)
        outState.putBooleanArray(ARG_DIALOG_VALUE_LIST, dialogValueList)
        super.onSaveInstanceState(outState)
    }

    fun setValues(valueList: BooleanArray) {
        val oldSet = this.valueList?.clone()
        // Cloned so that later toggles in the dialog do not change the stored state.
        this.valueList = valueList.clone()
        persistChangedValues(keyList, oldSet, valueList)
    }

    /**
     * Persists the changed values of the entries.
     * @param keys keys of the entries
     * @param oldValues old values of the entries
     * @param newValues new values of the entries
     * @return false if keys is null, true otherwise.
     */
    private fun persistChangedValues(keys: Array<CharSequence>?,
                                     oldValues: BooleanArray?,
                                     newValues: BooleanArray?): Boolean {
        if (keys == null) {
            return false
        }
        // preference is resolved by the base class from the "key" argument set in newInstance.
        val editor = preference.sharedPreferences!!.edit()
        for (i in keys.indices) {
            // Only changed indices are written: with old [true, false] and new [true, true], only
            // the second key is written, as true; with no old values every key is written.
            if (oldValues == null || oldValues[i] != newValues!![i]) {
                editor.putBoolean(keys[i].toString(), newValues!![i])
            }
        }
        editor.apply()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_ENTRY_LIST = "entry_list_key"
        private const val ARG_KEY_LIST = "key_list_ley"
        private const val ARG_VALUE_LIST = "value_list_key"
        private const val ARG_DIALOG_VALUE_LIST = "dialog_value_list_key"

        private fun updateDialogValue(dialog: AnytypeMultiSelectListDialog, dialogInterface: DialogInterface, index: Int, isChecked: Boolean) {
            dialog.dialogValueList!![index] = isChecked
        }


        fun newInstance(preference: MultiSelectListPreference): AnytypeMultiSelectListDialog {
            val args = Bundle()
            // PreferenceDialogFragmentCompat reads the "key" argument to find its preference.
            args.putString("key", preference.key)
            args.putCharSequenceArray(ARG_ENTRY_LIST, preference.entries)
            args.putCharSequenceArray(ARG_KEY_LIST, preference.keys)
            args.putBooleanArray(ARG_VALUE_LIST, preference.values)
            val fragment = AnytypeMultiSelectListDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
