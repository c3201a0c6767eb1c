/*
 * Posts a guest id to visitors/archive.json to archive that visitor.
 */
package com.garberen.android.network.visitors;

import com.garberen.android.network.CachedApiRequest;
import com.garberen.android.util.CrashReportingKt;

import org.json.JSONException;

public class ArchiveVisitorsRequest extends CachedApiRequest {

    public ArchiveVisitorsRequest(String guestId, CallbackListener listener) {
        super("visitors/archive.json", HttpMethod.POST, listener);

        try {
            jsonParams.put("guest_id", guestId);
        } catch (JSONException e) {
            CrashReportingKt.reportException(e);
            e.printStackTrace();
        }
    }
}
