/*
 * Produces a new random UUID string each time it is invoked as a function.
 */
package com.garberen.android.ui.pets.register

import java.util.UUID

internal object UuidGenerator : () -> String {

    override fun invoke(): String {
        return UUID.randomUUID().toString()
    }
}
