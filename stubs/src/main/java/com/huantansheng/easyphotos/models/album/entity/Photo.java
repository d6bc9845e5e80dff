// Stand-in for EasyPhotos' Photo (not served here): one picked image or video.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {

    public String name;
    public Uri uri;
    /** readable file path */
    public String path;
    /** mime type, e.g. image/jpeg, video/mp4 */
    public String type;
    /** bytes */
    public long size;
    public int width;
    public int height;
    /** ms, videos only */
    public long duration;

    public Photo(String name, Uri uri, String path, String type, long size, int width, int height, long duration) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.type = type;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }
}
