package com.garberen.android.util

import android.graphics.Bitmap
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

fun Bitmap.toPngRequestBody() : RequestBody {
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val byteArray: ByteArray = stream.toByteArray()
    val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), byteArray)

    stream.close()

    return requestBody
}
