/*
 * Compresses a bitmap to PNG bytes in memory and wraps them in an OkHttp request body typed as
 * generic binary data.
 */
package com.garberen.android.util

import android.graphics.Bitmap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

fun Bitmap.toPngRequestBody() : RequestBody {
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val byteArray: ByteArray = stream.toByteArray()
    // The body keeps its own byte array, so closing the stream afterwards does not affect it.
    val requestBody = byteArray.toRequestBody("application/octet-stream".toMediaType())

    stream.close()

    return requestBody
}
