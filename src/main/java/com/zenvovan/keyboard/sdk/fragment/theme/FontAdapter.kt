/*
 * Shows a list of font entries in a RecyclerView, marks one as selected, and reports clicks to a
 * callback that can be replaced. Each entry is a list of nullable strings, and setSelectedFont
 * matches against the entry's first element. The chosen index is held only in selectedPosition.
 * Each bind compares its row against that index, and updateSelection refreshes both the old and
 * the new row. A click moves the selection first and then passes the holder's bound entry to
 * onItemSelectedListener, which by default does nothing.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.widget.SelectFontView

class FontAdapter(private val fonts: List<List<String?>>) : RecyclerView.Adapter<FontAdapter.ViewHolder>() {
    /**
     * Until this is replaced, a click only moves the highlight.
     */
    var onItemSelectedListener: (List<String?>) -> Unit = FontNoOpListener
    /**
     * Starts at 0, so the first entry counts as selected until something changes it.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int = fonts.size

    val selectedFont: List<String?>
        get() = fonts[selectedPosition]

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Keeps a copy of the view's selected flag so isSelected can answer without asking the
         * view.
         */
        private var selected: Boolean = false
        private val fontView: SelectFontView = itemView.findViewById(R.id.select_font_view)

        var font: List<String?>?
            get() = fontView.font
            set(value) {
                fontView.font = value
            }

        val isSelected: Boolean
            get() = selected

        fun setOnClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(listener)
        }

        fun setSelected(selected: Boolean) {
            fontView.isSelected = selected
            this.selected = selected
        }

        /**
         * RecyclerView calls this through onViewRecycled, so a reused holder shows no old font
         * before its next bind.
         */
        fun recycle() {
            font = null
            setSelected(false)
        }
    }

    /**
     * Searches from the start and stops at the first entry whose first element equals the string.
     * For example, with entries ["a", …] and ["b", …], passing "b" selects index 1. If nothing
     * matches, the selection stays as it was.
     */
    fun setSelectedFont(font: String) {
        var position = -1
        val count = fonts.size
        var index = 0
        while (index < count) {
            if (fonts[index][0] == font) {
                position = index
                break
            }
            index++
        }
        if (position >= 0) {
            updateSelection(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_font, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.font = fonts[position]
        holder.setSelected(selectedPosition == position)
        // The listener is set again on every bind. The lambda captures the holder and reads its
        // adapterPosition only when clicked, so the index reflects where the row is at click time.
        holder.setOnClickListener { view -> handleItemClick(this, holder, view) }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Notifies the old row and then the new one. If both are the same position, that row is simply
     * rebound twice.
     */
    private fun updateSelection(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(selectedPosition)
    }

    companion object {
        /**
         * The selection moves before the callback runs, so selectedFont already returns the
         * clicked entry inside the listener.
         */
        private fun handleItemClick(adapter: FontAdapter, holder: ViewHolder, view: View) {
            adapter.updateSelection(holder.adapterPosition)
            val font = holder.font
            adapter.onItemSelectedListener(font!!)
        }
    }
}
