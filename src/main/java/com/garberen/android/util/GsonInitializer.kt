package com.garberen.android.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.threeten.bp.LocalDate

/**
 * Creates the [Gson] used by the app, with snake_case field names and a [DateAdapter].
 */
internal class GsonInitializer : Function0<Gson> {

    /**
     * Being a Function0 lets it be passed straight to lazy.
     */
    override fun invoke(): Gson {
        // A field named residentId is read and written as resident_id.
        val builder = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(DateAdapter.type(), DateAdapter())
            .registerTypeAdapter(LocalDate::class.java, LocalDateAdapter())

        return builder.create()
    }
}
