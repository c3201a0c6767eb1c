package com.garberen.android.ui.moveinreport

import com.garberen.android.moveinreport.MoveInReportResponse
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import l.b_2
import l.d_2
import l.r

class PhotoDeleteCallback(private val onSuccess: (r<MoveInReportResponse>) -> Unit, private val activity: MoveInReportRoomActivity) : d_2<MoveInReportResponse>
{
  override fun a(call: b_2<MoveInReportResponse>?, t: Throwable) {
    activity.toast(R.string.move_in_report_photo_delete_failure)
  }

  override fun b(call: b_2<MoveInReportResponse>?, response: r<MoveInReportResponse>) {
    onSuccess(response)
  }
}
