// Stand-in for EasyPhotos' SelectCallback (not served here): receives what the user picked.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {

    /**
     * @param photos     the picked files, or null when the user cancelled
     * @param paths      their file paths, in the same order (null when cancelled)
     * @param isOriginal whether the user asked for the original (uncompressed) files
     */
    public abstract void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean isOriginal);
}
