/*
 * Gives EasyPhotos an image loader that passes each photo Uri to Glide for the given ImageView.
 * The single instance is created lazily on the first getInstance call and reused after that.
 */
package com.obvavex.album

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * EasyPhotos 相册使用 Glide 加载图片
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val engine by lazy { GlideEngine() }

        @JvmStatic
        fun getInstance(): GlideEngine = engine
    }
}
