package com.obvavex.base.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.util.file.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Answers a MediaStore-style query with a `_data` column. */
class DataColumnProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf("/sdcard/DCIM/${uri.lastPathSegment}.jpg")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaUtilsTest {

    /**
     * A 100x50 source, created fresh for each test instance.
     */
    private val bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)

    /**
     * Formats a bitmap as "WxH"; the !! makes a null result fail the test.
     */
    private fun Bitmap?.size() = "${this!!.width}x$height"

    @Test
    fun bitmapScaleCropCornersAndRotate() {
        assertEquals("20x10", BitmapUtil.scaleImage(bitmap, 20, 10).size())
        // A target width of 0 returns the same instance, unscaled.
        assertSame(bitmap, BitmapUtil.scaleImage(bitmap, 0, 10))
        // A target equal to the source size returns the source itself.
        assertSame(bitmap, BitmapUtil.centerCrop(bitmap, 100, 50))
        assertEquals("30x30", BitmapUtil.centerCrop(bitmap, 30, 30).size())
        val round = BitmapUtil.cornerCrop(bitmap, 8)
        assertEquals("100x50", round.size())
        assertEquals(Bitmap.Config.ARGB_8888, round.config)
        // A 90-degree turn swaps width and height.
        assertEquals("50x100", BitmapUtil.rotateBitmap(bitmap, 90).size())
        assertEquals(2, BitmapUtil.calculateInSampleSize(400, 400, 100, 150))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun centerCropFillsTheWholeTarget() {
        for ((w, h) in listOf(50 to 100, 100 to 50)) {
            // Both a tall and a wide red source; red in the crop's opposite corners shows the crop
            // covers the whole 30x30 target.
            val crop = BitmapUtil.centerCrop(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, 30, 30)
            assertEquals(listOf(Color.RED, Color.RED), listOf(crop.getPixel(0, 0), crop.getPixel(29, 29)))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWatermarkMarksThePhotoAboveItsBottomRight() {
        val photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val marked = BitmapUtil.getWatermarkBitmap(photo)!!
        // ic_add_album（xxhdpi 60px）在默认密度下解码为 20px，画在 (400-20-50, 400-100)
        assertTrue(marked.getPixel(340, 310) != Color.WHITE)
        assertEquals(Color.WHITE, marked.getPixel(20, 20))
    }

    @Test
    fun bitmapWatermarkAndCompress() {
        val mutable = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // A mutable bitmap is marked in place and comes back as the same object.
        assertSame(mutable, BitmapUtil.getWatermarkBitmap(mutable))
        val fixed = mutable.copy(Bitmap.Config.ARGB_8888, false)
        // An immutable copy cannot be drawn on, yet a 400x400 result still comes back.
        assertEquals("400x400", BitmapUtil.getWatermarkBitmap(fixed).size())

        // With a limit of 500, the small bitmap comes back unchanged.
        assertSame(bitmap, BitmapUtil.compressImage(bitmap, 500))
        val big = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
        // Bounded to 200x200, the 800x800 source gives a new bitmap that uses less memory.
        val small = BitmapUtil.compressImage(big, 100, 200, 200, false)
        assertNotSame(big, small)
        assertTrue(small!!.allocationByteCount < big.allocationByteCount)
    }

    @Test
    fun ninePatchFromABitmapAndItsStretchRegions() {
        // With insets 10, 1, 20, 1, the drawable keeps the bitmap's 100x50 intrinsic size.
        val patch = BitmapUtil.createNinePatchWithInsets(bitmap, 10, 1, 20, 1)!!
        assertEquals(100, patch.intrinsicWidth)
        assertEquals(50, patch.intrinsicHeight)
        val file = File(FileUtil.getDir(FileUtil.ninePatch), "plain.png")
        assertTrue(FileUtil.saveBitmap(bitmap, file, null, 100, Bitmap.CompressFormat.PNG))
        assertNull(BitmapUtil.loadLocalNinePatch(file.path)) // a plain picture has no chunk
    }

    @Test
    fun fileUtilFoldersTypedFilesAndUriPaths() {
        val dir = FileUtil.getDir(FileUtil.photo)!!
        assertTrue(dir.isDirectory)
        assertEquals(File(FileUtil.rootFilesDir, FileUtil.photo), dir)
        // The name after the URL's last slash becomes the file name in the audio folder, and true
        // creates the file.
        val audio = FileUtil.getFile("http://a.example/x/voice.aac", FileUtil.audio, true)!!
        assertEquals(File(File(FileUtil.rootFilesDir, FileUtil.audio), "voice.aac"), audio)
        assertTrue(audio.exists())
        // Without the create flag, the file is only located, not created.
        assertFalse(FileUtil.getFile("other.aac", FileUtil.audio)!!.exists())
        assertTrue(FileUtil.isInnerPath(audio.path))
        assertFalse(FileUtil.isInnerPath("/tmp/voice.aac"))

        assertEquals(audio.path, FileUtil.getPathFromUri(Uri.fromFile(audio)))
        // Registers the provider, so the content uri below is answered from its `_data` column.
        Robolectric.setupContentProvider(DataColumnProvider::class.java, "media.test")
        assertEquals("/sdcard/DCIM/7.jpg", FileUtil.getPathFromUri(Uri.parse("content://media.test/images/7")))

        val storage = "com.android.externalstorage.documents"
        // DocumentsContract recognises a document uri only if its authority belongs to an
        // installed documents provider, so the shadow package manager is told that one exists.
        shadowOf(Contexts.context.packageManager).addResolveInfoForIntent(
            Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = storage } }
        )
        // The "primary:" document id resolves under the external storage directory.
        assertEquals(
            "${Environment.getExternalStorageDirectory()}/DCIM/b.jpg",
            FileUtil.getPathFromUri(DocumentsContract.buildDocumentUri(storage, "primary:DCIM/b.jpg"))
        )
    }

    @Test
    fun animationUtilResizesAndScales() {
        val view = View(Contexts.context).apply { layoutParams = ViewGroup.LayoutParams(10, 20) }
        val states = mutableListOf<Boolean>()
        // Width grows from 10 to 110 and height stays 20 over 100 ms; the callback records the
        // states it is told.
        AnimationUtil.changeSize(view, 10, 110, 20, 20, duration = 100, callback = Callback { states += it })
        AnimationUtil.scale(view, floatArrayOf(1f, 2f), 100)
        // 200 ms of looper time covers both 100 ms animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(110, view.layoutParams.width)
        assertEquals(20, view.layoutParams.height)
        // The callback was told false once and then true once, in that order.
        assertEquals(listOf(false, true), states)
        assertEquals(2f, view.scaleX)
        assertEquals(2f, view.scaleY)
    }
}
