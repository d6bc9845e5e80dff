/*
 * Draws a row of rounded bars that jitter in height with the current volume, like a voice meter.
 * Each measure pass rebuilds the bar geometry from the spec size. Each draw gives every bar a new
 * random height scaled by the shared volume ratio, then schedules another frame while playing.
 * setVolume feeds that ratio, start begins the redraw loop, and stop ends it after one last frame
 * at minimum height.
 */
package com.obvavex.base.view.voice

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.obvavex.base.R
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * 动态声音矩形
 */
class SoundRectView(context: Context,attrs: AttributeSet?) :View(context, attrs){
    companion object{
        /**
         * Lives in the companion, so every instance shares one level; setVolume caps it at 1 and
         * stop resets it to 0.
         */
        var volumeRatio=0f//当前声音音量
        const val alignLeft=0
        const val alignRight=1
    }

    private val mPaint=Paint()
    private val mRectF= RectF()
    private val mSoundRects= arrayListOf<SoundRect>()
    private var rectWidth =0//单个矩形宽度
    private var rectSpace=0//矩形间隔
    private var minHeight=0//矩形最小高度
    private var rectNum=5//矩形 个数
    private var align=alignLeft//对齐方式
    private var maxVolume=100//音量最大值
    private var playing=false

    init {
        val typedArray= context.obtainStyledAttributes(attrs,R.styleable.SoundRectView)
        val defColor=Color.BLACK//默认 矩形颜色
        val color=typedArray.getColor(R.styleable.SoundRectView_rect_color,defColor)
        rectWidth=typedArray.getDimensionPixelOffset(R.styleable.SoundRectView_rect_width,25)
        rectSpace=typedArray.getDimensionPixelOffset(R.styleable.SoundRectView_rect_space,5)
        minHeight=typedArray.getDimensionPixelOffset(R.styleable.SoundRectView_rect_initHeight,4)
        rectNum=typedArray.getInt(R.styleable.SoundRectView_rect_num,4)
        align=typedArray.getInt(R.styleable.SoundRectView_rect_align,alignLeft)
        maxVolume=typedArray.getInt(R.styleable.SoundRectView_rect_maxVolume,120)
        mPaint.isAntiAlias=true
        mPaint.color=color
        mPaint.style=Paint.Style.FILL
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Bars are rebuilt from the spec sizes on every measure pass, so their layout follows the
        // latest measurement.
        if(widthMeasureSpec!=0&&heightMeasureSpec!=0){
            val viewWidth=MeasureSpec.getSize(widthMeasureSpec)
            val viewHeight=MeasureSpec.getSize(heightMeasureSpec)
            initRects(viewWidth,viewHeight)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        if(mSoundRects.isNotEmpty()){
            // Indexes up to rectNum, relying on initRects having filled exactly that many bars
            // whenever the list is non-empty.
            for(ind in 0 until rectNum){
                val rect=mSoundRects[ind]
                rect.change()
                mRectF.left=rect.left.toFloat()
                mRectF.right=rect.right.toFloat()
                mRectF.top=rect.top.toFloat()
                mRectF.bottom=rect.bottom.toFloat()
                // A corner radius of half the bar width gives rounded ends.
                canvas.drawRoundRect(mRectF,(rectWidth /2).toFloat(),(rectWidth /2).toFloat(),mPaint)
            }
        }
        if (playing) {
            // Reposting from onDraw is what drives the animation; each frame re-randomizes every
            // bar.
            postInvalidateDelayed(100)
        }
    }

    private fun initRects(width:Int,height:Int){
        mSoundRects.clear()
        if(width>0&&height>0){
            for(ind in 0 until rectNum){
                val rect=SoundRect(minHeight,height)
                if(align== alignLeft){
                    // With width 25 and space 5, bar 2 spans 60 to 85.
                    rect.left=(rectWidth +rectSpace)*ind
                    rect.right=rect.left+ rectWidth
                }else if(align== alignRight){
                    // Counts from the right edge: in a 300-wide view, bar 1 spans 245 to 270.
                    rect.right=width-(rectWidth +rectSpace)*ind
                    rect.left=rect.right- rectWidth
                }
                rect.init()
                mSoundRects.add(rect)
            }
        }
    }

    //构建 单个声波矩形
    class SoundRect(val minHeight:Int, val maxHeight:Int){
        var left=0
        var right=0
        var top=0
        var bottom=0

        fun init(){
            // Centers the bar vertically: maxHeight 100 and minHeight 4 give top 48 and bottom 52.
            top=(maxHeight-minHeight)/2
            bottom=top+minHeight
        }

        fun change(){
            val baseVolume=(maxHeight-minHeight)
            val volume=Random.nextFloat()*volumeRatio
            // With ratio 0.5 and random 0.6, height is 4 + 96 × 0.3 = 32.8, which rounds to 33, so
            // the bar spans 33 to 66.
            val currentHeight=(minHeight+baseVolume*volume).roundToInt()
            top=(maxHeight-currentHeight)/2
            bottom=top+currentHeight
        }
    }

    //根据 当前音量 调整矩形高度
    fun setVolume(volume:Int){
        // Volume 60 with maxVolume 120 gives a ratio of 0.5.
        volumeRatio=volume.toFloat()/ maxVolume
        if(volumeRatio>1f){volumeRatio=1f}
    }

    fun start() {
        if (!playing) {
            playing=true
            postInvalidateDelayed(100)
        }
    }

    fun stop() {
        if (playing) {
            playing=false
            volumeRatio=0f
            invalidate()
        }
    }
}
