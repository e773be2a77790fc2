package com.zenvovan.keyboard.sdk.fragment.settings.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.zenvovan.keyboard.sdk.R

/**
 * Preference that presents a list of entries with multiple selection.
 * Instead of storing a set of selected elements, the checked state of every entry
 * is persisted as a boolean under the entry's key.
 */
class MultiSelectListPreference : DialogPreference {
    private var entryList: Array<CharSequence>? = null
    /**
     * Copy of the array last passed to the values setter, used to write only changed entries; null
     * until the first assignment, so the first write stores every key.
     */
    private var lastValues: BooleanArray? = null

    /**
     * @param context The [Context] this is associated with.
     */
    constructor(context: Context) : super(context)

    /**
     * @param context
     * The [Context] this is associated with.
     * @param attrs
     * The attributes of the XML tag that is inflating the
     * preference.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        readAttributes(attrs)
    }

    /**
     * The human-readable array to present as a list. Each entry must have a
     * corresponding key in [keys]. Returns an empty array when no entries are set.
     */
    var entries: Array<CharSequence>
        get() = entryList?.clone() ?: emptyArray()
        set(value) {
            entryList = value
        }

    /**
     * The keys under which the state of the entry at the same index is stored.
     * Reading returns a copy of the array.
     */
    var keys: Array<CharSequence>? = null
        get() = field?.clone()

    /**
     * The checked state of each entry, read from and written to [SharedPreferences]
     * under the corresponding key.
     */
    var values: BooleanArray
        get() {
            if (keys == null) {
                return BooleanArray(0)
            }
            val selectedValues = BooleanArray(keys!!.size)
            val prefs = sharedPreferences
            for (i in keys!!.indices) {
                // An entry whose key has never been stored stays false.
                if (prefs!!.contains(keys!![i].toString())) {
                    selectedValues[i] = prefs.getBoolean(keys!![i].toString(), selectedValues[i])
                }
            }
            return selectedValues
        }
        set(selectedValues) {
            // The old array is taken before it is replaced so persistChanges can compare against
            // it; cloning keeps later changes by the caller out of that comparison.
            val lastValuesCache = lastValues
            lastValues = selectedValues.clone()

            persistChanges(keys, lastValuesCache, selectedValues)
        }

    private fun readAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.MozcMultiSelectListPreference)
        entryList = a.getTextArray(R.styleable.MozcMultiSelectListPreference_entries)
        keys = a.getTextArray(R.styleable.MozcMultiSelectListPreference_entryKeys)
        a.recycle()
    }

    /**
     * {@inheritDoc}
     */
    override fun onGetDefaultValue(array: TypedArray, index: Int): Any {
        // Each default item goes through toBooleanArray, so ["true", "no"] yields [true, false].
        return toBooleanArray(array.getTextArray(index))!!
    }

    /**
     * {@inheritDoc}
     */
    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any) {
        super.onSetInitialValue(restoreValue, defaultValue)

        // Without persistence the default is applied as is; the setter's persistChanges then
        // returns false and only lastValues changes.
        if (!shouldPersist()) {
            values = defaultValue as BooleanArray
            return
        }

        if (keys == null) {
            return
        }

        // Cloned so the default array is left unchanged. A stored key overrides its default:
        // default [true, false] with the second key stored as true gives [true, true].
        val mergedValues = (defaultValue as BooleanArray).clone()

        val prefs = sharedPreferences
        for (i in keys!!.indices) {
            if (prefs!!.contains(keys!![i].toString())) {
                mergedValues[i] = prefs.getBoolean(keys!![i].toString(), mergedValues[i])
            }
        }
        // With lastValues still null here, the setter writes every key, including those that only
        // had defaults.
        values = mergedValues
    }

    /**
     * Returns whether the values should be stored in [SharedPreferences].
     *
     * @return Whether the values should be stored in [SharedPreferences].
     */
    public override fun shouldPersist(): Boolean {
        // Keys are required because each value is stored under its own key.
        return preferenceManager != null && isPersistent && keys != null
    }

    /**
     * Writes every value that differs from the previous one (or all of them when there
     * are no previous values) under its entry key.
     *
     * @param entryKeys the key values in a MultiSelectListPreference.
     * @param previousValues the previously set values, or null.
     * @param newValues the new values in a MultiSelectListPreference.
     * @return false when the changes are not persisted.
     */
    private fun persistChanges(
            entryKeys: Array<CharSequence>?, previousValues: BooleanArray?, newValues: BooleanArray): Boolean {
        if (!shouldPersist()) {
            return false
        }
        if (entryKeys == null) {
            return false
        }
        val editor = sharedPreferences!!.edit()
        for (i in entryKeys.indices) {
            // Both arrays are indexed by key position, so they need at least as many items as
            // entryKeys.
            if (previousValues == null || previousValues[i] != newValues[i]) {
                editor.putBoolean(entryKeys[i].toString(), newValues[i])
            }
        }
        // One editor batches all keys; apply() commits them to disk in the background.
        editor.apply()
        return true
    }

    companion object {

        /**
         * Converts a [CharSequence] array to a [BooleanArray].
         *
         *
         * Null elements are left as false.
         *
         *
         * @param source The input data to be converted.
         * @return Result of Boolean.parseBoolean(element), or null for null input.
         */
        private fun toBooleanArray(source: Array<CharSequence>?): BooleanArray? {
            if (source == null) {
                return null
            }
            val result = BooleanArray(source.size)
            for (i in source.indices) {
                if (source[i] != null) {
                    // parseBoolean is true only for "true" in any letter case; "1" or "yes" give
                    // false.
                    result[i] = java.lang.Boolean.parseBoolean(source[i].toString())
                }
            }
            return result
        }
    }
}
