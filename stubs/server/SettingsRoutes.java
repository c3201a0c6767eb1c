// Backend replacement (see BackendServer): the user's photo, notification preference and feedback.
package server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer.Response;

final class SettingsRoutes {
    private SettingsRoutes() {
    }

    static void register(BackendServer server) {
        State state = server.state;
        Map<String, byte[]> avatars = new HashMap<>();

        server.signedIn("POST", "/api/users/upload_avatar\\.json", (resident, request) -> {
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(String.valueOf(State.text(request.json(), "avatar")));
            } catch (IllegalArgumentException e) {
                return Response.error(422, "The photo could not be read.");
            }
            if (photo.length == 0) return Response.error(422, "A photo is required.");
            String id = resident.get("id").getAsString();
            avatars.put(id, photo);
            resident.addProperty("avatar_url", server.url() + "avatars/" + id + "-" + photo.length + ".png");
            return Response.success("avatar_url", resident.get("avatar_url"));
        });

        server.route("GET", "/avatars/([^-]+)-\\d+\\.png", request -> {
            byte[] photo = avatars.get(request.path.group(1));
            return photo == null ? Response.error(404, "No photo.") : Response.bytes("image/png", photo);
        });

        server.signedIn("POST", "/api/users/update_current_user\\.json", (resident, request) -> {
            JsonObject user = request.json().getAsJsonObject("user");
            if (user == null || !user.has("notification_preference")) return Response.error(422, "Nothing to change.");
            resident.add("notification_preference", user.get("notification_preference"));
            return Response.success("user", state.user(resident));
        });

        server.signedIn("POST", "/api/feedbacks\\.json", (resident, request) -> {
            String feedback = State.text(request.json(), "feedback");
            if (feedback == null || feedback.isBlank()) return Response.error(422, "Feedback can't be blank.");
            JsonObject entry = new JsonObject();
            entry.add("user_id", resident.get("id"));
            entry.addProperty("feedback", feedback);
            state.feedbacks.add(entry);
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty("message", "Thanks for your feedback!");
            return Response.ok(body);
        });
    }
}
