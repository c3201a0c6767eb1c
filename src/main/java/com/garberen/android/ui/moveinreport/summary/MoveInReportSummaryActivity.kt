/*
 * Shows a move-in report's rooms as a list with a title row on top and a sign-and-submit button
 * row at the bottom, and sends the signed report to the server. The report is read from the
 * Application object, and the room rows are refreshed from it each time the screen resumes, so
 * edits made on a room screen show up on return. The finish button opens the signature dialog. The
 * dialog calls back into onSubmit, which uploads the signature as a PNG and closes this screen
 * once the server confirms.
 */
package com.garberen.android.ui.moveinreport.summary

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.garberen.android.Application
import com.garberen.android.model.MoveInReport
import com.garberen.android.model.MoveInReportRoom
import com.garberen.android.network.SuccessResponse
import com.garberen.android.moveinreport.MoveInReportApi
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.toPngRequestBody
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_move_in_report_summary.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoveInReportSummaryActivity : BaseActivity(), SignAndSubmitDialogFragment.SubmitListener {

    companion object {
        fun createIntent(context: Context) = Intent(context, MoveInReportSummaryActivity::class.java)
    }

    /**
     * Read again on every access rather than cached. If the Application holds no report, this
     * throws IllegalStateException.
     */
    private val moveInReport: MoveInReport
        get() = Application.getInstance().moveInReport ?: error("No MoveInReport to show")

    private val api = MoveInReportApi.instance

    /**
     * Kept as a field so onResume can swap in fresh rooms. The same instance is wrapped by the
     * SummaryAdapter that the RecyclerView actually shows.
     */
    private val roomsAdapter: RoomListAdapter = RoomListAdapter(::onRoomClick)
    /**
     * Non-cancelable, so the user cannot dismiss it while an upload is in flight.
     */
    private val savingDialog by lazy {
        MaterialDialog(this).apply {
            message(R.string.dialog_content_saving)
            cancelable(false)
        }
    }

    override val trackingName = "Move In Report Summary"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_in_report_summary)
        // The RecyclerView gets the header/footer wrapper, not the room adapter directly.
        roomsRecycler.adapter = SummaryAdapter(roomsAdapter, ::onFinishClick)
        roomsRecycler.layoutManager = LinearLayoutManager(this)
        roomsRecycler.addItemDecoration(SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider), true))
    }

    override fun onDestroy() {
        super.onDestroy()
        savingDialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The whole list is replaced and redrawn, because any room may have changed while another
        // screen was on top.
        roomsAdapter.rooms = moveInReport.moveInReportRooms
        roomsAdapter.notifyDataSetChanged()
    }

    private fun onFinishClick() {
        // The legal text shown above the signature field comes from the current report.
        val fragment = SignAndSubmitDialogFragment.newInstance(moveInReport.legalText)
        supportFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Added over the whole content view and put on the back stack, so pressing Back
            // removes the dialog and leaves this screen in place.
            add(android.R.id.content, fragment, "fragment_sign_and_submit")
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Called by the signature dialog through SubmitListener. The id argument is not used here; the
     * report id from the Application is sent instead.
     */
    override fun onSubmit(bitmap: Bitmap, id: String) {
        savingDialog.show()
        val signatureBody = bitmap.toPngRequestBody()
        api.finalizeReport(moveInReport.id, signatureBody).enqueue(
            object : Callback<SuccessResponse> {

                override fun onFailure(call: Call<SuccessResponse>?, t: Throwable) {
                    savingDialog.hide()
                    t.printStackTrace()
                    toastNetworkError("Error signing checklist")
                }

                override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>) {
                    savingDialog.hide()
                    // Both checks must hold: an HTTP 200 whose body has success=false still goes
                    // to the error branch.
                    if (response.isSuccessful && response.body()?.success == true) {
                        toastNetworkError("Move In checklist signed successfully")
                        // Closes the summary after a confirmed submit.
                        finish()
                    } else {
                        toastNetworkError("Error signing checklist")
                    }
                }
            }
        )
    }

    private fun onRoomClick(room: MoveInReportRoom) {
        // Opens the tapped room by its id.
        startActivity(MoveInReportRoomActivity.createRoomIntent(this, room.id, false))
    }
}
