/*
 * Feeds a RecyclerView of suggestion rows from an internal list that set() replaces wholesale.
 * Each row is sized by screen orientation and shows its keyword, a 1-based rank, an optional icon
 * loaded with Glide and an ad tag. The text colour lives in the adapter and is passed to each
 * ViewHolder on bind, so a change reaches only rows bound afterwards. Taps are resolved against
 * the list when they happen and sent to the optional OnItemClickListener, and onViewRecycled
 * blanks a holder before it is reused.
 */
package com.norbemex.sdk.view

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.common.base.Strings
import com.norbemex.sdk.R
import com.norbemex.sdk.model.SuggestAd

/**
 * Adapter for suggestion items
 */
class SuggestAdapter : RecyclerView.Adapter<SuggestAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(suggestAd: SuggestAd)
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * When non-null this state list takes precedence over textColor in bind; each setTextColor
     * overload resets the other value so only one is in effect.
     */
    private var textColorStateList: ColorStateList? = null
    private var textColor: Int = Color.BLACK

    private val suggestAds: MutableList<SuggestAd> = mutableListOf()

    /**
     * The array's elements are copied into the adapter's own list, and every row is refreshed
     * because nothing is diffed; an empty array empties the list.
     */
    fun set(suggestAds: Array<SuggestAd>) {
        this.suggestAds.clear()
        this.suggestAds.addAll(suggestAds)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return suggestAds.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setTextColor(@ColorInt color: Int) {
        textColor = color
        textColorStateList = null
    }

    fun setTextColor(colorStateList: ColorStateList?) {
        // Resetting to black means passing null here leaves rows black rather than at an earlier
        // plain colour.
        textColor = Color.BLACK
        textColorStateList = colorStateList
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(suggestAds[position], textColor, position, textColorStateList)
        // adapterPosition is read at tap time because items may have moved since binding; a
        // negative value (no position) or one at or past the list size drops the tap.
        holder.setOnClickListener {
            if (holder.adapterPosition < 0) return@setOnClickListener
            if (holder.adapterPosition >= suggestAds.size) return@setOnClickListener
            val suggestAd = suggestAds[holder.adapterPosition]
            onItemClickListener?.onItemClick(suggestAd)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holderView = LayoutInflater.from(parent.context)
            .inflate(R.layout.suggest_item_view, parent, false)
        val layoutParams = holderView.layoutParams
        val resources: Resources = parent.resources
        val density = resources.displayMetrics.density

        // set item size
        when (resources.configuration.orientation) {
            // Example at density 2.75: ceil(45 × 2.75) = ceil(123.75) = 124 px tall, full width.
            Configuration.ORIENTATION_PORTRAIT -> {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height =
                    Math.ceil(SUGGEST_ITEM_PORTRAIT_HEIGHT_DP * density.toDouble()).toInt()
            }
            // Width is the screen width divided by 3.4, e.g. 2340 px gives floor(688.2) = 688 px,
            // and height is ceil(50 × 2.75) = 138 px; any other orientation value keeps the
            // inflated layout size.
            Configuration.ORIENTATION_LANDSCAPE -> {
                layoutParams.width = Math.floor(
                    parent.resources.displayMetrics.widthPixels.toDouble()
                            / 3.4f
                ).toInt()
                layoutParams.height =
                    Math.ceil(SUGGEST_ITEM_LANDSCAPE_HEIGHT_DP * density.toDouble()).toInt()
            }
        }
        holderView.layoutParams = layoutParams

        return ViewHolder(holderView)
    }

    /**
     * Clears text, icon and ad tag so a reused row shows nothing stale before its next bind.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var isViewRecycled = false
        private val keywordTextView: AppCompatTextView =
            itemView.findViewById(R.id.suggest_keyword_text_view)
        private val rankTextView: AppCompatTextView =
            itemView.findViewById(R.id.suggest_rank_text_view)
        private val iconView: AppCompatImageView = itemView.findViewById(R.id.suggest_icon_view)
        private val adTagLayout: View = itemView.findViewById(R.id.ad_tag_layout)

        init {
            adTagLayout.visibility = View.GONE
        }

        fun bind(
            suggestAd: SuggestAd,
            @ColorInt textColor: Int,
            position: Int,
            colorStateList: ColorStateList?
        ) {
            if (colorStateList == null) keywordTextView.setTextColor(textColor)
            else keywordTextView.setTextColor(colorStateList)

            keywordTextView.text = suggestAd.showKeyword
            // Rank is 1-based: position 0 shows 1.
            rankTextView.text = (position + 1).toString()

            val iconUrl = suggestAd.iconUrl
            isViewRecycled = false

            if (!Strings.isNullOrEmpty(iconUrl)) {
                Glide.with(itemView)
                    .asBitmap()
                    .load(iconUrl!!)
                    .transform(CenterCrop())
                    .into(iconView)
            } else {
                // Clearing cancels any Glide load started for an earlier item in this reused view,
                // so that icon cannot arrive late on a row that has none.
                Glide.with(itemView).clear(iconView)
                iconView.setImageBitmap(null)
            }
            adTagLayout.visibility = if (suggestAd.isAd) View.VISIBLE else View.GONE
        }

        fun recycle() {
            keywordTextView.text = null
            iconView.setImageBitmap(null)
            adTagLayout.visibility = View.GONE
            isViewRecycled = true
        }

        fun setOnClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }
    }

    companion object {
        const val SUGGEST_ITEM_PORTRAIT_HEIGHT_DP = 45
        const val SUGGEST_ITEM_LANDSCAPE_HEIGHT_DP = 50

        /**
         * A row tap, as the listener set in onBindViewHolder handles it.
         */
        @JvmStatic
        fun handleItemClick(holder: ViewHolder, adapter: SuggestAdapter, view: View) {
            // Same bounds checks as the listener in onBindViewHolder: a negative adapterPosition
            // or one at or past the list size does nothing.
            if (holder.adapterPosition < 0) return
            if (holder.adapterPosition >= adapter.suggestAds.size) return
            adapter.onItemClickListener?.onItemClick(adapter.suggestAds[holder.adapterPosition])
        }
    }
}
