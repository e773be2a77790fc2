/*
 * Shows an integer setting as a seek bar whose shown and stored value is the bar's progress
 * shifted by an offset read from XML. The attribute-reading constructors load the offset, unit,
 * label texts, android:max, android:progress and the custom layout. onSetInitialValue then
 * restores or defaults the value through setValue. Each bind sizes the bar from max and value.
 * When a drag ends, the inner listener passes offset plus progress to setValue, which persists it
 * and triggers a rebind.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.preference

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zenvovan.keyboard.sdk.R

class SeekbarPreference : Preference {
    /**
     * Absolute value that includes the offset; the seek bar's progress is this value minus offset.
     */
    private var value = 0
    private var offset = 0
    /**
     * Upper bound on the same absolute scale as value, so the bar's own max is max minus offset.
     */
    private var max = 0
    private var unit: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle, 0) {
        readAttributes(context, attrs)
    }

    /**
     * Reads no attributes, so offset, max and value stay 0, unit and texts stay null, and
     * layoutResource is not assigned here.
     */
    constructor(context: Context) : super(context, null)

    @SuppressLint("ResourceType")
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, 0, 0)
        try {
            offset = a.getInt(R.styleable.SeekBarPreference_seekbar_offset, 0)
            unit = a.getString(R.styleable.SeekBarPreference_seekbar_unit)
            lowText = a.getString(R.styleable.SeekBarPreference_seekbar_low_text)
            middleText = a.getString(R.styleable.SeekBarPreference_seekbar_middle_text)
            highText = a.getString(R.styleable.SeekBarPreference_seekbar_high_text)
        } finally {
            a.recycle()
        }
        val progressAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.max, android.R.attr.progress))
        try {
            max = progressAttributes.getInt(0, 0)
            // android:progress counts from the start of the bar, so the offset is added: offset 1
            // and progress 3 give value 4.
            value = offset + progressAttributes.getInt(1, 0)
        } finally {
            progressAttributes.recycle()
        }
        layoutResource = R.layout.pref_seekbar
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val valueView = holder.findViewById(R.id.pref_seekbar_value) as AppCompatTextView?
        val seekBar = holder.findViewById(R.id.pref_seekbar_seekbar) as SeekBar?
        seekBar?.max = (max - offset)
        // Example: offset 1, max 10 and value 4 give a bar from 0 to 9 positioned at 3.
        seekBar?.progress = (value - offset)
        seekBar?.setOnSeekBarChangeListener(SeekbarValueListener(valueView))
        valueView?.text = value.toString()

        val unitView = holder.findViewById(R.id.pref_seekbar_unit) as AppCompatTextView?
        if (unit == null) {
            unitView?.visibility = View.GONE
        } else {
            unitView?.visibility = View.VISIBLE
            unitView?.text = unit
        }
        setTextIfNotNull(lowText, holder, R.id.pref_seekbar_low_text)
        setTextIfNotNull(middleText, holder, R.id.pref_seekbar_middle_text)
        setTextIfNotNull(highText, holder, R.id.pref_seekbar_high_text)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getInt(index, 0)
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        val initialValue = if (restorePersistedValue) {
            // The current value, taken from the progress attribute, is the fallback when nothing
            // is persisted yet.
            getPersistedInt(value)
        } else {
            defaultValue as Int
        }
        setValue(initialValue)
    }

    fun setValue(value: Int) {
        this.value = value
        persistInt(value)
        // Dependents are re-evaluated, and notifyChanged makes the list rebind this row so the bar
        // and label show the new value.
        notifyDependencyChange(shouldDisableDependents())
        notifyChanged()
    }

    /**
     * Shows the offset progress while dragging and stores it when the touch ends.
     */
    inner class SeekbarValueListener(private val valueView: TextView?) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            valueView?.text = (offset + progress).toString()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The value is stored only if the change listener accepts it; otherwise the label
            // keeps the dragged number until the next rebind.
            if (callChangeListener(offset + seekBar.progress)) {
                setValue(offset + seekBar.progress)
            }
        }
    }

    private var lowText: String? = null
    private var middleText: String? = null
    private var highText: String? = null

    companion object {
        private fun setTextIfNotNull(text: String?, holder: PreferenceViewHolder, id: Int) {
            if (text == null) {
                return
            }
            // A missing view is skipped, leaving the layout's own text.
            val textView: AppCompatTextView = holder.findViewById(id) as AppCompatTextView?
                ?: return
            textView.text = (text)
        }
    }
}
