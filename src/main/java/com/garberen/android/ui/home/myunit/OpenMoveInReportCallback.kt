/*
 * When invoked, it hands the captured move-in report to the activity's startMoveInReport.
 */
package com.garberen.android.ui.home.myunit

import com.garberen.android.model.MoveInReport

class OpenMoveInReportCallback (
    private val report: MoveInReport,
    private val activity: HomeScreenActivity
): () -> Unit {
    fun openMoveInReport() {
        activity.startMoveInReport(report)
    }

    override fun invoke() {
        openMoveInReport()
    }
}
