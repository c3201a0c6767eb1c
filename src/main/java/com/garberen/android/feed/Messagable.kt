/*
 * Common contract for feed items: a nullable id and type, and Serializable.
 */
package com.garberen.android.feed

import java.io.Serializable

interface Messagable : Serializable {
    companion object {
    }

    val messagableId: String?

    val messagableType: String?
}
