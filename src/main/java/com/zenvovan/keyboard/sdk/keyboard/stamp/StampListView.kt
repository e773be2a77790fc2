/*
 * Shows a grid of stamps and ads, fetching both through ApiClient and handing the results to
 * StampListAdapter. A load first fetches ads unless the adapter already has them, then requests
 * page 0. When the adapter asks for more, later pages are appended using the last Result and the
 * stored query. loadingState and lastResult are shared across the callbacks, so onNextPage starts
 * no page request while one is loading. Until setFirstTab creates the adapter, fetched ads and
 * stamps are not shown.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.http.LoadingState

class StampListView : LinearLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val apiClient: ApiClient?

    private val recyclerView: RecyclerView
    private val progressBar: ProgressBar
    private val reloadButton: AppCompatImageView
    private val queryEditText: AppCompatEditText

    private val layoutManager: StampListLayoutManager?

    private var adapter: StampListAdapter? = null
    private var eventListener: StampEventListener? = null

    /**
     * Query of the last first-page request; loadNextPage reuses it so that later pages match the
     * same search.
     */
    private var query: String? = null
    /**
     * Holds the stamps currently shown; it stays null until replaceStamps runs, so appendStamps
     * adds to it only after a first page or a recommendation list.
     */
    private var stamps: MutableList<Stamp>? = null

    /**
     * Read by onNextPage together with lastResult; LOADING blocks further page requests.
     */
    private var loadingState: LoadingState? = null
    /**
     * Paging cursor from the most recent successful list request; loadNextPage reads hasNextPage
     * and nextPage from it.
     */
    private var lastResult: ApiClient.Result? = null

    /**
     * Starts at 0 and keeps its previous value for orientations other than portrait and landscape.
     */
    private var spanCount: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.stamp_list_view, this)

        this.loadingState = LoadingState.EMPTY

        this.apiClient = ApiClient.sharedInstance(context)

        recyclerView = findViewById(R.id.stamp_list_recycler_view)
        progressBar = findViewById(R.id.stamp_list_progress_bar)
        progressBar.visibility = View.GONE
        reloadButton = findViewById(R.id.stamp_list_reload_button)
        reloadButton.visibility = View.GONE
        // Reload reruns the whole flow, fetching ads again unless the adapter already holds them.
        reloadButton.setOnClickListener { loadList() }

        queryEditText = findViewById(R.id.stamp_list_query_edit_text)

        // Runs before the layout manager exists, so only the span count is computed here.
        this.updateSpanCount(resources.configuration)
        layoutManager = StampListLayoutManager(context)
        layoutManager.setSpanCount(spanCount)

        recyclerView.setLayoutManager(layoutManager)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // While the query field has focus, touch events are consumed here.
        if (queryEditText.hasFocus()) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Replaces any previous adapter with a new one built for isFirst and hides the query field.
     * Click events are forwarded to eventListener, which is read at click time, so a listener set
     * later still receives them.
     */
    fun setFirstTab(isFirst: Boolean) {
        queryEditText.visibility = View.GONE

        adapter = StampListAdapter(context, isFirst).apply {
            stampListListener = object : StampListAdapter.StampListListener {
                override fun onClickAd(ad: StampAd?) {
                    eventListener?.onClickAd(ad)
                }

                override fun onClickLaunch() {
                    eventListener?.onClickLaunch()
                }

                override fun onClickStamp(stamp: Stamp?) {
                    eventListener?.onClickStamp(stamp)
                }

                override fun onNextPage() {
                    // Only request the next page when no request is in flight.
                    when (loadingState) {
                        // FAILURE is included so that a failed page is retried on the next
                        // onNextPage. For example, SUCCESS with lastResult still null, when only
                        // recommendations are shown, loads nothing.
                        LoadingState.SUCCESS, LoadingState.FAILURE -> {
                            if (lastResult != null) {
                                loadNextPage()
                            }
                        }
                        else -> { }
                    }
                }
            }
        }

        // Pushes the current span count into the newly created adapter.
        updateSpanCount(resources.configuration)

        layoutManager?.adapter = adapter
        recyclerView.setAdapter(adapter)
    }

    /**
     * Loads the list of stamps and/or ads.
     */
    fun loadList() {
        val adapter = this.adapter

        // On the first call, with no ads yet, this goes through loadAds. Page 0 loads whether or
        // not the ad request succeeds, because both ad callbacks run the callback.
        if (adapter != null && adapter.hasAds()) {
            loadPage(null)
        } else {
            loadAds(Runnable { loadPage(null) })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Restores the adapter removed in onDetachedFromWindow; this does nothing before
        // setFirstTab has created one.
        if (recyclerView.getAdapter() == null) {
            if (adapter != null) {
                layoutManager?.adapter = adapter
                recyclerView.setAdapter(adapter)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSpanCount(newConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both the layout manager and the RecyclerView drop the adapter here, and
        // onAttachedToWindow puts it back.
        layoutManager?.adapter = null
        recyclerView.setAdapter(null)
    }

    fun setEventListener(listener: StampEventListener?) {
        eventListener = listener
    }

    fun setRecommends(stamps: MutableList<Stamp>) {
        // Shows the given stamps with no next page once the ad request finishes, whether it
        // succeeded or failed; lastResult is left unchanged.
        loadAds(Runnable { replaceStamps(stamps, false) })
    }

    fun updateSpanCount(config: Configuration) {
        when (config.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                spanCount = StampListLayoutManager.SPAN_PORTRAIT_COUNT
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                spanCount = StampListLayoutManager.SPAN_LANDSCAPE_COUNT
            }
        }

        // Safe-call operators let this run from init and before setFirstTab, when either target
        // may still be null.
        layoutManager?.setSpanCount(spanCount)
        adapter?.setSpanCount(spanCount)
    }

    private fun appendStamps(stamps: List<Stamp>, hasNextPage: Boolean) {
        this.stamps?.addAll(stamps)
        adapter?.addStamps(stamps, hasNextPage)
    }

    private fun replaceStamps(stamps: MutableList<Stamp>, hasNextPage: Boolean) {
        this.stamps = stamps
        adapter?.setStamps(stamps, hasNextPage)
    }

    private fun loadAds(callback: Runnable?) {
        // Uses a fixed label when there is no listener or it gives no package name.
        val packageName = eventListener?.packageName ?: "Unknown package name"

        progressBar.visibility = View.VISIBLE
        reloadButton.visibility = View.GONE

        apiClient?.getAd(packageName, object : ApiClient.GetAdCallback {
            override fun onFailure() {
                progressBar.visibility = View.GONE
                callback?.run()
            }

            override fun onSuccess(list: List<StampAd>) {
                progressBar.visibility = View.GONE
                adapter?.setAds(list)
                callback?.run()
            }
        })
    }

    private fun loadPage(query: String?) {
        this.query = query

        progressBar.visibility = View.VISIBLE
        reloadButton.visibility = View.GONE

        loadingState = LoadingState.LOADING

        // Always starts from page 0 and replaces the current items on success.
        apiClient?.getList(0, query, object : ApiClient.GetListCallback {
            override fun onFailure() {
                progressBar.visibility = View.GONE
                // The reload button appears only when the list is empty, so a failure with items
                // already shown keeps those items and leaves the button hidden.
                reloadButton.visibility = if (adapter!!.getItemCount() <= 0) View.VISIBLE else View.GONE
                loadingState = LoadingState.FAILURE
            }

            override fun onSuccess(result: ApiClient.Result, list: List<Stamp>) {
                progressBar.visibility = View.GONE
                loadingState = LoadingState.SUCCESS
                lastResult = result
                replaceStamps(list.toMutableList(), result.hasNextPage())
            }
        })
    }

    private fun loadNextPage() {
        // Returns when there is no result yet or no further page, leaving loadingState unchanged.
        if (lastResult?.hasNextPage() != true) return

        loadingState = LoadingState.LOADING

        apiClient?.let { client ->
            client.getList(lastResult!!.nextPage(), query, object : ApiClient.GetListCallback {
                override fun onFailure() {
                    // Shows no progress or reload UI here; the FAILURE state lets the next
                    // onNextPage try this page again.
                    loadingState = LoadingState.FAILURE
                }

                override fun onSuccess(result: ApiClient.Result, list: List<Stamp>) {
                    loadingState = LoadingState.SUCCESS
                    lastResult = result
                    appendStamps(list, result.hasNextPage())
                }
            })
        }
    }
}
