/*
 * Turns a plain bitmap into a NinePatchDrawable by writing the binary chunk the platform normally
 * reads from a compiled nine-patch PNG. Callers add stretch ranges per axis, stored as start and
 * end pairs, and build serializes them. An axis with no ranges stretches across its full size.
 */
package com.obvavex.base.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 由普通图片和拉伸区域生成九宫图（手动拼装 Res_png_9patch chunk）
 */
class NinePatchBuilder(private val resources: Resources, private val bitmap: Bitmap) {

    private val xRegions = mutableListOf<Int>()
    private val yRegions = mutableListOf<Int>()

    /** 横向拉伸区域 */
    fun addXRegion(start: Int, width: Int) {
        // Stored as start and end, so addXRegion(10, 20) adds 10 and 30.
        xRegions.add(start)
        xRegions.add(start + width)
    }

    /** 纵向拉伸区域 */
    fun addYRegion(start: Int, height: Int) {
        yRegions.add(start)
        yRegions.add(start + height)
    }

    fun build(): NinePatchDrawable {
        // An empty Rect gives the drawable no padding.
        return NinePatchDrawable(resources, bitmap, buildChunk(), Rect(), null)
    }

    private fun buildChunk(): ByteArray {
        if (xRegions.isEmpty()) addXRegion(0, bitmap.width)
        if (yRegions.isEmpty()) addYRegion(0, bitmap.height)
        // One color slot per cell of the grid the divs form: one x range and one y range give
        // (2+1)*(2+1) = 9.
        val colorCount = (xRegions.size + 1) * (yRegions.size + 1)
        // A 32-byte header plus 4 bytes per div and per color; the 9-cell example takes 32 +
        // (2+2+9)*4 = 84 bytes.
        val buffer = ByteBuffer.allocate(32 + (xRegions.size + yRegions.size + colorCount) * 4)
            .order(ByteOrder.nativeOrder())
        buffer.put(1.toByte()) // wasDeserialized
        buffer.put(xRegions.size.toByte()) // numXDivs
        buffer.put(yRegions.size.toByte()) // numYDivs
        buffer.put(colorCount.toByte()) // numColors
        buffer.putInt(0) // xDivsOffset
        buffer.putInt(0) // yDivsOffset
        buffer.putInt(0) // paddingLeft
        buffer.putInt(0) // paddingRight
        buffer.putInt(0) // paddingTop
        buffer.putInt(0) // paddingBottom
        buffer.putInt(0) // colorsOffset
        // Div values follow the header directly, x before y, then the color slots.
        xRegions.forEach { buffer.putInt(it) }
        yRegions.forEach { buffer.putInt(it) }
        repeat(colorCount) { buffer.putInt(NO_COLOR) }
        return buffer.array()
    }

    companion object {
        private const val NO_COLOR = 0x00000001
    }
}
