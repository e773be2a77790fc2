/*
 * Lists KeyBackgroundSet items in a RecyclerView, highlights the one at selectedPosition, and
 * forwards clicks to a callback that can be replaced. Each bind puts the item into the row's
 * SelectKeyBackgroundSetView and sets its selected flag by comparing positions. Recycling resets
 * both the item and the flag. Programmatic selection and clicks both call updateSelection, which
 * refreshes the old row and the new one. A click moves the selection first and then hands the
 * holder's set, which may be null, to onItemSelectedListener.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet
import com.zenvovan.keyboard.sdk.widget.SelectKeyBackgroundSetView

class KeyBackgroundSetAdapter(private val keyBackgroundSets: List<KeyBackgroundSet>) : RecyclerView.Adapter<KeyBackgroundSetAdapter.ViewHolder>() {
    var onItemSelectedListener: (KeyBackgroundSet?) -> Unit = KeyBackgroundSetNoOpListener
    /**
     * Starts at 0, so the first set is selected until changed, and selectedKeyBackgroundSet reads
     * this index.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int = keyBackgroundSets.size

    val selectedKeyBackgroundSet: KeyBackgroundSet
        get() = keyBackgroundSets[selectedPosition]

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val keyBackgroundSetView: SelectKeyBackgroundSetView = itemView.findViewById(R.id.select_button_image_view)

        var keyBackgroundSet: KeyBackgroundSet?
            get() = keyBackgroundSetView.keyBackgroundSet
            set(keyBackgroundSet) {
                keyBackgroundSetView.keyBackgroundSet = keyBackgroundSet
            }

        fun setOnClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(listener)
        }

        fun setSelected(selected: Boolean) {
            keyBackgroundSetView.isSelected = selected
        }

        /**
         * Runs from onViewRecycled, so a reused row holds no set and no highlight until its next
         * bind.
         */
        fun recycle() {
            keyBackgroundSet = null
            setSelected(false)
        }
    }

    // The set's id is used as its position in the list; null selects the first item.
    fun setSelectedKeyBackgroundSet(keyBackgroundSet: KeyBackgroundSet?) {
        // For example, a set with id 2 highlights index 2 and refreshes whichever row was
        // highlighted before.
        updateSelection(keyBackgroundSet?.id ?: 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_button_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.keyBackgroundSet = keyBackgroundSets[position]
        holder.setSelected(selectedPosition == position)
        // The lambda keeps the holder and reads its adapterPosition on click, so it uses the row's
        // position at that moment.
        holder.setOnClickListener { view -> handleItemClick(this, holder, view) }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Notifies the previous row and then the new one. If both are the same, that row is simply
     * rebound twice.
     */
    private fun updateSelection(position: Int) {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldSelectedPosition)
        notifyItemChanged(selectedPosition)
    }

    companion object {
        private fun handleItemClick(adapter: KeyBackgroundSetAdapter, holder: ViewHolder, view: View) {
            // Updating first means selectedKeyBackgroundSet already returns the clicked set when
            // the listener runs.
            adapter.updateSelection(holder.adapterPosition)
            adapter.onItemSelectedListener(holder.keyBackgroundSet)
        }
    }
}
