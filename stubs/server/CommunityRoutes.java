// Backend replacement (see BackendServer): the building's bulletin board. Posts are kept with the
// building; a reply starts a thread of the replying resident's about the post, which the post then names.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Date;

import server.BackendServer.Response;

final class CommunityRoutes {
    private CommunityRoutes() {
    }

    private static JsonArray posts(BackendServer server, JsonObject resident, BackendServer.Request request) {
        return State.feed(server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER)), "community_posts");
    }

    /** The live posts as [resident] sees them ([mine]: only their own), newest first, in the {total, community_posts} list. */
    private static Response list(JsonArray posts, JsonObject resident, boolean mine) {
        JsonArray seen = new JsonArray();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            boolean own = State.text(post.getAsJsonObject("user"), "id").equals(State.text(resident, "id"));
            if (post.has("archived") || (mine && !own)) continue;
            JsonObject copy = post.deepCopy();
            copy.remove("threads");
            JsonObject threads = post.getAsJsonObject("threads");
            copy.add("main_message_id", threads == null ? null : threads.get(State.text(resident, "id")));
            seen.add(copy);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = seen.size() - 1; i >= 0; i--) newestFirst.add(seen.get(i));
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("total", newestFirst.size());
        body.add("community_posts", newestFirst);
        return Response.ok(body);
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/community_posts\\.json",
                (resident, request) -> list(posts(server, resident, request), resident, false));

        server.signedIn("GET", "/api/community_posts/my_index\\.json",
                (resident, request) -> list(posts(server, resident, request), resident, true));

        server.signedIn("POST", "/api/community_posts\\.json", (resident, request) -> {
            JsonObject sent = request.json();
            String subject = State.text(sent, "subject");
            String description = State.text(sent, "description");
            if (subject == null || subject.trim().isEmpty() || description == null || description.trim().isEmpty()) {
                return Response.error(422, "A post needs a subject and a description.");
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", "cp" + System.nanoTime());
            post.addProperty("subject", subject);
            post.addProperty("description", description);
            post.addProperty("created_at", State.serverFormat().format(new Date()));
            String image = State.text(sent, "image_data");
            if (image != null) {
                server.state.photos.put(State.text(post, "id"), Base64.getMimeDecoder().decode(image));
                post.addProperty("photo_url", server.url() + "photos/" + State.text(post, "id"));
            }
            JsonObject user = new JsonObject();
            user.add("id", resident.get("id"));
            user.addProperty("semi_anonymous_name", State.text(resident, "first_name") + " in " + State.text(resident, "unit_number"));
            user.add("avatar_url", resident.get("avatar_url"));
            post.add("user", user);
            posts(server, resident, request).add(post);
            return Response.success();
        });

        server.signedIn("POST", "/api/community_posts/([^/]+)/archive\\.json", (resident, request) -> {
            JsonObject post = State.byId(posts(server, resident, request), request.path.group(1));
            if (post == null || post.has("archived")) return Response.error(404, "That post could not be found.");
            if (!State.text(post.getAsJsonObject("user"), "id").equals(State.text(resident, "id"))) {
                return Response.error(403, "Only your own posts can be deleted.");
            }
            post.addProperty("archived", true);
            return Response.success();
        });

        server.signedIn("POST", "/api/community_posts/([^/]+)/reply\\.json", (resident, request) -> {
            JsonObject post = State.byId(posts(server, resident, request), request.path.group(1));
            String text = State.text(request.json(), "reply_text");
            if (post == null || post.has("archived")) return Response.error(404, "That post could not be found.");
            if (text == null || text.trim().isEmpty()) return Response.error(422, "The reply is empty.");
            JsonObject messagable = post.deepCopy();
            messagable.remove("threads");
            messagable.addProperty("messagable_type", "CommunityPost");
            JsonObject thread = MessageRoutes.start(resident, State.text(post, "subject"), text, messagable);
            thread.add("semi_anonymous_name", post.getAsJsonObject("user").get("semi_anonymous_name"));
            if (!post.has("threads")) post.add("threads", new JsonObject());
            post.getAsJsonObject("threads").add(State.text(resident, "id"), thread.get("main_message_id"));
            return MessageRoutes.withThread(thread);
        });
    }
}
