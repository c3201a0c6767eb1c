/*
 * Holds a survey feed item that Gson fills from JSON keys. Private setters keep the fields
 * read-only to other code, and each field stays null unless the JSON supplies it.
 */
package com.garberen.android.feed

import com.google.gson.annotations.SerializedName

class SurveyMessagable : Messagable {

    @SerializedName("id") override var messagableId: String? = null
        private set

    @SerializedName("messagable_type") override var messagableType: String? = null
        private set

    @SerializedName("name") var name: String? = null
        private set

    @SerializedName("expires_on") var expiresOn: String? = null
        private set
}
