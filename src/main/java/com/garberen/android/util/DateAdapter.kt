/*
 * Gson adapter that writes a Date as a string in the server's date format and parses such strings
 * back; type() supplies the Date type to register the adapter under.
 */
package com.garberen.android.util

import com.garberen.android.Application
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.util.Date

/** Reads and writes [Date]s in the server's date format. */
class DateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * createServerDateFormat is called on each conversion rather than a format being kept in a
     * field.
     */
    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(Application.createServerDateFormat().format(src))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date =
        try {
            // A ParseException is rethrown as JsonParseException, so Gson reports a bad date as a
            // JSON error.
            Application.createServerDateFormat().parse(json.asString)!!
        } catch (e: ParseException) {
            throw JsonParseException(e)
        }

    companion object {
        @JvmStatic
        fun type(): Type = Date::class.java
    }
}
