// Stand-in for EasyPhotos' ImageEngine (not served here): how the album loads a picture into a view.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /**
     * EasyPhotos' interface also declares GIF and bitmap loaders; only loadPhoto is declared here.
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
