/*
 * Shows a grid of stamps that can start with a launch cell, has image and banner ads mixed in, and
 * can end with a progress cell, all in one flat list called items. getItemViewType picks a cell
 * type from each entry's runtime class. onBindViewHolder casts the entry and passes it to a
 * ViewHolder setter, which sizes the cell and starts an asynchronous image load through ApiClient.
 * Each holder remembers its current stamp or ad, so results that arrive after a rebind or recycle
 * are dropped. setAds must run before setStamps or addStamps for ads to be mixed in. When the
 * progress cell is bound, the listener is asked for the next page, and addStamps replaces that
 * cell with the new stamps.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.http.LoadingState
import com.zenvovan.keyboard.sdk.model.Gif
import com.zenvovan.keyboard.sdk.model.ImageData
import com.zenvovan.keyboard.sdk.util.ImageFormat
import com.zenvovan.keyboard.sdk.widget.GifImageView

import java.util.ArrayList
import java.util.LinkedList

/**
 * When fromFloatingAction is true, a launch cell sits at index 0, and setStamps keeps it there on
 * every rebuild.
 */
class StampListAdapter(context: Context, fromFloatingAction: Boolean) :
    RecyclerView.Adapter<StampListAdapter.ViewHolder>() {

    /**
     * onClickStamp and onClickAd are only called once the cell's image has loaded; a tap while it
     * is still loading does nothing.
     */
    interface StampListListener {
        fun onClickLaunch()
        fun onClickStamp(stamp: Stamp?)
        fun onClickAd(ad: StampAd?)
        fun onNextPage()
    }

    private var listener: StampListListener? = null
    var stampListListener: StampListListener?
        get() { return listener }
        set(value) { listener = value }

    private val apiClient = ApiClient.sharedInstance(context)
    /**
     * Kept as a float so applyLayoutParams divides the screen width without integer truncation; a
     * new value only affects cells bound afterwards.
     */
    private var spanCount: Float = 4.0f
    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount.toFloat()
    }

    /**
     * Holds stamps, ads and the marker objects in display order; getItemViewType and
     * onBindViewHolder both index into it by adapter position.
     */
    private val items: MutableList<Any?> = mutableListOf()
    private val stamps: ArrayList<Stamp> = ArrayList()
    /**
     * Used as a queue that nextImageAd rotates, so the ads are placed in round-robin order.
     */
    private val imageAds: LinkedList<ImageAd> = LinkedList()
    private val bannerAds: LinkedList<BannerAd> = LinkedList()
    /**
     * Has no state and only marks the launch position in items; a single instance is reused across
     * rebuilds.
     */
    inner class LaunchItem

    private var launchItem: LaunchItem? = null

    init {
        if (fromFloatingAction) {
            launchItem = LaunchItem()
            items.add(launchItem!!)
        }
    }

    /**
     * A new instance is appended each time a trailing progress cell is needed; addStamps removes
     * it again by checking the last entry's type.
     */
    inner class ProgressItem

    /**
     * sizeOf reports bytes, so the cache holds about a tenth of the maximum heap; for example, a
     * 256 MB heap gives about 25.6 MB of thumbnails. Entries are keyed by thumbnail URL and shared
     * by all holders.
     */
    private val thumbnailCache: LruCache<String?, Bitmap> =
        object : LruCache<String?, Bitmap>(Math.floor(Runtime.getRuntime().maxMemory() / 10.0).toInt()) {
            override fun sizeOf(key: String?, bitmap: Bitmap?): Int {
                return if (bitmap == null) 0 else bitmap.byteCount
            }
        }

    /**
     * Every view type uses the same layout, so init hides all child views and each setter shows
     * only the ones its type needs.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var stamp: Stamp? = null
        private var ad: StampAd? = null

        /**
         * Only bitmaps and GIFs passed to showBitmap or showGif are owned here and recycled later.
         * Cached thumbnails are never stored in these fields, because recycling them would break
         * cache entries that other holders still display.
         */
        private var bitmap: Bitmap? = null
        private var gif: Gif? = null
        /**
         * Controls taps: FAILURE retries the load, SUCCESS forwards the tap to the listener, and
         * EMPTY or LOADING ignore it.
         */
        private var loadingState: LoadingState = LoadingState.EMPTY

        private val launchImageView: AppCompatImageView
        private val thumbImageView: GifImageView
        private val reloadImageView: AppCompatImageView
        private val progressBar: ProgressBar
        private val adTagLayout: View

        init {
            launchImageView = itemView.findViewById(R.id.stamp_list_item_launch_image_view)
            launchImageView.setVisibility(View.GONE)
            thumbImageView = itemView.findViewById(R.id.stamp_list_item_thumb_image_view)
            thumbImageView.setVisibility(View.GONE)
            reloadImageView = itemView.findViewById(R.id.stamp_list_item_reload_image_view)
            reloadImageView.setVisibility(View.GONE)
            progressBar = itemView.findViewById(R.id.stamp_list_item_progress_bar)
            progressBar.setVisibility(View.GONE)
            adTagLayout = itemView.findViewById(R.id.stamp_list_item_ad_tag_layout)
            adTagLayout.setVisibility(View.GONE)

            itemView.setOnClickListener { view -> onItemClick(this@ViewHolder, this@StampListAdapter, view) }
        }

        private fun onItemClick(holder: ViewHolder, adapter: StampListAdapter, v: View) {
            // The holder's current view type decides what a tap means, so it always matches the
            // most recent bind.
            val itemViewType: Int = holder.getItemViewType()

            when (itemViewType) {
                TYPE_STAMP -> {
                    when (holder.loadingState) {
                        LoadingState.FAILURE -> { holder.loadThumbnail() }
                        LoadingState.SUCCESS -> {
                            if (adapter.stampListListener != null) {
                                adapter.stampListListener?.onClickStamp(holder.stamp)
                            }
                        }
                        else -> {}
                    }
                }
                TYPE_LAUNCH -> {
                    if (adapter.stampListListener != null) {
                        adapter.stampListListener?.onClickLaunch()
                    }
                }
                TYPE_BANNER_AD, TYPE_IMAGE_AD -> {
                    when (holder.loadingState) {
                        LoadingState.FAILURE -> { holder.loadAd() }
                        LoadingState.SUCCESS -> {
                            if (adapter.stampListListener != null) {
                                adapter.stampListListener?.onClickAd(holder.ad)
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }

        /**
         * If the cache has a hit, the cached bitmap is shown right away as a placeholder and the
         * spinner is dimmed to 0.4 alpha over it. The full image is still fetched.
         */
        private fun loadThumbnail() {
            loadingState = LoadingState.LOADING
            reloadImageView.setVisibility(View.GONE)
            progressBar.setVisibility(View.VISIBLE)

            val bitmap: Bitmap? = thumbnailCache.get(stamp?.getThumbnailURL())
            if (bitmap != null) {
                thumbImageView.setImageBitmap(bitmap)
                progressBar.setAlpha(0.4f)
            }
            if (apiClient != null) {
                apiClient.getStampThumbnail(stamp, object :
                    ApiClient.GetStampThumbnailImageCallback {
                    override fun onSuccess(stamp: Stamp?, imageData: ImageData) {
                        // The holder may have been rebound or recycled (recycle clears stamp)
                        // before this result arrives; the check keeps a late result from landing
                        // in the wrong cell.
                        if (stamp != this@ViewHolder.stamp) {
                            return;
                        }

                        // For a GIF, the small still frame is cached and shown, and the state
                        // becomes SUCCESS before the animation finishes decoding, so the cell can
                        // be tapped in the meantime.
                        if (imageData.getFormat() == ImageFormat.GIF) {
                            if (thumbnailCache[stamp?.getThumbnailURL()] == null) {
                                val bitmap: Bitmap = imageData.getSmallSizeBitmap()
                                thumbnailCache.put(stamp?.getThumbnailURL(), bitmap)
                                thumbImageView.setImageBitmap(bitmap)
                                progressBar.setAlpha(0.4f)
                            }
                            loadingState = LoadingState.SUCCESS

                            // The GIF is decoded asynchronously; if the cell has changed by then,
                            // the decoded GIF is recycled right away because nothing will own it.
                            imageData.getGif()?.load { gif: Gif ->
                                if (stamp != this@ViewHolder.stamp) {
                                    gif.recycle()
                                    return@load Unit
                                }
                                progressBar.setVisibility(View.GONE)
                                showGif(gif)
                            }
                        } else {
                            progressBar.setVisibility(View.GONE)
                            loadingState = LoadingState.SUCCESS
                            showBitmap(imageData.getBitmap())
                        }
                    }

                    // The reload icon is shown, and the next tap calls loadThumbnail again.
                    override fun onFailure(stamp: Stamp?) {
                        if (stamp != this@ViewHolder.stamp) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE)
                        loadingState = LoadingState.FAILURE
                        reloadImageView.setVisibility(View.VISIBLE)
                    }
                })
            }
        }

        /**
         * Works like loadThumbnail but without the cache, and shows the ad tag only after the
         * image loads successfully.
         */
        private fun loadAd() {
            loadingState = LoadingState.LOADING
            reloadImageView.setVisibility(View.GONE)
            progressBar.setVisibility(View.VISIBLE)

            if (apiClient != null) {
                apiClient.getAdImage(ad, object :
                    ApiClient.GetStampAdImageCallback {
                    override fun onSuccess(ad: StampAd?, bitmap: Bitmap) {
                        if (ad != this@ViewHolder.ad) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE)
                        adTagLayout.setVisibility(View.VISIBLE)
                        loadingState = LoadingState.SUCCESS

                        showBitmap(bitmap)
                    }

                    override fun onFailure(ad: StampAd?) {
                        if (ad != this@ViewHolder.ad) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE)
                        loadingState = LoadingState.FAILURE
                        reloadImageView.setVisibility(View.VISIBLE)
                    }
                })
            }
        }

        /**
         * The image view is cleared first so it never draws a bitmap that is about to be recycled.
         * After that, the old bitmap or GIF is released. Passing null leaves the cell empty.
         */
        private fun showBitmap(bitmap: Bitmap?) {
            thumbImageView.setImageBitmap(null)
            if (this.bitmap != null) {
                this.bitmap?.recycle()
                this.bitmap = null
            }
            if (this.gif != null) {
                this.gif?.recycle()
                this.gif = null
            }
            if (bitmap != null) {
                this.bitmap = bitmap
                thumbImageView.setImageBitmap(bitmap)
            }
        }

        /**
         * Releases the same resources in the same order as showBitmap, then keeps the new GIF so a
         * later replace or recycle can free it.
         */
        private fun showGif(gif: Gif) {
            thumbImageView.setImageBitmap(null)
            if (this.bitmap != null) {
                this.bitmap?.recycle()
                this.bitmap = null
            }
            if (this.gif != null) {
                this.gif?.recycle()
                this.gif = null
            }
            this.gif = gif
            thumbImageView.setImageGif(gif)
        }

        /**
         * Called on every ad bind before the image loads. The cast requires the root view of the
         * item layout to be a ViewGroup.
         */
        private fun trackImpressions() {
            if (apiClient != null) {
                apiClient.trackImpressions(ad, itemView as ViewGroup)
            }
        }

        /**
         * Grid cells are square with a side of width divided by spanCount; for example, 1080 px
         * with span 4 gives 270 by 270. Banner and progress rows span the full width and are 50 dp
         * and 40 dp high; for example, at density 2.75 the banner is floor(137.5) = 137 px.
         */
        private fun applyLayoutParams() {
            val layoutParams: ViewGroup.LayoutParams = itemView.getLayoutParams()
            val displayMetrics: DisplayMetrics = itemView.resources.displayMetrics
            val itemViewType: Int = getItemViewType()

            when (itemViewType) {
                TYPE_STAMP, TYPE_LAUNCH -> {
                    layoutParams.width = Math.floor((displayMetrics.widthPixels / spanCount.toDouble())).toInt()
                    layoutParams.height = Math.floor((displayMetrics.widthPixels / spanCount.toDouble())).toInt()
                }
                TYPE_IMAGE_AD -> {
                    layoutParams.width = Math.floor((displayMetrics.widthPixels / spanCount.toDouble())).toInt()
                    layoutParams.height = Math.floor((displayMetrics.widthPixels / spanCount.toDouble())).toInt()
                }
                TYPE_BANNER_AD -> {
                    layoutParams.width = displayMetrics.widthPixels
                    layoutParams.height = Math.floor(50 * displayMetrics.density.toDouble()).toInt()
                }
                TYPE_PROGRESS -> {
                    layoutParams.width = displayMetrics.widthPixels
                    layoutParams.height = Math.floor(40 * displayMetrics.density.toDouble()).toInt()
                }
                else -> {}
            }
            itemView.setLayoutParams(layoutParams)
        }

        /**
         * Returns the holder to the hidden state set in init. Clearing stamp and ad makes any
         * pending callback fail its identity check. The image view is cleared before the owned
         * bitmap is recycled.
         */
        fun recycle() {
            stamp = null
            ad = null
            loadingState = LoadingState.EMPTY
            progressBar.setVisibility(View.GONE)
            progressBar.setAlpha(1f)
            launchImageView.setVisibility(View.GONE)
            thumbImageView.setImageBitmap(null)
            thumbImageView.setVisibility(View.GONE)
            reloadImageView.setVisibility(View.GONE)
            adTagLayout.setVisibility(View.GONE)

            if (bitmap != null) {
                bitmap?.recycle()
                bitmap = null
            }
            if (gif != null) {
                gif?.recycle()
                gif = null
            }
        }

        /**
         * Layout params are applied before the load starts, so the placeholder and spinner appear
         * at the final cell size.
         */
        fun setStamp(stamp: Stamp?) {
            this.stamp = stamp
            thumbImageView.setVisibility(View.VISIBLE)
            applyLayoutParams()
            loadThumbnail()
        }

        /**
         * An impression is recorded on every bind, even if the ad image fails to load.
         */
        fun setBannerAd(bannerAd: BannerAd?) {
            this.ad = bannerAd
            thumbImageView.setVisibility(View.VISIBLE)
            applyLayoutParams()
            trackImpressions()
            loadAd()
        }

        fun setImageAd(imageAd: ImageAd?) {
            this.ad = imageAd
            thumbImageView.setVisibility(View.VISIBLE)
            applyLayoutParams()
            trackImpressions()
            loadAd()
        }

        fun setLaunch() {
            launchImageView.setVisibility(View.VISIBLE)
            applyLayoutParams()
        }

        fun setProgress() {
            progressBar.setVisibility(View.VISIBLE)
            applyLayoutParams()
        }
    }

    /**
     * StampListLayoutManager calls this to give banner and progress rows every column in the grid.
     */
    fun isMaxWidthItem(position: Int): Boolean {
        val itemViewType: Int = getItemViewType(position)

        return itemViewType == TYPE_BANNER_AD || itemViewType == TYPE_PROGRESS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        return ViewHolder(
                layoutInflater.inflate(R.layout.stamp_list_item_view, parent, false))
    }

    /**
     * Each entry is cast to the class that getItemViewType matched for this position. Entries of
     * type -1 bind nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = holder.getItemViewType()

        when (itemViewType) {
            TYPE_STAMP -> {
                holder.setStamp(items.get(position) as Stamp)
            }
            TYPE_IMAGE_AD -> {
                holder.setImageAd(items.get(position) as ImageAd)
            }
            TYPE_BANNER_AD -> {
                holder.setBannerAd(items.get(position) as BannerAd)
            }
            TYPE_LAUNCH -> {
                holder.setLaunch()
            }
            // onNextPage fires every time the progress cell is bound, not only the first time.
            TYPE_PROGRESS -> {
                holder.setProgress()

                if (listener != null) {
                    listener?.onNextPage()
                }
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        holder.recycle()
    }

    /**
     * Null entries and entries of any other class return -1.
     */
    override fun getItemViewType(position: Int): Int {
        val item: Any? = items.get(position)

        if (item is LaunchItem) {
            return TYPE_LAUNCH
        } else if (item is Stamp) {
            return TYPE_STAMP
        } else if (item is BannerAd) {
            return TYPE_BANNER_AD
        } else if (item is ImageAd) {
            return TYPE_IMAGE_AD
        } else if (item is ProgressItem) {
            return TYPE_PROGRESS
        }
        return -1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces both ad queues but leaves ads already in items where they are; the new ads only
     * affect later setStamps and addStamps calls.
     */
    fun setAds(ads: List<StampAd>) {
        imageAds.clear()
        bannerAds.clear()
        for (ad in ads) {
            if (ad is ImageAd) {
                imageAds.offer(ad)
            } else if (ad is BannerAd) {
                bannerAds.offer(ad)
            }
        }
    }

    /**
     * A null list makes checkNotNull throw IllegalStateException.
     */
    fun setStamps(stamps: List<Stamp>?, appendProgressItem: Boolean) {
        checkNotNull(stamps)

        this.stamps.clear()
        this.stamps.addAll(stamps)

        // If only the launch cell was showing, the rebuilt list keeps it at index 0, so reporting
        // an insert from position 1 is enough; in any other case the whole list is reported as
        // changed.
        var restoreLaunchItem = (launchItem != null && items.size == 1)

        if (!items.isEmpty()) {
            items.clear()
        }
        var itemCount: Int = 0
        if (launchItem != null) {
            items.add(launchItem!!)
            itemCount++
        }

        // A banner ad follows every 12th item, an image ad every 10th stamp.
        var stampCount: Int = 0
        // itemCount counts the launch cell, stamps and image ads but not banner ads, while
        // stampCount counts stamps only. The banner is checked before the image ad. For example,
        // without a launch cell, stamp 10 adds an image ad and brings itemCount to 11, so the
        // first banner follows stamp 11.
        for (stamp in stamps) {
            itemCount++
            stampCount++
            items.add(stamp)

            if (!bannerAds.isEmpty() && itemCount % 12 == 0) {
                items.add(nextBannerAd())
            }
            if (!imageAds.isEmpty() && stampCount % 10 == 0) {
                items.add(nextImageAd())
                itemCount++
            }
        }

        if (appendProgressItem) {
            items.add(ProgressItem())
        }

        if (restoreLaunchItem) {
            notifyItemRangeInserted(1, items.size - 1)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * The list must not be empty, because the last entry is read to find the progress cell. That
     * cell is removed before the new stamps are added.
     */
    fun addStamps(stamps: List<Stamp>, appendProgressItem: Boolean) {
        this.stamps.addAll(stamps)

        val progressItemIndex: Int = items.size - 1
        if (items.get(progressItemIndex) is ProgressItem) {
            items.removeAt(progressItemIndex)
            notifyItemRemoved(progressItemIndex)
        }

        val itemCountBefore = items.size
        var itemCount: Int = 0
        var stampCount: Int = 0
        // The counters are rebuilt the same way setStamps counts them, with banners excluded, so
        // the ad spacing carries across pages. For example, a first page of 20 stamps with no
        // launch cell gives itemCount 22 (20 stamps plus 2 image ads) and stampCount 20. The next
        // page's second stamp then brings itemCount to 24 and gets a banner.
        for (item in items) {
            if (item is LaunchItem|| item is ImageAd) {
                itemCount++
            } else if (item is Stamp) {
                itemCount++
                stampCount++
            }
        }
        for (stamp in stamps) {
            itemCount++
            stampCount++
            items.add(stamp)

            if (!bannerAds.isEmpty() && itemCount % 12 == 0) {
                items.add(nextBannerAd())
            }
            if (!imageAds.isEmpty() && stampCount % 10 == 0) {
                items.add(nextImageAd())
                itemCount++
            }
        }

        if (appendProgressItem) {
            items.add(ProgressItem())
        }

        // itemCountBefore is taken after the progress cell is removed, so this range covers only
        // the new stamps, ads and progress cell.
        notifyItemRangeInserted(itemCountBefore, items.size - itemCountBefore)
    }

    fun hasAds(): Boolean {
        return !imageAds.isEmpty() || !bannerAds.isEmpty()
    }

    /**
     * Takes the head of the queue and puts it back at the tail, so with ads A and B the results
     * are A, B, A and so on. The same ad instance can appear in items more than once.
     */
    fun nextImageAd(): ImageAd? {
        if (imageAds.isEmpty()) {
            return null
        }

        val ad = imageAds.poll()
        imageAds.offer(ad)

        return ad
    }

    fun nextBannerAd(): BannerAd? {
        if (bannerAds.isEmpty()) {
            return null
        }

        val ad = bannerAds.poll()
        bannerAds.offer(ad)

        return ad
    }

    /**
     * Returned by getItemViewType to tell the five cell kinds apart; -1 means the entry matched
     * none of them.
     */
    companion object {
        private const val TYPE_STAMP: Int = 0
        private const val TYPE_LAUNCH: Int = 1
        private const val TYPE_BANNER_AD: Int = 2
        private const val TYPE_IMAGE_AD: Int = 3
        private const val TYPE_PROGRESS: Int = 4
    }
}
