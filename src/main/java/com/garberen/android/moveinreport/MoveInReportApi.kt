/*
 * Declares the Retrofit endpoints for working through a move-in report room by room, along with
 * the Gson bodies they exchange. Every call returns a Call, which the caller must execute or
 * enqueue. All calls except finalizeReport answer with MoveInReportResponse, whose report is
 * nullable. Save, complete and duplicate all send the same CompletedMoveInReportRoom, which lists
 * item ids with an issue flag and optional text; skip sends no body. Attachments are linked and
 * unlinked per item.
 */
package com.garberen.android.moveinreport

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.MoveInReport
import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MoveInReportApi {

    @GET("move_in_reports/{id}")
    fun getMoveInReport(@Path("id") id: String): Call<MoveInReportResponse>

    /**
     * Here {id} is a room id under move_in_report_rooms, not the report id that getMoveInReport
     * takes.
     */
    @POST("move_in_report_rooms/{id}/save")
    fun saveRoom(@Path("id") id: String, @Body room: CompletedMoveInReportRoom): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/complete")
    fun completeRoom(@Path("id") id: String, @Body room: CompletedMoveInReportRoom): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/skip")
    fun skipRoom(@Path("id") id: String): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/duplicate")
    fun duplicateRoom(@Path("id") id: String, @Body room: CompletedMoveInReportRoom): Call<MoveInReportResponse>

    /**
     * Both ids go into the path, and Retrofit sends the caller's RequestBody with the content type
     * it was built with.
     */
    @POST("move_in_report_items/{moveInReportItemId}/add_attachment/{attachment_id}")
    fun addAttachment(@Path("moveInReportItemId") moveInReportItemId: String, @Path("attachment_id") attachmentId: String, @Body body: RequestBody): Call<MoveInReportResponse>

    @DELETE("move_in_report_items/{moveInReportItemId}/remove_attachment/{attachment_id}")
    fun removeAttachment(@Path("moveInReportItemId") moveInReportItemId: String, @Path("attachment_id") attachmentId: String): Call<MoveInReportResponse>

    /**
     * This answers with SuccessResponse, so no updated report comes back from finalizing.
     */
    @POST("move_in_reports/{moveInReportId}/finalize")
    fun finalizeReport(@Path("moveInReportId") moveInReportId: String, @Body body: RequestBody): Call<SuccessResponse>

    companion object {
        // A new service instance is created on every access
        val instance: MoveInReportApi
            get() = Api.retrofit().create(MoveInReportApi::class.java)
    }

    data class MoveInReportResponse(
        @SerializedName("success")
        var success: Boolean,
        @SerializedName("move_in_report")
        var moveInReport: MoveInReport?
    )

    data class CompletedMoveInReportRoom(
        @SerializedName("move_in_report_items")
        val moveInReportItems: List<CompletedMoveInReportRoomItem>
    )

    data class CompletedMoveInReportRoomItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("issue_text")
        val issueText: String?,
        @SerializedName("has_issue")
        val hasIssue: Boolean
    )
}
