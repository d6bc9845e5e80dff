/*
 * String checks and small conversions used across the app: null-tolerant blank tests, URL and
 * file-path classification, image MIME lookup by extension, thumbnail URL building, MD5 hex and
 * joining.
 */
package com.obvavex.base.util

import android.net.Uri
import java.io.File
import java.security.MessageDigest

object StringUtil {

    fun isBlank(s: String?): Boolean {
        return s.isNullOrEmpty()
    }

    fun isTrimBlank(s: String?): Boolean {
        return s.isNullOrBlank()
    }

    fun isNotTrimBlank(s: String?): Boolean {
        return !isTrimBlank(s)
    }

    fun isHttp(s: String?): Boolean {
        return s != null && (s.startsWith("http://", true) || s.startsWith("https://", true))
    }

    /**
     * 两个地址是否同源（协议、域名、端口都相同）
     */
    fun isSameOrigin(a: String?, b: String?): Boolean {
        val x = Uri.parse(a ?: return false)
        val y = Uri.parse(b ?: return false)
        return x.scheme.equals(y.scheme, true) && x.host.equals(y.host, true) && x.port == y.port
    }

    /**
     * 是否为本地已存在的文件（绝对路径或 file:// 开头）
     */
    fun isFile(s: String?): Boolean {
        if (isTrimBlank(s)) return false
        val path = s!!.removePrefix("file://")
        return path.startsWith("/") && File(path).exists()
    }

    fun isAsset(s: String): Boolean {
        return s.startsWith("assets://")
    }

    fun isGif(s: String?): Boolean {
        // Any query after the first ? is dropped before the suffix test, so "a.GIF?x=1" counts as
        // a GIF.
        return s != null && s.substringBefore('?').endsWith(".gif", true)
    }

    /**
     * 根据文件名后缀获取图片的mime类型
     */
    fun getImageType(fileName: String): String {
        // A name with no dot gives an empty extension, which falls to image/jpeg like any unknown
        // one; "A.PNG" gives image/png.
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "heic" -> "image/heic"
            else -> "image/jpeg"
        }
    }

    /**
     * 七牛图片缩略图地址，本地图片或已带参数的地址原样返回
     * @param width 最大宽度，0表示不限制
     * @param height 最大高度，0表示不限制
     * @param quality 图片质量 1-100
     */
    fun getThumbnailUrl(url: String?, width: Int = 0, height: Int = 0, quality: Int = 75): String? {
        // Non-http URLs and any URL that already has a query are returned untouched. For example,
        // width 200 and height 0 give url?imageView2/2/w/200/q/75.
        if (!isHttp(url) || url!!.contains("?")) return url
        val builder = StringBuilder(url).append("?imageView2/2")
        if (width > 0) builder.append("/w/").append(width)
        if (height > 0) builder.append("/h/").append(height)
        builder.append("/q/").append(quality)
        return builder.toString()
    }

    fun md5(s: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray())
        // Each digest byte becomes two lowercase hex digits, giving 32 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun combine(items: Collection<String>, sep: String): String {
        return items.joinToString(sep)
    }

    fun combine(items: Array<String>, sep: String): String {
        return items.joinToString(sep)
    }
}
