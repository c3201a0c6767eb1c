// Backend replacement (see BackendServer): what the home cards do, each changing the resident's
// feeds so that the next users/current shows it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.BackendServer.Response;

final class CardRoutes {
    private CardRoutes() {
    }

    /** Removes the entry of the resident's [feed] whose [key] is [value]; false if none. */
    static boolean remove(JsonObject resident, String feed, String key, String value) {
        JsonArray list = resident.getAsJsonArray(feed);
        if (list == null) return false;
        for (JsonElement element : list) {
            JsonElement id = element.getAsJsonObject().get(key);
            if (id != null && id.getAsString().equals(value)) {
                list.remove(element);
                return true;
            }
        }
        return false;
    }

    static Response done(boolean found) {
        return found ? Response.success() : Response.error(404, "That could not be found.");
    }

    static void register(BackendServer server) {
        server.signedIn("DELETE", "/api/reservations/([^/]+)\\.json",
                (resident, request) -> done(remove(resident, "reservations", "id", request.path.group(1))));

        server.signedIn("DELETE", "/api/events/([^/]+)/destroy_rsvp",
                (resident, request) -> done(remove(resident, "rsvps", "event_id", request.path.group(1))));

        server.signedIn("POST", "/api/visitors/archive\\.json",
                (resident, request) -> done(remove(resident, "visitors", "id", State.text(request.json(), "guest_id"))));

        server.signedIn("POST", "/api/maintenance_requests/review\\.json", (resident, request) -> {
            JsonObject review = request.json();
            if (!remove(resident, "maintenance_reviews", "id", State.text(review, "id"))) return done(false);
            State.feed(resident, "reviews").add(review);
            return done(true);
        });

        server.signedIn("POST", "/api/maintenance_requests/dismiss\\.json",
                (resident, request) -> done(remove(resident, "maintenance_reviews", "id", State.text(request.json(), "id"))));

        server.signedIn("PUT", "/api/user_surveys/([^/]+)", (resident, request) -> {
            JsonObject checklist = resident.getAsJsonObject("pre_movein_checklist");
            boolean found = checklist != null && request.path.group(1).equals(State.text(checklist, "user_survey_id"));
            if (found) resident.remove("pre_movein_checklist");
            return done(found);
        });

        server.signedIn("POST", "/api/packages/([^/]+)/self_pick_up/?", (resident, request) -> {
            byte[] signature = request.bodyBytes();
            if (!Png.isPng(signature)) return Response.error(422, "A signature is required.");
            return done(remove(resident, "packages", "id", request.path.group(1)));
        });

        server.signedIn("GET", "/api/move_in_reports/([^/]+)", (resident, request) -> {
            JsonObject report = resident.getAsJsonObject("move_in_report");
            if (report == null || !request.path.group(1).equals(State.text(report, "id"))) return done(false);
            return Response.success("move_in_report", report);
        });
    }
}
