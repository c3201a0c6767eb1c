// Backend replacement (see BackendServer): visitors and authorized entrants that a resident adds,
// kept in the resident's visitors, which users/current returns.
package server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import server.BackendServer.Response;

final class VisitorRoutes {
    private VisitorRoutes() {
    }

    /** The app sends the expiry as Java's Date.toString(); the feed holds it in the server's format. */
    static String serverDate(String sent) throws ParseException {
        return State.serverFormat().format(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(sent));
    }

    static void register(BackendServer server) {
        server.signedIn("POST", "/api/visitors\\.json", (resident, request) -> {
            JsonObject body = request.json();
            boolean entrant = body.has("authorized_entrant") && body.get("authorized_entrant").getAsBoolean();
            if (State.blank(body, "name")) return Response.error(422, "Name can't be blank.");
            JsonObject visitor = new JsonObject();
            visitor.addProperty("id", "v" + System.nanoTime());
            visitor.add("user_id", resident.get("id"));
            visitor.add("name", body.get("name"));
            visitor.addProperty("is_authorized_entrant", entrant);
            visitor.add("datetime_in", null);
            visitor.add("datetime_out", null);
            if (entrant) {
                if (State.blank(body, "company") || State.blank(body, "entry_dates") || State.blank(body, "expires_at")) {
                    return Response.error(422, "Company, entry dates and expiration date are required.");
                }
                if (State.blank(body, "terms_and_conditions")) return Response.error(422, "The terms and conditions must be accepted.");
                visitor.add("company", body.get("company"));
                visitor.add("entry_dates", body.get("entry_dates"));
                try {
                    visitor.addProperty("expires_at", serverDate(State.text(body, "expires_at")));
                } catch (ParseException e) {
                    return Response.error(422, "The expiration date is not a date.");
                }
            } else {
                visitor.addProperty("delivery", body.has("delivery") && body.get("delivery").getAsBoolean());
                visitor.addProperty("meet_in_lobby", body.has("meet_in_lobby") && body.get("meet_in_lobby").getAsBoolean());
            }
            State.feed(resident, "visitors").add(visitor);
            return Response.success("visitor", visitor);
        });
    }
}
