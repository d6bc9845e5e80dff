/*
 * Scrolls a queue of Barrage items right to left across this FrameLayout, one new row view per
 * tick of an RxJava interval. add and start push items onto the data stack and start showBarrage
 * if no subscription is running. Each tick pops an item, reuses or inflates a child tagged by
 * count % maxItems, and places it on a row picked by getRandomTopMargin. setItemData then shows
 * one of three item layouts by type and animates it. count, itemDelay and disposable are shared
 * between ticks, and stop and clear end the subscription.
 */
package com.obvavex.base.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SchedulerTransformer
import com.obvavex.base.model.entity.Barrage
import com.obvavex.base.util.ColorUtil
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.view.image.CircleImageView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * 弹幕
 */
class BarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stack.pop takes the last added element, so a list passed to start plays from its last item
     * back to its first.
     */
    val data = Stack<Barrage>()
    /**
     * Incremented before each item is shown; it picks both the reused child tag and the vertical
     * row.
     */
    private var count = 0 //循环队列中的下一个下标
    private val lineHeight: Int  //每条弹幕布局的高度
    private var itemInterval: Int = 5000  //每条弹幕的时间间隔
    private var itemTopMargin: Int = 0  //每条弹幕顶部距离
    /**
     * Children are reused by tag count % maxItems, so at most maxItems row views are ever added;
     * with 30 the tags run 1..29 and then 0.
     */
    private val maxItems: Int //最大展示弹幕条数，该值设置越小越容易重叠
    private val recycle: Boolean //是否循环播放已显示的弹幕
    private var itemDelay: Long = 1000 //弹幕滚动的延时间隔（默认1秒）

    /**
     * Non-null only when recycle is true; it keeps every added item so data can be refilled once
     * it runs empty.
     */
    var cacheData: MutableList<Barrage>? = null
    var onItemClickListener: Callback<Barrage>? = null
    var dataCallback: Callback<Void>? = null
    private var disposable: Disposable? = null
    /**
     * 0 keeps the item layout's own background; setItemData applies only positive resource ids.
     */
    var backgroundDrawable: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.BarrageView).apply {
            // Defaults are 30dp row height, 5000 ms interval, 5dp gap between rows and 30 reusable
            // rows.
            lineHeight = getDimensionPixelOffset(R.styleable.BarrageView_lineHeight, Contexts.dip2px(30f))
            itemInterval = getInteger(R.styleable.BarrageView_itemInterval, 5000)
            itemTopMargin = getDimensionPixelOffset(R.styleable.BarrageView_itemTopMargin, Contexts.dip2px(5f))
            maxItems = getInteger(R.styleable.BarrageView_maxItems, 30)
            recycle = getBoolean(R.styleable.BarrageView_recycle, false)
            if (recycle) {
                cacheData = arrayListOf()
            }
            // Releases the TypedArray, so it must stay after all attribute reads.
            recycle()
        }
    }

    fun setBackGround(drawable: Int) {
        backgroundDrawable = drawable
    }

    /**
     * If an interval is already running, the new item is simply popped on a later tick.
     */
    fun add(barrage: Barrage) {
        data.add(barrage)
        cacheData?.add(barrage)
        if (disposable == null || disposable!!.isDisposed) {
            showBarrage()
        }
    }

    /**
     * Posting defers the first tick until after layout, when height is known and
     * getRandomTopMargin can count rows.
     */
    fun start(list: List<Barrage>) {
        if (!CommUtil.notEmpty(list)) return
        data.addAll(list)
        cacheData?.addAll(list)
        if (disposable == null || disposable!!.isDisposed) {
            post { showBarrage() }
        }
    }

    /**
     * Items already on screen keep their running animation; only queued items are dropped.
     */
    fun clear() {
        disposable?.dispose()
        data.clear()
        cacheData?.clear()
    }

    /**
     * Resumes with whatever is still in data; an empty stack is handled by the first tick.
     */
    fun restart() {
        disposable?.dispose()
        showBarrage()
    }

    fun stop() {
        disposable?.dispose()
    }

    /**
     * Disposing first ensures only one interval ever drives the views.
     */
    private fun showBarrage() {
        disposable?.dispose()
        // Called before building the interval so itemDelay matches the current height; the period
        // is read once here, and later updates take effect only on the next showBarrage call.
        var topMargin = getRandomTopMargin()
        disposable = Observable.interval(0, itemDelay, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformer())
                .subscribe {
                    // Disposing before refilling lets the recursive showBarrage start a fresh
                    // interval. With recycle on but an empty cacheData, playback just stops and no
                    // callback fires.
                    if (data.isEmpty()) {
                        disposable?.dispose()

                        //重新播放动画
                        if (recycle && CommUtil.notEmpty(cacheData)) {
                            data.addAll(cacheData!!)
                            showBarrage()
                        } else if(!recycle) {
                            //不循环播放时，播完后通知回调
                            dataCallback?.onResult(null)
                        }

                        return@subscribe
                    }

                    count++
                    val identify = count % maxItems
                    // A child whose tag matches the slot is reused; if it is missing or has
                    // foreign params, a new row is inflated with wrap-content width and lineHeight
                    // height.
                    var rootView = findViewWithTag<View>(identify)
                    var llParams = rootView?.layoutParams as? LayoutParams
                    if (rootView == null || llParams == null) {
                        rootView = FrameLayout.inflate(context, R.layout.view_item_barrage, null)
                        rootView.tag = identify
                        llParams = LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight)
                        addView(rootView, llParams)
                    }

                    topMargin = getRandomTopMargin()
                    llParams.topMargin = topMargin
                    rootView.layoutParams = llParams

                    // Clears any old animation on a reused row before it is rebound and animated
                    // again.
                    rootView.clearAnimation()
                    setItemData(rootView, data.pop())
                }
    }

    /** 设置弹幕的数据 */
    private fun setItemData(view: View, item: Barrage) {
        // Glide requests exist only when hosted in a BaseActivity; otherwise the gift image load
        // is skipped through the safe calls.
        val activity = context as? BaseActivity
        val glideRequests = activity?.glideRequests

        view.apply {
            val item1 = findViewById<View>(R.id.item1)!!
            val item2 = findViewById<View>(R.id.item2)!!
            val item3 = findViewById<View>(R.id.item3)!!
            val item1Avatar1 = findViewById<CircleImageView>(R.id.item1Avatar1)!!
            val item1Avatar2 = findViewById<CircleImageView>(R.id.item1Avatar2)!!
            val item2Avatar1 = findViewById<CircleImageView>(R.id.item2Avatar1)!!
            val item2Avatar2 = findViewById<CircleImageView>(R.id.item2Avatar2)!!
            val item3Avatar1 = findViewById<CircleImageView>(R.id.item3Avatar1)!!
            val item3Avatar2 = findViewById<CircleImageView>(R.id.item3Avatar2)!!
            val item1Photo = findViewById<ImageView>(R.id.item1Photo)!!
            val item1Text  = findViewById<TextView>(R.id.item1Text)!!
            val item3Text  = findViewById<TextView>(R.id.item3Text)!!
            val llRoot = findViewById<FrameLayout>(R.id.llRoot)!!

            //当前样式下用于显示创建者和目标用户头像的控件
            var avatar1 = item3Avatar1
            // item3's avatars are the default; the item1 and item2 branches reassign these so the
            // shared avatar loading below targets the right layout.
            var avatar2 = item3Avatar2

            if (backgroundDrawable > 0) llRoot.setBackgroundResource(backgroundDrawable)

            // All three layouts are hidden first because reused rows may still show the layout of
            // a previous type.
            item1.visibility = View.GONE
            item2.visibility = View.GONE
            item3.visibility = View.GONE

            val fiveDp = Contexts.dip2px(5f)

            // Reset on every bind since only self chat messages get the border further down.
            item3.background = Contexts.getDrawable(R.color.transparent)
            // Types 2 and 3 use item1; only type 3 with data fills the gift image, at a 25dp
            // thumbnail (fiveDp * 5), and its text.
            if (item.type == 2 || item.type == 3) {
                item1.visibility = View.VISIBLE
                if (item.type == 3 && CommUtil.notEmpty(item.data)) {
                    val giftContent = item.data?.get("giftContent")?.toString()
                    val giftPhoto = item.data?.get("giftPhoto")?.toString()
                    glideRequests?.load(StringUtil.getThumbnailUrl(giftPhoto, fiveDp * 5, fiveDp * 5))?.into(item1Photo)
                    item1Text.text = giftContent
                }
                avatar1 = item1Avatar1
                avatar2 = item1Avatar2
            } else if (item.type == 4) {
                item2.visibility = View.VISIBLE
                avatar1 = item2Avatar1
                avatar2 = item2Avatar2
            } else if (item.type == 5 || item.type == 6 || item.type == 7 || item.type == 10 || item.type == 11) { //设置两个头像
                item3.visibility = View.VISIBLE
                item3Avatar1.visibility = View.VISIBLE
                item3Avatar2.visibility = View.VISIBLE

                val spannableString = when (item.type) {
                    // The span covers characters 1 to 4 (end 5 is exclusive).
                    5 -> SpannableString("在音波中牵手成功").apply { setSpan(ForegroundColorSpan(Color.parseColor("#7545FF")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    6 -> {
                        // A missing or unparsable taskType defaults to 2, which selects the song
                        // label and its orange highlight.
                        val taskType = CommUtil.parseInt(item.data?.get("taskType"), 2)
                        val isSong = taskType == 2
                        val text = if (isSong) "Pia歌" else "Pia戏"
                        val taskDesc = item.data?.get("taskDesc")?.toString() ?: ""
                        SpannableString("在音波完成了${text}任务${taskDesc}").apply {
                            setSpan(ForegroundColorSpan(Color.parseColor("#7545FF")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // Colors the trailing taskDesc; an empty description gives a
                            // zero-length span at the end.
                            setSpan(ForegroundColorSpan(Color.parseColor(if (isSong) "#FF9454" else "#FF66C0")), length - taskDesc.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    7 -> SpannableString("在音波完成了真心话问题").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#7545FF")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Highlights the last five characters of the fixed text.
                        setSpan(ForegroundColorSpan(Color.parseColor("#AD5DFF")), length - 5, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    10 -> SpannableString("在音波中揭开了面具").apply { setSpan(ForegroundColorSpan(Color.parseColor("#FF4A81")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    11 -> SpannableString("在星际偶遇中相遇了").apply { setSpan(ForegroundColorSpan(Color.parseColor("#FF8828")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    else -> null
                }
                item3Text.text = spannableString
            } else if (item.type == 8 || item.type == 9) { //有胜负结果时
                // Win results show only the first avatar.
                item3.visibility = View.VISIBLE
                item3Avatar1.visibility = View.VISIBLE
                item3Avatar2.visibility = View.GONE

                val spannableString = when (item.type) {
                    8 -> SpannableString("在涂鸦拍卖中获胜").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#5DFFDB")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    9 -> SpannableString("在音波房间中获胜收到一朵花").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#FF8828")), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> null
                }
                item3Text.text = spannableString
            } else if (item.type == 1) {
                item3.visibility = View.VISIBLE
                item3Avatar1.visibility = View.VISIBLE
                item3Avatar2.visibility = View.GONE

                val content = item.content ?: ""
                if (!item.nickname.isNullOrBlank()) {
                    val simpleNickname = "${item.nickname}："
                    val spannableString = SpannableString(simpleNickname + content)
                    spannableString.setSpan(ForegroundColorSpan(if (item.creator?.isVip == true) ColorUtil.parse("#FF4571") else Contexts.getColor(R.color.white_trans_99)), 0, simpleNickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    item3Text.text = spannableString
                } else {
                    item3Text.text = content
                }
            } else {
                // Any other type is treated as a chat message: the avatar comes from item.avatar
                // and VIP comes from item.isVip rather than from creator.
                item3.visibility = View.VISIBLE
                if (!item.avatar.isNullOrBlank()) {
                    item3Avatar1.visibility = View.VISIBLE
                    Contexts.setSimpleAvatar(item.avatar, item3Avatar1, width = fiveDp * 4)
                } else {
                    item3Avatar1.visibility = View.GONE
                }
                item3Avatar2.visibility = View.GONE

                //聊天区消息
                if (!item.nickname.isNullOrBlank()) {
                    val simpleNickname = "${item.nickname}："
                    val spannableString = SpannableString(simpleNickname + (item.content ?: ""))
                    spannableString.setSpan(ForegroundColorSpan(if (item.isVip) ColorUtil.parse("#FF4571") else Contexts.getColor(R.color.white_trans_99)), 0, simpleNickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    item3Text.text = spannableString
                } else {
                    item3Text.text = item.content
                }

                //聊天区边框
                if (item.isSelf) item3.background = Contexts.getDrawable(R.drawable.round_border_yellow)
            }

            //创建者头像
            if (item.creator != null && avatar1.visibility == View.VISIBLE) {
                Contexts.setSimpleAvatar(item.creator!!.photo, avatar1, width = fiveDp * 4)
            }

            //目标用户头像
            if (item.target != null && avatar2.visibility == View.VISIBLE) {
                Contexts.setSimpleAvatar(item.target!!.photo, avatar2, width = fiveDp * 4)
            }
        }

        // Uses this view's width, not the item's, so each row starts at the right edge and ends
        // one full width past the left. Duration example: width equal to screenWidth and a random
        // value of 5000..5999 gives 10000..11998 ms.
        view.x = width.toFloat()
        //滚动时长按控件宽度与屏幕宽度的比例缩放
        val duration = width * 2f / Contexts.screenWidth * Random.nextLong(5000, 6000)
        view.animate()
                .x(-width.toFloat())
                .setDuration(duration.toLong())
                .setInterpolator(LinearInterpolator())
                .setStartDelay(if (count == 0) 0 else Random.nextLong(400))
                .start()

        // Only set when a listener exists at bind time.
        if (onItemClickListener != null) {
            view.setOnClickListener { onItemClickListener!!.onResult(item) }
        }
    }

    /** 根据控件可容纳的行数更新itemDelay，并返回当前弹幕的顶部距离 */
    private fun getRandomTopMargin() : Int {
        val h = height - paddingTop - paddingBottom //控件可算的高度

        // Rows that fit, counting a gap after each row. For example, h=300, lineHeight=90 and
        // itemTopMargin=15 give 315/105 = 3 rows, and itemDelay = 5000/4.5 ≈ 1111 ms.
        val max = (h + itemTopMargin) / (lineHeight + itemTopMargin)  //可容纳的弹幕行数
        itemDelay = when {
            // With one row or none, the fixed 4200 ms delay spaces the items out instead.
            max <= 1 -> 4200
            else -> (itemInterval / (max * 1.5f)).toLong()
        }

        // Rows are cycled by count rather than chosen at random; the guard avoids division by
        // zero. For example, count 4 and max 3 give row 1, placed at 105 px.
        val inter = count % if (max == 0) 1 else max
        return if (inter == 0) 0 else inter * (lineHeight + itemTopMargin)
    }
}
