// Backend replacement (see BackendServer): the market's deals of the resident's building, and the
// page that redeems one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import server.BackendServer.Response;

final class DealRoutes {
    private DealRoutes() {
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/deals", (resident, request) -> {
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonArray deals = building.getAsJsonArray("deals");
            JsonArray featured = new JsonArray();
            for (JsonElement deal : deals) {
                if (deal.getAsJsonObject().get("featured").getAsBoolean()) featured.add(deal);
            }
            JsonObject body = new JsonObject();
            body.add("deals", deals);
            body.add("categories", building.getAsJsonArray("deal_categories"));
            body.add("featured_deals", featured);
            return Response.ok(body);
        });

        server.signedIn("GET", "/api/deals/([^/]+)/redeem_webview\\.html", (resident, request) -> {
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonObject found = State.byId(building.getAsJsonArray("deals"), request.path.group(1));
            if (found == null) return Response.error(404, "That deal could not be found.");
            String page = "<html><body><h1>" + State.text(found, "company") + "</h1><p>Show this page to redeem: "
                    + State.text(found, "subtitle") + " for resident " + State.text(resident, "id") + ".</p></body></html>";
            return Response.bytes("text/html", page.getBytes(StandardCharsets.UTF_8));
        });
    }
}
