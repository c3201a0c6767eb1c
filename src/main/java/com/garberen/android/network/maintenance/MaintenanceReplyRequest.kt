/*
 * Posts reply text to a maintenance request's reply endpoint through CachedApiRequest and reports
 * the result to the given handler.
 */
package com.garberen.android.network.maintenance

import com.garberen.android.network.CachedApiRequest

class MaintenanceReplyRequest(
    maintenanceRequestId: String,
    replyText: String,
    handler: CachedApiRequest.CallbackListener
) : CachedApiRequest(
    "maintenance_requests/$maintenanceRequestId/reply.json",
    CachedApiRequest.HttpMethod.POST,
    handler
) {
    init {
        // Adds the text to the inherited JSON parameters once the superclass constructor has run.
        jsonParams.put("reply_text", replyText)
    }
}
