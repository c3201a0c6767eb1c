// Backend replacement (see BackendServer): sign-in, the current user, payments linking and
// the Okta token refresh.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import server.BackendServer.Response;

final class AuthRoutes {
    private AuthRoutes() {
    }

    static void register(BackendServer server) {
        State state = server.state;

        server.route("POST", "/api/user_lookup/by_contact_info", request -> {
            String contact = State.text(request.json(), "contact_info");
            JsonObject resident = findByContact(state, contact);
            JsonObject body = resident != null ? userFound(state, resident) : new JsonObject();
            body.addProperty("success", resident != null);
            if (resident == null) body.addProperty("message", "No resident has that email or mobile number.");
            body.add("available_buildings", state.availableBuildings(state.allBuildingIds()));
            return Response.ok(body);
        });

        server.route("POST", "/api/user_lookup/lookup", request -> {
            JsonObject details = request.json().getAsJsonObject("user");
            JsonObject resident = findByDetails(state, details);
            if (resident != null) {
                JsonObject body = userFound(state, resident);
                body.addProperty("success", true);
                return Response.ok(body);
            }
            JsonObject userRequest = details.deepCopy();
            userRequest.addProperty("id", "request-" + (state.userRequests.size() + 1));
            state.userRequests.add(userRequest);
            return Response.success("user_request_id", userRequest.get("id"));
        });

        server.route("POST", "/api/user_lookup/check_activation_pin", request -> {
            JsonObject body = request.json();
            String userId = State.text(body, "user_id");
            JsonObject resident = userId == null ? null : state.resident(userId);
            if (resident == null) {
                return Response.error(422, "Your request is waiting for your building's staff.");
            }
            if (!body.has("has_accepted_terms") || !body.get("has_accepted_terms").getAsBoolean()) {
                return Response.error(422, "Please accept the terms and conditions.");
            }
            if (!resident.get("activation_pin").getAsString().equals(State.text(body, "activation_pin"))) {
                return Response.error(422, "That activation code is not right.");
            }
            return Response.ok(signedIn(state, resident));
        });

        server.route("POST", "/api/tokens", request -> {
            Map<String, String> form = request.form();
            JsonObject resident = findByContact(state, form.get("email"));
            if (resident == null || !resident.has("password")
                    || !resident.get("password").getAsString().equals(form.get("password"))) {
                return Response.error(422, "Invalid email or password.");
            }
            return Response.ok(signedIn(state, resident));
        });

        server.signedIn("GET", "/api/users/current", (resident, request) -> {
            JsonObject building = state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            return Response.ok(state.session(resident, building, request.header(BackendServer.TOKEN_HEADER)));
        });

        server.route("POST", "/api/link_payments_account", request -> {
            JsonObject resident = state.residentFor(request);
            String residentId = state.oktaAccessTokens.get(State.text(request.json(), "token"));
            if (resident == null || !resident.get("id").getAsString().equals(residentId)) {
                return Response.error(401, "The payments sign-in has expired.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("resident_id", "payments-" + residentId);
            return Response.ok(body);
        });

        // Any authorization server id in the path is accepted, and this stub checks no client id
        // or client credentials, unlike Okta, which rejects a refresh request from a client it
        // doesn't know.
        server.route("POST", "/oauth2/[^/]+/v1/token", request -> {
            Map<String, String> form = request.form();
            String residentId = state.oktaRefreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (!"refresh_token".equals(form.get("grant_type")) || residentId == null) {
                // Okta's invalid_grant answer also carries an error_description, which this stub
                // leaves out.
                JsonObject error = new JsonObject();
                error.addProperty("error", "invalid_grant");
                return Response.json(400, error);
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            state.oktaAccessTokens.put(access, residentId);
            state.oktaRefreshTokens.put(refresh, residentId);
            // Okta's token answers also include expires_in and scope, which this stub leaves out.
            JsonObject body = new JsonObject();
            body.addProperty("access_token", access);
            body.addProperty("refresh_token", refresh);
            body.addProperty("token_type", "Bearer");
            return Response.ok(body);
        });

        server.route("GET", "/branding/[^/]+/(.+)\\.png", request ->
                Response.bytes("image/png", request.path.group(1).equals("color_logo") ? Png.COLOR_LOGO : Png.WHITE_LOGO));
    }

    private static JsonObject findByContact(State state, String contact) {
        if (contact == null || contact.isBlank()) return null;
        String digits = State.digits(contact);
        for (JsonElement element : state.residents) {
            JsonObject resident = element.getAsJsonObject();
            String phone = State.digits(State.text(resident, "phone"));
            boolean phoneMatches = !digits.isEmpty() && (digits.equals(phone) || digits.equals("1" + phone));
            if (phoneMatches || contact.trim().equalsIgnoreCase(State.text(resident, "email"))) return resident;
        }
        return null;
    }

    private static JsonObject findByDetails(State state, JsonObject details) {
        String buildingId = State.text(details, "building_id");
        for (JsonElement element : state.residents) {
            JsonObject resident = element.getAsJsonObject();
            boolean sameName = State.text(details, "first_name").trim().equalsIgnoreCase(State.text(resident, "first_name"))
                    && State.text(details, "last_name").trim().equalsIgnoreCase(State.text(resident, "last_name"));
            boolean sameUnit = State.text(details, "unit_number").trim().equalsIgnoreCase(State.text(resident, "unit_number"));
            boolean inBuilding = buildingId == null || state.buildingIds(resident).contains(new com.google.gson.JsonPrimitive(buildingId));
            if (sameName && sameUnit && inBuilding) return resident;
        }
        return null;
    }

    /** `{user_id, branding}` of a resident that a lookup found. */
    private static JsonObject userFound(State state, JsonObject resident) {
        JsonObject body = new JsonObject();
        body.add("user_id", resident.get("id"));
        body.add("branding", state.branding(state.buildingOf(resident, null)));
        return body;
    }

    /** The sign-in answer: a session, with the buildings to pick from when there are several. */
    private static JsonObject signedIn(State state, JsonObject resident) {
        JsonArray ids = state.buildingIds(resident);
        JsonObject body = state.session(resident, state.buildingOf(resident, null), state.newToken(resident));
        body.add("buildings", ids.size() > 1 ? state.availableBuildings(ids) : new JsonArray());
        return body;
    }
}
