// Backend replacement (see BackendServer): the terms and conditions that the home screen checks.
package server;

import com.google.gson.JsonObject;

import server.BackendServer.Response;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(BackendServer server) {
        State state = server.state;

        server.route("GET", "/api/terms-and-conditions/latest/([^/]+)", request -> {
            JsonObject resident = state.resident(request.path.group(1));
            if (resident == null) return Response.error(404, "No such user.");
            JsonObject body = new JsonObject();
            body.add("has_signed_latest_terms", resident.get("has_signed_latest_terms"));
            return Response.ok(body);
        });

        server.signedIn("POST", "/api/terms-and-conditions/accept/([^/]+)", (resident, request) -> {
            if (!resident.get("id").getAsString().equals(request.path.group(1))) {
                return Response.error(401, BackendServer.SESSION_EXPIRED);
            }
            resident.addProperty("has_signed_latest_terms", true);
            return Response.success();
        });

        // The Airbnb calendar page that the Airbnb tile shows, for the signed-in resident.
        server.signedIn("GET", "/api/airbnb/(calendar|access_denied)", (resident, request) -> {
            String page = "calendar".equals(request.path.group(1))
                    ? "<h1>Airbnb calendar of " + State.text(resident, "first_name") + "</h1>"
                    : "<h1>Airbnb access was not granted</h1><a href=\"exampleapp-container://airbnb_reauth\">Try again</a>";
            return new Response(200, "text/html", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }
}
