/*
 * Opens the EasyPhotos picker on the current activity to choose photos or videos, with a new
 * builder set up for each call. The selection is mapped into AlbumFile items through convert() and
 * passed to callback. If no activity is current, nothing opens and callback is never called. If
 * the picker gives a null list, callback receives null.
 */
package com.obvavex.album

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts

object Album {

    /**
     * 选图
     * @param maxNum 最多可选几张
     * @param cropRatio 裁剪比例
     * @param allowGif 是否允许gif
     */
    fun choosePhoto(maxNum: Int = 1, cropRatio: Float = -1f, allowGif: Boolean = true, callback: Callback<List<AlbumFile>>) {
        Contexts.currentActivity?.let {
            val builder = EasyPhotos.createAlbum(it, true, GlideEngine.getInstance())
            builder.enableSystemCamera(true)
            builder.setCount(maxNum)
            // Cropping is used only for a single-image pick with a positive ratio. For example,
            // maxNum 1 with ratio 1.5 crops at 1.5:1. The default ratio of -1, or any maxNum above
            // 1, takes the else branch.
            if(maxNum == 1 && cropRatio > 0) {
                builder.isCrop(true)
                builder.setAspectRatio(cropRatio, 1f)
                builder.enableSingleCheckedBack(true)
                builder.filter("image")
            }else{
                // allowGif is only applied here, so it has no effect when the crop branch runs.
                builder.setGif(allowGif)
                builder.filter("image")
                builder.setSelectMutualExclusion(true)
            }
            // 1024 * 10 = 10240 bytes is the minimum file size passed to the picker.
            builder.setMinFileSize(1024 * 10)
            builder.isCompress(false)
            builder.setPuzzleMenu(false)
            builder.setCleanMenu(false)
            builder.start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                    callback.onResult(photos?.map { it.convert() })
                }
            })
        }
    }

    /**
     * 选视频
     * @param maxNum 最多可选几个视频
     * @param hasCamera 是否显示相机
     */
    fun chooseVideo(maxNum: Int = 1, hasCamera: Boolean = true, callback: Callback<List<AlbumFile>>) {
        Contexts.currentActivity?.let {
            val builder = EasyPhotos.createAlbum(it, hasCamera, GlideEngine.getInstance())
            // This is true only when maxNum is 1. In choosePhoto it is set only in the crop
            // branch.
            builder.enableSingleCheckedBack(maxNum == 1)
            builder.setCount(maxNum)
            builder.filter("video")
            builder.isCompress(false)
            builder.setPuzzleMenu(false)
            builder.setCleanMenu(false)
            builder.start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                    callback.onResult(photos?.map { it.convert() })
                }
            })
        }
    }
}
