/*
 * Handles the Retrofit result of a photo delete request: a failed call only shows a toast on the
 * given activity, while any received response, including an HTTP error response, is passed
 * unchanged to onSuccess.
 */
package com.garberen.android.ui.moveinreport

import com.garberen.android.moveinreport.MoveInReportApi.MoveInReportResponse
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoDeleteCallback(private val onSuccess: (Response<MoveInReportResponse>) -> Unit, private val activity: MoveInReportRoomActivity) : Callback<MoveInReportResponse>
{
  override fun onFailure(call: Call<MoveInReportResponse>, t: Throwable) {
    activity.toast(R.string.move_in_report_photo_delete_failure)
  }

  override fun onResponse(call: Call<MoveInReportResponse>, response: Response<MoveInReportResponse>) {
    onSuccess(response)
  }
}
