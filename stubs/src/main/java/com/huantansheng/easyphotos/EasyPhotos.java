// Stand-in for EasyPhotos (not served here): the album is replaced by the system picker, see AlbumBuilder.
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /**
     * @param isShowCamera whether the album offers taking a new photo/video (the system picker has no camera entry)
     * @param imageEngine  loads the album's thumbnails (the system picker draws its own)
     */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        // isShowCamera and imageEngine are ignored here.
        return new AlbumBuilder(activity);
    }
}
