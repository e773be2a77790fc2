/*
 * Single-line TextView that moves its own x position to run text across the screen like a ticker.
 * startScroll begins a cycle: display slides the text in from the right screen edge, displayPause
 * waits on a Timer, scroll slides the text off the left edge, and endPause waits and then calls
 * display again. This repeats until numScroll passes are done, or it stops after display when the
 * text fits the screen. New text that arrives while scrolling waits in nextText and is applied
 * when the current step ends. Applying it goes through setText, which starts the cycle again.
 * Timer callbacks post each next step back to the UI thread.
 */
package com.norbemex.sdk.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.norbemex.sdk.AdView
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * 文字流
 */
class ScrollTextView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {
    // Holds the running x animation so the next step can cancel it.
    private var animator: ObjectAnimator? = null
    private var displayDuration = DEFAULT_DISPLAY_SCROLL_DURATION
    private var scrollDuration = DEFAULT_SCROLL_DURATION
    private var scrollEndPauseDuration = DEFAULT_PAUSE_SCROLL_DURATION
    private var displayPauseDuration = DEFAULT_PAUSE_DISPLAY_SCROLL_DURATION
    // Volatile because endPause's TimerTask reads it on the Timer thread.
    @Volatile
    private var nextText: String? = null

    /**
     * スクロール中かを返します.
     *
     * @return スクロール中の場合は{@code true}、そうでない場合は{@code false}
     */
    var isScrolling = false
        private set
    private var scrollTimer: Timer? = null
    // A value of zero or less means no limit. scrollCount counts completed scroll-offs since the
    // last startScroll.
    private var numScroll: Int = 0
    private var scrollCount = 0
    private val logTag = "AdNet_ScrollTextView"

    // Sets where the text rests after sliding in. RIGHT puts it flush with the right screen edge
    // when it fits and at 0 when it is wider. LEFT always puts it at 0.
    var alignment: AdView.Alignment = AdView.Alignment.RIGHT
        get() = field
        set(value) {
            field = value
        }

    init {
        super.setMaxLines(1)
        super.setEllipsize(null)
        // Removes the width cap, so setWidth(calcTextDistance()) in setText is not clamped and the
        // whole string lays out on one line.
        maxWidth = Int.MAX_VALUE
        setWillNotDraw(false)
        // Text set by the layout reached setText before this class's fields were set.
        startScroll()
    }

    // False while the superclass constructor runs: its setText comes before the fields are set.
    private val isConstructed = true

    // Converts a distance into a duration at a constant speed of one screen width per targetTime
    // ms. For example, with a 1080 px screen, 540 px and 3000 ms, the result is 540 / 0.36 = 1500
    // ms. A targetTime of 0 gives an infinite speed, so the duration is 0 and the move is instant.
    private fun calcScrollDuration(dist: Int, targetTime: Int) =
        Math.round(dist / (displayWidth.toFloat() / targetTime))

    /**
     * テキストの描画幅 を取得します.
     */
    private fun calcTextDistance(): Int {
        //  末尾に1文字分を加えて計測
        return Math.ceil((paint.measureText(text.toString() + "A").toDouble())).toInt()
    }

    /**
     * テキストを表示.
     */
    private fun display() {
        // Cancels any pending timer step so it cannot fire during this animation.
        scrollTimer?.cancel()
        scrollTimer = null
        val displayWidth = displayWidth
        val targetX = when (alignment) {
            // For example, on a 1080 px screen a 400 px text rests at 680 and moves 400 px; a 2000
            // px text rests at 0.
            AdView.Alignment.RIGHT -> if (calcTextDistance() > displayWidth) 0 else displayWidth - calcTextDistance()
            AdView.Alignment.LEFT -> 0
        }
        val dist = abs(targetX - displayWidth)
        val duration = calcScrollDuration(dist, displayDuration)
        // アニメーションが、すでに開始されているかを判定
        if (animator?.isRunning == true) {
            // 途中で、アニメーションを中断したい場合
            animator?.cancel()
        }
        // Starts at x = displayWidth, just off the right edge.
        val anim = ObjectAnimator.ofFloat(this, "x", displayWidth.toFloat(), targetX.toFloat())
        animator = anim
        anim.interpolator = LinearInterpolator()
        anim.duration = duration.toLong()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                displayPause()
            }
        })
        anim.start()
    }

    /**
     * テキストを表示（スクロール後のインターバル）.
     */
    private fun displayPause() {
        val displayWidth = displayWidth
        val width = calcTextDistance()
        // After the limit is reached, the cycle stops; a pending text is then applied, which
        // restarts the cycle through setText.
        if (numScroll > 0 && scrollCount >= numScroll) {
            endScroll()
            //  テキストの切り替わりを検知した場合
            val next = nextText
            if (next != null) {
                setText(next)
                nextText = null
            }
            return
        }
        // テキスト全体が表示領域に収まらないかの判定
        if (width > displayWidth) {
            scrollTimer?.cancel()
            scrollTimer = null

            val timer = Timer()
            scrollTimer = timer
            timer.schedule(object : TimerTask() {
                    override fun run() {
                        post { scroll() }
                    }

                },
                displayPauseDuration.toLong()
            )
        } else {
            // Text that fits stays still. Clearing isScrolling lets a later setNextText apply its
            // text at once instead of queueing it.
            endScroll()
            //  テキスト切り替わりを検知した場合
            if (nextText != null) {
                post {
                    nextText?.let { setText(it) }
                    nextText = null
                }
            }
        }
    }

    /**
     * スクロール終了後の停止処理.
     */
    private fun endPause() {
        scrollTimer?.cancel()
        scrollTimer = null
        val timer = Timer(true)
        scrollTimer = timer
        timer.schedule(object : TimerTask() {
                override fun run() {
                    // With pending text, the text is swapped in and setText starts a new cycle.
                    // Otherwise display runs again for the next pass.
                    if (nextText != null) {
                        post {
                            //  終了後テキストの表示処理を行う
                            isScrolling = false
                            nextText?.let { setText(it) }
                            nextText = null
                        }
                    } else {
                        post {
                            //  終了後表示処理を行う
                            display()
                        }
                    }
                }

            },
            scrollEndPauseDuration.toLong()
        )
    }

    /**
     * 画面幅を取得します.
     */
    private val displayWidth: Int
        get() = resources.displayMetrics.widthPixels

    /**
     * テキスト　スクロール処理.
     */
    private fun scroll() {
        scrollTimer?.cancel()
        scrollTimer = null
        val displayWidth = displayWidth
        // The text ends fully off the left edge. For example, a 2000 px text on a 1080 px screen
        // moves from 0 to -2000 in 2000 / 0.36 ≈ 5556 ms at the default 3000.
        val targetX = -calcTextDistance()
        val lastX = when (alignment) {
            AdView.Alignment.RIGHT -> if (calcTextDistance() > displayWidth) 0 else displayWidth - calcTextDistance()
            AdView.Alignment.LEFT -> 0
        }
        val dist = abs(targetX - lastX)
        val duration = calcScrollDuration(dist, scrollDuration)
        // アニメーションが、すでに開始されているかを判定
        if (animator?.isRunning == true) {
            // 途中で、アニメーションを中断したい場合
            animator?.cancel()
        }
        val anim = ObjectAnimator.ofFloat(this, "x", lastX.toFloat(), targetX.toFloat())
        animator = anim
        anim.duration = duration.toLong()
        anim.interpolator = LinearInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only a scroll finished without pending text counts toward numScroll; pending
                // text replaces the text right away.
                if (nextText == null) {
                    // スクロール回数を加算して停止処理へ
                    scrollCount++
                    post { endPause() }
                } else {
                    post {
                        //  アニメーション中にテキストの変更がかかった場合
                        isScrolling = false
                        nextText?.let { setText(it) }
                        nextText = null
                    }
                }
            }
        })
        anim.start()
    }

    /**
     * スクロールを終了します.
     */
    fun endScroll() {
        scrollTimer?.cancel()
        scrollTimer = null
        if (animator?.isRunning == true) {
            // 途中で、アニメーションを中断したい場合
            animator?.removeAllListeners()
            animator?.cancel()
        }
        setHorizontalScrollBarEnabled(false)
        isScrolling = false
    }

    /**
     * スクロール状態をリセットします.
     */
    fun resetText() {
        // Clears the state before setting empty text; the startScroll inside setText then returns
        // early because the text is empty.
        isScrolling = false
        nextText = null
        setText("")
    }

    /**
     * スクロール移動表示時点の時間を設定します.
     */
    fun setDisplayDuration(duration: Int) {
        // Negative values become 0, which makes the slide-in instant.
        displayDuration = if (duration < 0) 0 else duration
    }

    /**
     * 表示後、スクロール開始までの停止時間を設定します.
     */
    fun setDisplayPauseDuration(duration: Int) {
        // Clamping matters here because Timer.schedule throws IllegalArgumentException for a
        // negative delay.
        displayPauseDuration = if (duration < 0) 0 else duration
    }

    override fun setEllipsize(where: TextUtils.TruncateAt) {
        super.setEllipsize(where)
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
    }

    /**
     * 次に表示するテキストを設定します. 空の場合は表示をリセットします.
     */
    fun setNextText(text: String?) {
        // Null or empty input clears the view rather than queueing anything.
        if (TextUtils.isEmpty(text)) {
            resetText()
            return
        }
        // Each text gets a leading space. While scrolling, it waits until the current step ends;
        // otherwise it is shown and started at once.
        if (isScrolling) {
            nextText = " $text"
        } else {
            setText(" $text")
        }
    }

    /**
     * テキストをスクロールする回数の指定
     */
    fun setNumScroll(numScroll: Int) {
        // Checked in displayPause after each slide-in; a value of zero or less scrolls without
        // end.
        this.numScroll = numScroll
    }

    /**
     * テキストがスクロールする時間を設定します.
     */
    fun setScrollDuration(duration: Int) {
        scrollDuration = if (duration < 0) 0 else duration
    }

    /**
     * スクロールが終了した後に次のテキストがスクロールするまでの時間を設定します.
     */
    fun setScrollEndPauseDuration(duration: Int) {
        scrollEndPauseDuration = if (duration < 0) 0 else duration
    }

    /**
     * TextViewのテキストの表示設定を行います.
     *
     * @param text テキスト
     * @param type　テキストの種類
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        // Sizes the view to the measured text each time so the x animation moves the whole string.
        setWidth(calcTextDistance())
        if (!isConstructed) return
        // Any running cycle is stopped and a new one starts from display with the new text.
        if (isScrolling) {
            endScroll()
        }
        startScroll()
    }

    /**
     * スクロール処理を開始します.
     */
    fun startScroll() {
        // Does nothing while a cycle is running or the text is empty, so repeated calls do not
        // stack animations.
        if (isScrolling || TextUtils.isEmpty(text)) {
            return
        }
        scrollCount = 0
        setHorizontallyScrolling(true)
        isScrolling = true
        display()
    }

    // Defaults, all in milliseconds.
    companion object {
        /**
         * 表示時のスクロール時間
         */
        private const val DEFAULT_DISPLAY_SCROLL_DURATION = 250

        /**
         * スクロール時間
         */
        private const val DEFAULT_SCROLL_DURATION = 3000

        /**
         * スクロール後の間隔の停止時間
         */
        private const val DEFAULT_PAUSE_SCROLL_DURATION = 500

        /**
         * 表示後の間隔の停止時間
         */
        private const val DEFAULT_PAUSE_DISPLAY_SCROLL_DURATION = 2000
    }
}
