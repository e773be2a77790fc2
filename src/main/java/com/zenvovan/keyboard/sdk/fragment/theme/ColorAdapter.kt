/*
 * Lists a fixed set of colors as selectable swatches and tracks one selected index, starting at
 * the first entry. Clicking a row moves the selection and passes that row's color to
 * onItemSelectedListener. Setting selectedColor moves the selection by lookup and does not call
 * the listener. Either way, selectPosition marks the old and new rows changed so those two rebind
 * with their selected state.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.widget.SelectColorView

class ColorAdapter(private val colors: List<Int>) : RecyclerView.Adapter<ColorAdapter.ViewHolder>() {

    private var selectedPosition: Int = 0
    var onItemSelectedListener: (Int) -> Unit = {}

    var selectedColor: Int?
        get() {
            return colors[selectedPosition]
        }
        set(color) {
            // indexOf returns the first match, so duplicate colors select the earliest one; a
            // color not in the list, or null, leaves the selection unchanged.
            val pos = colors.indexOf(color)
            if (pos >= 0) {
                selectPosition(pos)
            }
        }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.color = (colors[position])
        holder.setSelected(selectedPosition == position)
        holder.setOnClickListener(View.OnClickListener { view -> onHolderClicked(this, holder, view) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_select_color, parent, false)
        return ViewHolder(view)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    private fun selectPosition(position: Int) {
        val lastPosition = selectedPosition
        selectedPosition = position
        // Notifying both rows clears the old highlight and draws the new one; when they are equal,
        // the same row is simply rebound.
        notifyItemChanged(lastPosition)
        notifyItemChanged(selectedPosition)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val colorView: SelectColorView = itemView.findViewById<View>(R.id.select_color_view) as SelectColorView

        var color: Int
            get() = colorView.color
            set(value) {
                colorView.color = value
            }

        fun setSelected(selected: Boolean) {
            colorView.isSelected = selected
        }

        fun setOnClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(listener)
        }

        fun recycle() {
            // Resets the swatch so a reused view starts with color 0 and unselected until the next
            // bind.
            color = 0
            setSelected(false)
        }
    }

    // Selects the clicked item and reports its color to the listener.
    private fun onHolderClicked(adapter: ColorAdapter, holder: ViewHolder, view: View) {
        // The position is read from the holder at click time, not captured when binding.
        adapter.selectPosition(holder.adapterPosition)
        adapter.onItemSelectedListener.invoke(holder.color)
    }

}
