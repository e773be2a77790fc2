/*
 * Lists InteractiveImageSet items in a RecyclerView, highlights the one at selectedPosition, and
 * forwards clicks to a callback that can be replaced. Binding pushes each item into the row's
 * SelectInteractiveImageSetView and sets its selected flag by comparing the row's position to
 * selectedPosition. Recycling clears both the item and the flag. Programmatic selection and clicks
 * both go through updateSelection, which refreshes the previous row and the new one. A click moves
 * the selection first and then hands the holder's current set, which may be null, to
 * onItemSelectedListener.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.model.InteractiveImageSet
import com.zenvovan.keyboard.sdk.widget.SelectInteractiveImageSetView

class InteractiveImageSetAdapter(private val interactiveImageSets: List<InteractiveImageSet>) : RecyclerView.Adapter<InteractiveImageSetAdapter.ViewHolder>() {
    var onItemSelectedListener: (InteractiveImageSet?) -> Unit = InteractiveImageSetNoOpListener
    /**
     * The first item starts selected, and selectedInteractiveImageSet reads this index.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int = interactiveImageSets.size

    val selectedInteractiveImageSet: InteractiveImageSet
        get() = interactiveImageSets[selectedPosition]

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val interactiveImageSetView: SelectInteractiveImageSetView

        var interactiveImageSet: InteractiveImageSet?
            get() = interactiveImageSetView.interactiveImageSet
            set(interactiveImageSet) {
                interactiveImageSetView.interactiveImageSet = interactiveImageSet
            }

        init {
            // The view is looked up once per holder, so later binds reuse it.
            interactiveImageSetView = itemView.findViewById(R.id.select_interactive_image_view)
        }

        fun setOnClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(listener)
        }

        fun setSelected(selected: Boolean) {
            interactiveImageSetView.isSelected = selected
        }

        /**
         * Called from onViewRecycled, so a reused row starts empty and unhighlighted until it is
         * bound again.
         */
        fun recycle() {
            interactiveImageSet = null
            setSelected(false)
        }
    }

    // The set's id is used as its position in the list; null selects the first item.
    fun setSelectedInteractiveImageSet(interactiveImageSet: InteractiveImageSet?) {
        // For example, a set with id 3 highlights index 3 and refreshes whichever row was
        // highlighted before.
        updateSelection(interactiveImageSet?.id ?: 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_interactive_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.interactiveImageSet = interactiveImageSets[position]
        holder.setSelected(selectedPosition == position)
        // The holder is captured and its adapterPosition is read at click time, so the index
        // matches the row's position when clicked.
        holder.setOnClickListener { view -> handleItemClick(this, holder, view) }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    private fun updateSelection(position: Int) {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldSelectedPosition)
        notifyItemChanged(selectedPosition)
    }

    companion object {
        private fun handleItemClick(adapter: InteractiveImageSetAdapter, holder: ViewHolder, view: View) {
            // The selection changes before the callback, so selectedInteractiveImageSet already
            // returns the clicked set inside it. The value passed is null only if recycle has
            // already cleared the holder.
            adapter.updateSelection(holder.adapterPosition)
            adapter.onItemSelectedListener(holder.interactiveImageSet)
        }
    }
}
