// Backend replacement (see BackendServer): the building's reservable spaces and rentables, and the
// reservations that residents book, held in each resident's reservations (which users/current returns).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import server.BackendServer.Request;
import server.BackendServer.Response;

final class ReservationRoutes {
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private ReservationRoutes() {
    }

    private static long time(JsonObject reservation, String key) throws ParseException {
        return State.serverFormat().parse(State.text(reservation, key)).getTime();
    }

    /** The app shows a refusal's message when it comes with success false. */
    private static Response refuse(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        return Response.ok(body);
    }

    private static JsonObject building(BackendServer server, JsonObject resident, Request request) {
        return server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
    }

    /** Every resident's reservations of the space, in the building. */
    private static JsonArray reservations(BackendServer server, JsonObject building, String spaceId) {
        JsonArray found = new JsonArray();
        for (JsonElement resident : server.state.residents) {
            if (!resident.getAsJsonObject().getAsJsonArray("building_ids").contains(building.get("id"))) continue;
            JsonArray held = resident.getAsJsonObject().getAsJsonArray("reservations");
            for (JsonElement reservation : held == null ? new JsonArray() : held) {
                if (spaceId.equals(State.text(reservation.getAsJsonObject(), "reservable_space_id"))) found.add(reservation);
            }
        }
        return found;
    }

    private static boolean overlaps(JsonArray held, long start, long end) throws ParseException {
        for (JsonElement reservation : held) {
            JsonObject other = reservation.getAsJsonObject();
            if (start < time(other, "ends_at") && time(other, "starts_at") < end) return true;
        }
        return false;
    }

    /** Books [start, end) of the space for the resident, unless it overlaps a reservation held. */
    private static Response book(BackendServer server, JsonObject resident, JsonObject building, JsonObject body,
                                 long start, long end, boolean overnight) throws ParseException {
        JsonObject space = State.byId(State.feed(building, "reservable_spaces"), State.text(body, "reservable_space_id"));
        if (space == null) return refuse("That space could not be found.");
        if (end <= start) return refuse("The reservation ends before it starts.");
        if (overlaps(reservations(server, building, space.get("id").getAsString()), start, end)) {
            return refuse("That time overlaps another reservation.");
        }
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id", "r" + System.nanoTime());
        reservation.add("user_id", resident.get("id"));
        reservation.add("reservable_space_id", space.get("id"));
        reservation.add("reservable_space_name", space.get("name"));
        reservation.addProperty("overnight", overnight);
        reservation.addProperty("starts_at", State.serverFormat().format(new Date(start)));
        reservation.addProperty("ends_at", State.serverFormat().format(new Date(end)));
        String option = State.text(body, "purchase_option_id");
        if (option != null && !option.isEmpty()) reservation.addProperty("purchase_option_id", option);
        State.feed(resident, "reservations").add(reservation);
        return Response.success("reservation", reservation);
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/reservable_spaces", (resident, request) -> {
            JsonObject body = new JsonObject();
            body.add("reservable_spaces", State.feed(building(server, resident, request), "reservable_spaces"));
            return Response.ok(body);
        });

        server.signedIn("GET", "/api/rentables", (resident, request) -> {
            JsonObject body = new JsonObject();
            body.add("rentables", State.feed(building(server, resident, request), "rentables"));
            return Response.ok(body);
        });

        server.signedIn("GET", "/api/reservations\\.json", (resident, request) -> {
            String spaceId = request.query.getOrDefault("reservable_space_id", "");
            return Response.success("reservations", reservations(server, building(server, resident, request), spaceId));
        });

        // Hourly: the app sends the times as Java's Date.toString().
        server.signedIn("POST", "/api/reservations\\.json", (resident, request) -> {
            JsonObject body = request.json().getAsJsonObject("reservation");
            try {
                long start = State.serverFormat().parse(VisitorRoutes.serverDate(State.text(body, "starts_at"))).getTime();
                long end = State.serverFormat().parse(VisitorRoutes.serverDate(State.text(body, "ends_at"))).getTime();
                return book(server, resident, building(server, resident, request), body, start, end, false);
            } catch (ParseException | NullPointerException e) {
                return refuse("The reservation's times are not dates.");
            }
        });

        // Overnight: one date a night; the stay runs from check-in (15:00) on the first night's date
        // to check-out (11:00) the day after the last night.
        server.signedIn("POST", "/api/reservations/create_overnight", (resident, request) -> {
            JsonObject body = request.json().getAsJsonObject("reservation");
            JsonObject building = building(server, resident, request);
            JsonObject space = State.byId(State.feed(building, "reservable_spaces"), State.text(body, "reservable_space_id"));
            JsonArray dates = State.feed(body, "dates");
            if (space == null || dates.size() == 0) return refuse("Choose the nights to reserve.");
            int maxNights = space.has("max_nights") ? space.get("max_nights").getAsInt() : 0;
            if (maxNights > 0 && dates.size() > maxNights) return refuse("You can reserve at most " + maxNights + " nights.");
            try {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                day.setTimeZone(TimeZone.getTimeZone("UTC"));
                long start = day.parse(dates.get(0).getAsString().substring(0, 10)).getTime() + 15 * HOUR;
                long end = day.parse(dates.get(dates.size() - 1).getAsString().substring(0, 10)).getTime() + DAY + 11 * HOUR;
                return book(server, resident, building, body, start, end, true);
            } catch (ParseException e) {
                return refuse("The nights are not dates.");
            }
        });
    }
}
