package com.garberen.android.util

import java.io.File
import java.io.FileNotFoundException

/** Throws when [file] is not there to read. */
fun ensureExists(file: File) {
    // The exception's message is the file's path.
    if (!file.exists()) throw FileNotFoundException(file.path)
}
