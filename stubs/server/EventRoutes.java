// Backend replacement (see BackendServer): the building's event calendars, and the RSVPs that
// residents make, held in each resident's rsvps (which users/current returns). An event's spots
// left are its capacity less the RSVPs that residents hold for it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.BackendServer.Response;

final class EventRoutes {
    private EventRoutes() {
    }

    private static boolean holds(JsonObject resident, String eventId) {
        JsonArray rsvps = resident.getAsJsonArray("rsvps");
        if (rsvps == null) return false;
        for (JsonElement rsvp : rsvps) {
            if (rsvp.getAsJsonObject().get("event_id").getAsString().equals(eventId)) return true;
        }
        return false;
    }

    private static int spotsLeft(BackendServer server, JsonObject event) {
        int left = event.get("capacity").getAsInt();
        for (JsonElement resident : server.state.residents) {
            if (holds(resident.getAsJsonObject(), event.get("id").getAsString())) left--;
        }
        return left;
    }

    /** The event as the resident sees it: whether it holds an RSVP, and the spots left. */
    private static JsonObject seenBy(BackendServer server, JsonObject resident, JsonObject event) {
        JsonObject seen = event.deepCopy();
        seen.remove("capacity");
        seen.addProperty("reserved", holds(resident, event.get("id").getAsString()));
        seen.addProperty("spots_left", spotsLeft(server, event) + " spots left");
        return seen;
    }

    /** The event of one of the building's calendars, or null. */
    private static JsonObject event(BackendServer server, JsonObject resident, BackendServer.Request request) {
        JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
        for (JsonElement calendar : building.getAsJsonArray("event_calendars")) {
            JsonObject event = State.byId(calendar.getAsJsonObject().getAsJsonArray("events"), request.path.group(1));
            if (event != null) return event;
        }
        return null;
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/event_calendars/([^/]+)", (resident, request) -> {
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonObject calendar = State.byId(building.getAsJsonArray("event_calendars"), request.path.group(1));
            if (calendar == null) return Response.error(404, "That calendar could not be found.");
            JsonObject seen = calendar.deepCopy();
            JsonArray events = new JsonArray();
            for (JsonElement event : calendar.getAsJsonArray("events")) events.add(seenBy(server, resident, event.getAsJsonObject()));
            seen.add("events", events);
            return Response.success("event_calendar", seen);
        });

        server.signedIn("POST", "/api/events/([^/]+)/create_rsvp", (resident, request) -> {
            JsonObject event = event(server, resident, request);
            if (event == null) return Response.error(404, "That event could not be found.");
            String id = event.get("id").getAsString();
            String purchaseOption = request.form().get("purchase_option_id");
            if (holds(resident, id)) return Response.error(422, "You have already RSVP'd to this event.");
            if (spotsLeft(server, event) <= 0) return Response.error(422, "This event is full.");
            if (event.has("payment_required") && event.get("payment_required").getAsBoolean() && purchaseOption == null) {
                return Response.error(422, "Choose a purchase option.");
            }
            JsonObject rsvp = new JsonObject();
            rsvp.addProperty("id", "rs" + System.nanoTime());
            rsvp.add("user_id", resident.get("id"));
            rsvp.addProperty("event_id", id);
            rsvp.add("event_name", event.get("name"));
            JsonElement options = event.get("guest_options");
            JsonObject option = options.isJsonArray() ? State.byId(options.getAsJsonArray(), request.form().get("guest_option_id")) : null;
            rsvp.addProperty("guests", option == null ? 1 : option.get("guests").getAsInt());
            rsvp.add("time_display", event.get("time_display"));
            rsvp.addProperty("guest_option_id", request.form().get("guest_option_id"));
            rsvp.addProperty("purchase_option_id", purchaseOption);
            State.feed(resident, "rsvps").add(rsvp);
            return Response.success();
        });
    }
}
