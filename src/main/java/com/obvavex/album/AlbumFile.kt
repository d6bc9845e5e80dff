package com.obvavex.album

import com.huantansheng.easyphotos.models.album.entity.Photo

/**
 * 相册选中的文件
 * @param path 文件路径
 */
data class AlbumFile(val path: String)

fun Photo.convert(): AlbumFile = AlbumFile(path)
