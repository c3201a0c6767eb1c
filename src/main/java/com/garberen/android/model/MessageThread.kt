/*
 * Models a message thread and how it is built from a server JSON object or around a local
 * Messagable. The JSON constructor reads an optional "messagable" object and picks its concrete
 * class from the "messagable_type" string. Five types go through Gson with type tokens, while
 * CommunityPost and Document parse the JSON object themselves. It then reads the required thread
 * fields and maps an optional "messages" array into Message objects. Threads compare by createdAt,
 * and server dates go through Application.createServerDateFormat.
 */
package com.garberen.android.model

import com.google.gson.reflect.TypeToken
import com.garberen.android.Application
import com.garberen.android.feed.BuildingTileMessagable
import com.garberen.android.feed.CommunityPost
import com.garberen.android.feed.DealMessagable
import com.garberen.android.feed.Document
import com.garberen.android.feed.EventMessagable
import com.garberen.android.feed.SurveyMessagable
import com.garberen.android.feed.MaintenanceRequestMessagable
import com.garberen.android.feed.Messagable
import com.garberen.android.util.GsonFactory
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.text.ParseException
import java.util.Date

class MessageThread : Comparable<MessageThread>, Serializable {

    /**
     * Each token subclass fixes its type argument, so `.type` gives Gson the concrete Messagable
     * class to build.
     */
    class EventMessagableToken : TypeToken<EventMessagable>()

    class MaintenanceRequestMessagableToken : TypeToken<MaintenanceRequestMessagable>()

    class DealMessagableToken : TypeToken<DealMessagable>()

    class BuildingTileMessagableToken : TypeToken<BuildingTileMessagable>()

    class SurveyMessagableToken : TypeToken<SurveyMessagable>()

    /**
     * Parsed from "created_at" in the JSON path and set to construction time otherwise; compareTo
     * orders threads by this value alone.
     */
    val createdAt: Date
    /**
     * Only the constructors assign this. It stays null when the JSON has no messagable object or
     * its type string matches no branch below.
     */
    var messagable: Messagable? = null
        private set
    /**
     * Taken from "message_count" rather than from messages.size, so a thread parsed with no
     * "messages" array can have a count of 5 and an empty list.
     */
    val messageCount: Int
    val messages: List<Message>
    val subject: String?
    val latestBodyPreview: String?
    val semiAnonymousName: String?
    var read: Boolean = false
    var canReply: Boolean = false
    var mainMessageId: String? = null
    val messagableType: String?
    val avatarUrl: String?

    constructor() {
        this.createdAt = Date()
        this.messageCount = 0
        this.messages = ArrayList()
        this.subject = null
        this.latestBodyPreview = null
        this.semiAnonymousName = null
        this.messagableType = null
        this.avatarUrl = null
    }

    /**
     * Builds a thread around an existing Messagable and copies its type, with no avatar and no
     * messages.
     */
    constructor(messagable: Messagable) {
        this.createdAt = Date()
        this.messageCount = 0
        this.messages = ArrayList()
        this.subject = null
        this.latestBodyPreview = null
        this.semiAnonymousName = null
        this.messagable = messagable
        messagable.messagableId
        this.messagableType = messagable.messagableType
        this.avatarUrl = null
    }

    @Throws(ParseException::class, JSONException::class)
    constructor(jsonObject: JSONObject) {
        // The messagable object is optional; optJSONObject yields null when the key is missing or
        // is not an object.
        val mJsonObject = jsonObject.optJSONObject("messagable")
        var messagable: Messagable? = null
        if (mJsonObject != null) {
            mJsonObject.getString("id")
            // getString throws JSONException when the key is missing, so a messagable object
            // without "messagable_type" fails the whole construction.
            this.messagableType = mJsonObject.getString("messagable_type")
            this.avatarUrl = mJsonObject.optString("avatar_url")
            if (messagableType != null) {
                // An unlisted type string such as "Poll" matches no branch. messagable then stays
                // null while messagableType still holds "Poll".
                when (messagableType) {
                    "BuildingTile" -> messagable =
                        GsonFactory.gson.fromJson(
                            mJsonObject.toString(),
                            BuildingTileMessagableToken().type
                        )
                    "CommunityPost" -> messagable = CommunityPost(mJsonObject)
                    "Deal" -> messagable =
                        GsonFactory.gson.fromJson(
                            mJsonObject.toString(),
                            DealMessagableToken().type
                        )
                    "Document" -> messagable = Document(mJsonObject)
                    "Event" -> messagable =
                        GsonFactory.gson.fromJson(
                            mJsonObject.toString(),
                            EventMessagableToken().type
                        )
                    "MaintenanceRequest" -> messagable =
                        GsonFactory.gson.fromJson(
                            mJsonObject.toString(),
                            MaintenanceRequestMessagableToken().type
                        )
                    "Survey" -> messagable =
                        GsonFactory.gson.fromJson(
                            mJsonObject.toString(),
                            SurveyMessagableToken().type
                        )
                }
            }
            this.messagable = messagable
        } else {
            this.messagableType = null
            this.avatarUrl = null
        }

        // Each getter below throws JSONException on a missing or mistyped key, so no thread is
        // built from partial JSON.
        this.subject = jsonObject.getString("subject")
        this.latestBodyPreview = jsonObject.getString("latest_body_preview")
        this.semiAnonymousName = jsonObject.getString("semi_anonymous_name")
        // Throws ParseException when the text does not fit the server date format.
        this.createdAt = parseServerDate(jsonObject.getString("created_at"))
        this.messageCount = jsonObject.getInt("message_count")
        this.read = jsonObject.getBoolean("read")
        this.canReply = jsonObject.getBoolean("can_reply")
        this.mainMessageId = jsonObject.getString("main_message_id")

        // An absent "messages" array gives an empty list; otherwise messages keep the array's
        // order.
        val jsonArray = jsonObject.optJSONArray("messages")
        if (jsonArray != null) {
            this.messages = (0 until jsonArray.length()).map { i -> Message(jsonArray.getJSONObject(i)) }
        } else {
            this.messages = emptyList()
        }
    }

    // Newest threads sort first.
    override fun compareTo(other: MessageThread): Int {
        // With A created at 10:00 and B at 11:00, A.compareTo(B) compares 11:00 to 10:00 and is
        // positive, so A sorts after B.
        return other.createdAt.compareTo(this.createdAt)
    }

    override fun toString(): String {
        return "MessageThread(subject:\"$subject\")"
    }

    companion object {
        @Throws(ParseException::class)
        private fun parseServerDate(serverDateString: String): Date {
            // A new format object is created on each call and used once.
            val dateFormat = Application.createServerDateFormat()
            return dateFormat.parse(serverDateString)
        }
    }
}
