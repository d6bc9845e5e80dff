/*
 * Prepares local image files for upload as byte arrays. decodeFile decodes a bitmap, downsampling
 * large images toward a 1280-pixel long side. loadByte re-encodes that bitmap as a quality-80
 * JPEG, while getGifBytes copies a file's bytes unchanged. A single instance is built lazily by
 * Singleton and returned from get().
 */
package com.obvavex.base.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvavex.base.library.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QiNiuManager {

    private final static Singleton<QiNiuManager> gDefault = new Singleton<QiNiuManager>() {
        @Override
        protected QiNiuManager create() {
            return new QiNiuManager();
        }
    };

    public static QiNiuManager get(){
        return gDefault.get();
    }

    private final int MAX_WIDTH = 1280;
    private final int MAX_RATIO = 3;



    private QiNiuManager(){
    }

    public Bitmap decodeFile(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass only reads the image dimensions into opts and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;
        opts.inJustDecodeBounds = false;
        int longSide = Math.max(originWidth, originHeight);
        float ratio = (float) longSide / Math.min(originWidth, originHeight);
        // Very elongated images, whose long side is 3 or more times the short side, are decoded at
        // full size. Example: 4000x3000 has a ratio of 1.33, so inSampleSize is ceil(4000/1280) =
        // 4 and the bitmap comes out at 1000x750.
        if (longSide > MAX_WIDTH && ratio < MAX_RATIO ) {
            opts.inSampleSize = (int) Math.ceil(longSide / (double) MAX_WIDTH);

        } else {
            opts.inSampleSize = 1;
        }
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    public byte[] loadByte(File file) {

        Bitmap bitmap = decodeFile(file);

        // A file that cannot be decoded yields null rather than an empty array.
        if (bitmap == null) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // compress returns false on failure, and the caller then gets null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
                return baos.toByteArray();
            } else {
                return null;
            }
        } finally {
            // The bitmap is recycled whether compression succeeded or not. The caller keeps only
            // the byte array that toByteArray already copied out.
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }

                if (baos != null) {
                    baos.close();
                    baos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] getGifBytes(File file) {

        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        InputStream frameStream = null;
        try {
            frameStream = new FileInputStream(file);
            // The file is copied in 1024-byte chunks. If an IOException occurs, the bytes read so
            // far are returned, possibly an empty array, never null.
            while ((rc = frameStream.read(buff, 0, 1024)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            swapStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(frameStream!=null){
                try {
                    frameStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return swapStream.toByteArray();
    }
}
