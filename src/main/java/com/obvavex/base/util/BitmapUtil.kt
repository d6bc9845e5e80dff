/*
 * Bitmap helpers that capture views, shrink images to a size limit, scale, crop, round, watermark,
 * decode bitmaps, extract video thumbnails and build nine-patch drawables for chat bubbles.
 * Screenshots flow into compressImage, which in turn uses calculateInSampleSize when target
 * dimensions are given. The chat-bubble loader first tries two lazily created weak caches on the
 * calling thread. On a miss it hands off to CommUtil.runOnWorkThread, which downloads, decodes and
 * caches the image. The drawable is built from the image's own chunk, or from a stretch column
 * found by scanning pixels and passed to createNinePatchWithInsets.
 */
package com.obvavex.base.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.StateListDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View

import com.obvavex.base.R
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.util.file.FileUtil

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.WeakHashMap

object BitmapUtil {
    /**
     * Uses compress = true and the default bgColor, so the capture keeps transparency and is
     * limited to 500 KB.
     */
    fun getViewBitmap(view: View?): Bitmap? = getViewBitmap(view, true)

    /**
     *  获取view的截图
     */
    fun getViewBitmap(view: View?, compress: Boolean, bgColor: Int = Int.MAX_VALUE): Bitmap? {
        if (view == null) {
            return null
        }
        val width = view.width
        val height = view.height
        // A view that has not been laid out yet has zero size, and createBitmap would throw for
        // it.
        if (width <= 0 || height <= 0) {
            // 宽高为0 说明还没有进行布局，不然会异常 java.lang.IllegalArgumentException: width and height must be > 0
            return null
        }
        val screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            ?: return null

        val canvas = Canvas(screenshot)
        // Int.MAX_VALUE means no background fill. The same test picks hasAlpha, so a filled
        // capture is recompressed as JPEG/RGB_565 and an unfilled one as PNG/ARGB_8888.
        if (bgColor != Int.MAX_VALUE) {
            canvas.drawColor(bgColor)
        }
        view.draw(canvas)
        // For example, a 1080x1920 ARGB_8888 capture holds 8,294,400 bytes, well over 500*1024, so
        // it goes through compression.
        return if (compress) compressImage(
            screenshot,
            500,
            hasAlpha = bgColor == Int.MAX_VALUE
        ) else screenshot
    }

    /**
     *  按指定高度截取view的图片，在后台线程压缩后回调
     */
    @JvmStatic
    fun getViewBitmap(view: View, height: Int, callback: Callback<Bitmap?>?) {
        // Only the view width is checked; the height comes from the caller. On this early return
        // the callback is never invoked.
        if (height <= 0 || view.width <= 0) {
            // 宽高为0 说明还没有进行布局，不然会异常 java.lang.IllegalArgumentException: width and height must be > 0
            return
        }
        val screenshot = Bitmap.createBitmap(view.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshot)
        // Drawing happens on the calling thread. Only the compression is moved to a worker, and
        // its result reaches the callback through onUiCallback.
        view.draw(canvas)

        CommUtil.runOnWorkThread(object : BackgroundWork<Bitmap?> {
            override fun onBackground(): Bitmap? =
                compressImage(screenshot)

            override fun onUiCallback(data: Bitmap?) {
                callback?.onResult(data)
            }
        }, Contexts.currentActivity)
    }

    @JvmStatic
    fun loadFromFile(context: Context, path: String?): Bitmap? {
        val uri = Uri.fromFile(File(path))
        // Only IOException is mapped to null; other exceptions from the content resolver
        // propagate.
        return try {
            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } catch (e: IOException) {
            return null
        }
    }

    fun getSize(photoPath: String?): IntArray? {
        if (photoPath == null) {
            return null
        }
        // inJustDecodeBounds reads only the header and allocates no pixels; when decoding fails,
        // BitmapFactory leaves both sizes at -1.
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoPath, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    @JvmOverloads
    fun compressImage(bitmap: Bitmap?, kb: Int = 500): Bitmap? =
        compressImage(bitmap, kb, 0, 0, false)

    fun compressImage(bitmap: Bitmap?, kb: Int, hasAlpha: Boolean): Bitmap? =
        compressImage(bitmap, kb, 0, 0, hasAlpha)

    // 压缩图片：超过kb大小时先按目标宽高采样，再逐步降低质量
    fun compressImage(
        image: Bitmap?,
        kb: Int,
        maxWidth: Int,
        maxHeight: Int,
        hasAlpha: Boolean
    ): Bitmap? {
        if (image == null) {
            return null
        }
        var result: Bitmap? = image
        // allocationByteCount is the in-memory pixel size, while the quality loop below measures
        // encoded bytes, so the two checks test different quantities against the same kb limit.
        val originSize = image.allocationByteCount
        if (originSize <= kb * 1024) {
            return result
        }
        // When RomUtil.isMemoryAvailable(30) reports false, the original bitmap is returned
        // untouched.
        if (!RomUtil.isMemoryAvailable(30)) {
            return result
        }

        var sampleSize = 1
        // Subsampling happens only when both maxima are positive; both short overloads pass 0, 0
        // and never subsample.
        if (maxWidth > 0 && maxHeight > 0) {
            sampleSize = calculateInSampleSize(
                image.width, image.height,
                maxWidth, maxHeight
            )
        }
        var quality = 90
        val bitmapFormat =
            if (hasAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val baos = ByteArrayOutputStream()
        image.compress(bitmapFormat, quality, baos)

        // The quality-90 encoding is decoded again at 1/sampleSize scale. Without alpha it uses
        // RGB_565, which takes 2 bytes per pixel instead of 4. If that already fits, it is
        // returned; otherwise the smaller bitmap is re-encoded for the quality loop.
        if (sampleSize > 1) {
            val sampleOptions = BitmapFactory.Options()
            sampleOptions.inPreferredConfig =
                if (hasAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            sampleOptions.inSampleSize = sampleSize
            result =
                BitmapFactory.decodeStream(ByteArrayInputStream(baos.toByteArray()), null, sampleOptions)
            baos.reset()
            if (result!!.allocationByteCount <= kb * 1024) {
                return result
            }
            result.compress(bitmapFormat, quality, baos)
        }
        // Quality drops by 5 per pass, from 90 down to 5, so there are at most 17 re-encodings.
        // Integer division rounds down, so 512,900 encoded bytes count as 500 KB and pass for kb =
        // 500.
        while (quality > 5 && baos.toByteArray().size / 1024 > kb) {
            quality -= 5
            baos.reset()
            result.compress(bitmapFormat, quality, baos)
        }
        val sampleOptions = BitmapFactory.Options()
        sampleOptions.inPreferredConfig =
            if (hasAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        // The result is a fresh decode of the last encoding. Only its encoded size was bounded by
        // kb, so its pixel memory can still exceed it.
        result = BitmapFactory.decodeStream(ByteArrayInputStream(baos.toByteArray()), null, sampleOptions)
        return result
    }

    /**
     * 把任意大小的图片缩放到指定宽高
     */
    fun scaleImage(bitmap: Bitmap?, desWidth: Int, desHeight: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val matrix = Matrix()
        var result = bitmap
        val rawWidth = bitmap.width
        val rawHeight = bitmap.height
        // If any dimension is zero, the original instance is returned. Otherwise the two axes
        // scale independently: 200x100 to 100x100 uses 0.5 and 1.0, so the aspect ratio is not
        // kept.
        if (desHeight != 0 && desWidth != 0 && rawWidth != 0 && rawHeight != 0) {
            // 缩放图片动作
            matrix.postScale(
                desWidth / rawWidth.toFloat(), desHeight
                        / rawHeight.toFloat()
            )
            result = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight, matrix, true)
        }
        return result
    }

    // 将图片缩放后居中绘制到指定宽高的新图片上
    fun centerCrop(bitmap: Bitmap, desWidth: Int, desHeight: Int): Bitmap {
        val rawWidth = bitmap.width
        val rawHeight = bitmap.height
        // An exact size match returns the same instance rather than a copy.
        if (rawWidth == desWidth && rawHeight == desHeight) {
            return bitmap
        }
        val result = Bitmap.createBitmap(desWidth, desHeight, bitmap.config!!)
        var scale: Float // 所用的缩放比例
        var dx = 0f
        var dy = 0f // 写入坐标的偏移量

        // Aspect ratios are compared by cross-multiplying. For raw 100x200 to 100x100, 20000 >
        // 10000, so scale = 1 and dy = (100 - 200) * 0.5 = -50, which cuts 50 px from the top and
        // from the bottom.
        if (desWidth * rawHeight > desHeight * rawWidth) { // 按宽度缩放，纵向居中
            scale = desWidth / rawWidth.toFloat()
            dy = (desHeight - rawHeight * scale) * 0.5f
        } else {
            scale = desHeight / rawHeight.toFloat()
            dx = (desWidth - rawWidth * scale) * 0.5f
        }
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, matrix, null)
        // Detaches result from the canvas once drawing is done.
        canvas.setBitmap(null)
        return result
    }

    // 返回圆角图片
    fun cornerCrop(bitmap: Bitmap, corner: Int): Bitmap {
        val result = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        paint.isAntiAlias = true
        // Starts fully transparent so that the area outside the rounded rect stays clear.
        canvas.drawARGB(0, 0, 0, 0)
        // Only this paint's alpha matters; the red never shows, because SRC_IN keeps the image's
        // own colours.
        paint.color = Color.RED
        canvas.drawRoundRect(rectF, corner.toFloat(), corner.toFloat(), paint)
        // SRC_IN keeps image pixels only where the rounded rect was drawn, which leaves the
        // corners transparent. The output is always ARGB_8888.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return result
    }

    // 返回带有水印的图片.
    fun getWatermarkBitmap(source: Bitmap?): Bitmap? {
        if (source == null) {
            return null
        }
        var result = source
        val watermarkBitmap = Contexts.getBitmap(R.mipmap.ic_add_album)
        // If the watermark is missing or larger than the source, the method returns null, not the
        // source.
        if (watermarkBitmap != null && watermarkBitmap.width <= source.width && watermarkBitmap.height <= source.height) {
            val w = source.width
            val h = source.height
            val cv: Canvas
            // A mutable source is drawn on directly, so the caller's bitmap is changed and
            // returned as the result.
            if (source.isMutable) { //直接用原始图片画水印
                cv = Canvas(source)
            } else {    //创建新图片画水印
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                cv = Canvas(result)
                cv.drawBitmap(source, 0f, 0f, null)

            }
            // The watermark is placed 50 px from the right edge with its top 100 px above the
            // bottom. A watermark taller than 100 px is clipped at the bottom edge.
            cv.drawBitmap(
                watermarkBitmap, (w - watermarkBitmap.width - 50).toFloat(), (h - 100).toFloat(),
                null
            )
            recycle(watermarkBitmap)
            return result
        }
        return null
    }

    @JvmStatic
    fun isGifPath(imagePath: String?): Boolean {
        // This needs the ".gif" extension in any letter case. isGif also accepts bare suffixes
        // such as "GIF" or "image/gif".
        return imagePath != null && imagePath.endsWith(".gif", true)
    }

    @JvmStatic
    fun isGif(suffix: String?): Boolean {
        return !suffix.isNullOrBlank() && suffix.endsWith("gif", true)
    }

    @JvmStatic
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun calculateInSampleSize(
        srcWidth: Int, srcHeight: Int,
        destWidth: Int, destHeight: Int
    ): Int {
        var inSampleSize = 1
        // Returns the largest power of two that keeps both halved dimensions at or above the
        // target. For example, 4000x3000 to 1000x1000 gives 2, because at 4 the halved height
        // would be 750. Targets must be positive; compressImage only calls this when both are.
        if (srcHeight > destHeight || srcWidth > destWidth) {
            val halfHeight = srcHeight / 2
            val halfWidth = srcWidth / 2
            while (halfHeight / inSampleSize >= destHeight && halfWidth / inSampleSize >= destWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    //region 状态图片
    fun getStateDrawable(normal: Int, pressed: Int): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry. The empty state array added next matches every state.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            Contexts.getDrawable(pressed)
        )
        stateListDrawable.addState(IntArray(0), Contexts.getDrawable(normal))
        return stateListDrawable
    }
    //endregion 状态图片

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A drawable without intrinsic size reports -1 here, and createBitmap rejects that, so
        // callers must pass sized drawables.
        val width: Int = drawable.intrinsicWidth
        val height: Int = drawable.intrinsicHeight
        drawable.setBounds(0, 0, width, height)
        // A fully opaque drawable needs no alpha, so RGB_565 halves the memory.
        val config =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A missing file gives 0, 0, while an undecodable stream gives -1, -1 through the stream
     * overload.
     */
    fun decodeBound(file: File?): IntArray {
        var `is`: FileInputStream? = null
        return try {
            `is` = FileInputStream(file)
            decodeBound(`is`)
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
            intArrayOf(0, 0)
        } finally {
            if (`is` != null) {
                try {
                    `is`.close()
                    `is` = null
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * 取得图片的宽和高
     */
    fun decodeBound(`is`: InputStream?): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(`is`, null, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    fun decode(`is`: InputStream): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        try {
            // Rewinds to the stream's last mark so that a stream already read by decodeBound can
            // be decoded again. A failing reset is logged, and decoding continues from the current
            // position.
            if (`is`.markSupported()) `is`.reset()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return try {
            BitmapFactory.decodeStream(`is`, null, options)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            null
        }
    }

    //从本地视频文件中获取缩略图作为封面
    fun extractThumbnail(videoPath: String?, thumbPath: String?): Boolean {
        var result = false
        // A blank thumbPath yields false. An existing thumbnail file yields true without the video
        // being read.
        if (StringUtil.isNotTrimBlank(thumbPath)) {
            if (!File(thumbPath).exists()) {
                //如果截图文件不存在，则解析视频创建截图
                val bitmap =
                    ThumbnailUtils.createVideoThumbnail(videoPath ?: "", MediaStore.Video.Thumbnails.MINI_KIND)
                //写图片文件
                result = FileUtil.saveBitmap(bitmap, File(thumbPath))
            } else {
                result = true
            }
        }
        return result
    }

    @JvmStatic
    fun rotateBitmap(src: Bitmap, degree: Int): Bitmap {
        val w = src.width
        val h = src.height
        val matrix = Matrix()
        matrix.setRotate(degree.toFloat())
        // createBitmap sizes the output to the rotated bounds, so 90 degrees turns 400x300 into
        // 300x400; filter = true smooths the resampling.
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true)
    }

    // 不按屏幕密度缩放地解码资源图片
    fun decodeResourceNoScale(resources: Resources, id: Int): Bitmap {
        val value = TypedValue()
        try {
            // Opening the raw resource fills value.density with the density of the bucket it came
            // from.
            resources.openRawResource(id, value)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        val opts = BitmapFactory.Options()
        opts.inTargetDensity = value.density
        // With inScaled off, the pixels keep the file's own size whatever the screen density is.
        opts.inScaled = false
        return BitmapFactory.decodeResource(resources, id, opts)
    }

    //region 从文件加载
    fun loadLocalNinePatch(path: String?): NinePatchDrawable? {
        try {
            val bitmap = BitmapFactory.decodeFile(path)
            if (null != bitmap) {
                val chunkData = bitmap.ninePatchChunk
                // Only images that carry a compiled nine-patch chunk become drawables; every other
                // image, and every decode failure, gives null.
                if (NinePatch.isNinePatchChunk(chunkData)) {
                    return NinePatchDrawable(
                        null,
                        bitmap, chunkData, Rect(), null
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    //endregion 从文件加载

    //region 加载九宫图
    private var chatBubbleCache: MutableMap<String, Bitmap>? = null
    /**
     * Both maps stay null until the first background load creates them as synchronized
     * WeakHashMaps. The url map holds bitmaps strongly for as long as its key string is reachable.
     * The offsets map stores the stretch column found for each bitmap.
     */
    private var chatBubbleOffsets: MutableMap<Bitmap, Int>? = null

    fun loadChatBubbleDrawableFromUrl(
        url: String,
        callback: Callback<NinePatchDrawable?>
    ) {
        // This fast path runs on the calling thread, so a cached bitmap with a real chunk is
        // delivered synchronously before the method returns.
        val bitmap = chatBubbleCache?.get(url)
        val chunk: ByteArray? = bitmap?.ninePatchChunk
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            callback.onResult(
                NinePatchDrawable(
                    null,
                    bitmap,
                    chunk,
                    Rect(),
                    null
                )
            )
            return
        } else {
            // A cached bitmap without a chunk is served only if its stretch column has been
            // recorded; otherwise control falls through to the background load.
            val offset = chatBubbleOffsets?.get(bitmap)
            if (bitmap != null && offset != null) {
                //拉伸线只能拉伸一个像素点
                val yTop = bitmap.height / 2 + 6
                callback.onResult(
                    createNinePatchWithInsets(
                        bitmap,
                        offset,
                        1,
                        yTop,
                        1
                    )
                )
                return
            }
        }
        CommUtil.runOnWorkThread(object : BackgroundWork<NinePatchDrawable?> {
            override fun onBackground(): NinePatchDrawable? {
                if (chatBubbleCache == null) {
                    chatBubbleCache = Collections.synchronizedMap(WeakHashMap())
                }
                var bitmap = chatBubbleCache!![url]
                if (bitmap == null) {
                    // The download runs synchronously on the worker. A failed download or decode
                    // passes null to the callback.
                    val file = FileUtil.downloadSynFile(url, FileUtil.ninePatch)
                        ?: return null
                    bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap == null) {
                        return null
                    }
                    chatBubbleCache!![url] = bitmap
                }

                val chunk = bitmap.ninePatchChunk
                if (NinePatch.isNinePatchChunk(chunk)) {
                    return NinePatchDrawable(
                        null,
                        bitmap,
                        chunk,
                        Rect(),
                        null
                    )
                } else {
                    if (chatBubbleOffsets == null) {
                        chatBubbleOffsets = Collections.synchronizedMap(WeakHashMap())
                    }
                    val yTop: Int = bitmap.height / 2 + 6
                    var xLeft = chatBubbleOffsets!![bitmap]
                    if (xLeft == null) {
                        // 从中间向两侧查找上下两端都接近透明的列作为横向拉伸位置
                        val mid: Int = (bitmap.width + 1 shr 1) - 1
                        val stop: Int = mid - 8
                        val step = 5
                        var i = 0
                        while (i <= stop) {
                            var x: Int = mid - i
                            var alpha1 = bitmap.getPixel(x, 8) ushr 24
                            var alpha2 = bitmap.getPixel(
                                x,
                                bitmap.height - 1
                            ) ushr 24
                            if (alpha1 < 50 && alpha2 < 50) {
                                xLeft = x
                                break
                            }
                            x = mid + i
                            alpha1 = bitmap.getPixel(x, 8) ushr 24
                            alpha2 = bitmap.getPixel(x, bitmap.height - 1) ushr 24
                            if (alpha1 < 50 && alpha2 < 50) {
                                xLeft = x
                                break
                            }
                            i += step
                        }
                        // No match leaves i at 45, which is past stop, so mid is used. Bitmaps
                        // narrower than 17 px make stop negative and always get mid.
                        if (i > stop) {
                            xLeft = mid
                        }

                        // A match left of centre is moved one pixel further left. The stored value
                        // lets later calls on the same bitmap take the fast path above.
                        chatBubbleOffsets!![bitmap] = if (xLeft!! < mid) xLeft - 1 else xLeft
                        //拉伸线只能拉伸一个像素点
                        return createNinePatchWithInsets(
                            bitmap,
                            if (xLeft < mid) xLeft - 1 else xLeft,
                            1,
                            yTop,
                            1
                        )
                    }
                    //拉伸线只能拉伸一个像素点
                    return createNinePatchWithInsets(bitmap, xLeft, 1, yTop, 1)
                }
            }

            override fun onUiCallback(data: NinePatchDrawable?) {
                callback.onResult(data)
            }
        })

    }

    /**
     * 根据指定的bitmap和拉伸区域来创建九宫图
     * @param bitmap  原始图片
     * @param startX  横向拉伸区域起点
     * @param offsetX 横向拉伸区域长度
     * @param startY  纵向拉伸区域起点
     * @param offsetY 纵向拉伸区域长度
     */
    fun createNinePatchWithInsets(
        bitmap: Bitmap,
        startX: Int, offsetX: Int, startY: Int,
        offsetY: Int
    ): NinePatchDrawable? {
        // Any exception while building is logged and turned into null, which then reaches the
        // loader's callback.
        try {
            val builder = NinePatchBuilder(Contexts.context.resources, bitmap)
            builder.addXRegion(startX, offsetX)
            builder.addYRegion(startY, offsetY)
            return builder.build()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    //endregion 加载九宫图
}
