/*
 * Helpers for bitmaps and image files: encode a bitmap as Base64 PNG text, decode a file
 * downscaled by a power-of-two factor, and rewrite an image file upright by its EXIF orientation.
 * decodeSampledBitmap first reads only the image size, then gives it to calculateInSampleSize
 * before the real decode.
 */
package com.garberen.android.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Runs on the Default dispatcher and recycles the given bitmap after compressing it, so callers
 * must not draw or reuse it afterwards. The DEFAULT flag puts line breaks into the Base64 text.
 */
suspend fun bitmapToBase64(bitmap: Bitmap): String {
    return withContext(Dispatchers.Default) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
        bitmap.recycle()
        Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
}

/**
 * Returns a factor to indicate by what we should sample our image
 * based on the size of the area it will be placed.
 */
fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    var inSampleSize = 1
    val height = options.outHeight
    val width = options.outWidth
    if (height > reqHeight || width > reqWidth) {
        val halfHeight = height / 2
        val halfWidth = width / 2
        // The factor doubles while both halved sides stay large enough. For a 4000x3000 image and
        // a 500x500 request, the halves are 2000 and 1500, giving 2, then 1000 and 750 at that
        // factor, giving 4. At factor 4 the height half is 500, which is not above 500, so 4 is
        // returned and the decode is 1000x750. If neither side exceeds the request, the factor
        // stays 1.
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

fun decodeSampledBitmap(file: File, reqWidth: Int, reqHeight: Int): Bitmap {
    val options = BitmapFactory.Options()
    // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the flag
    // must be reset before the second decode or no bitmap comes back.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.absolutePath, options)

    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    options.inJustDecodeBounds = false

    return BitmapFactory.decodeFile(file.absolutePath, options)
}

/*
 * Rotates the image file in place according to its EXIF orientation.
 */
fun rotateImageIfRequired(imageFile: File): Boolean {
    val img = BitmapFactory.decodeFile(imageFile.absolutePath)

    val rotation = try {
        val exifInterface = ExifInterface(imageFile.path)
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        // Only the three pure rotations are handled, so mirrored orientations and a missing tag
        // give 0 and leave the file untouched.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        // A file whose EXIF data cannot be read is logged and treated as already upright.
        Timber.e(e)
        0
    }

    if (rotation != 0) {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())

        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // Overwrites the original file with the rotated pixels as JPEG, whatever format the file
        // had before.
        val output = FileOutputStream(imageFile)
        rotatedImg.compress(Bitmap.CompressFormat.JPEG, 100, output)
        output.close()
    }

    return true
}
