// Backend replacement (see BackendServer): the resident's message threads with the management, held
// in the resident's message_threads, and the maintenance requests, each of which starts a thread.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Date;

import server.BackendServer.Response;

final class MessageRoutes {
    private MessageRoutes() {
    }

    private static String now() {
        return State.serverFormat().format(new Date());
    }

    private static JsonArray threads(JsonObject resident) {
        return State.feed(resident, "message_threads");
    }

    private static JsonObject thread(JsonObject resident, String id) {
        for (JsonElement thread : threads(resident)) {
            if (thread.getAsJsonObject().get("main_message_id").getAsString().equals(id)) return thread.getAsJsonObject();
        }
        return null;
    }

    /** The thread as the app reads it: with its message count and latest message's preview. */
    private static JsonObject seen(JsonObject thread) {
        JsonObject seen = thread.deepCopy();
        seen.remove("archived");
        JsonArray messages = thread.getAsJsonArray("messages");
        seen.addProperty("message_count", messages.size());
        seen.add("latest_body_preview", messages.get(messages.size() - 1).getAsJsonObject().get("body"));
        return seen;
    }

    private static JsonObject message(JsonObject thread, String body, boolean fromMe) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "msg" + System.nanoTime());
        message.add("subject", thread.get("subject"));
        message.addProperty("body", body);
        message.addProperty("created_at", now());
        message.addProperty("from_me", fromMe);
        thread.getAsJsonArray("messages").add(message);
        return message;
    }

    /** A new thread of the resident's, begun with the resident's [body]. */
    static JsonObject start(JsonObject resident, String subject, String body, JsonObject messagable) {
        JsonObject thread = new JsonObject();
        thread.addProperty("main_message_id", "th" + System.nanoTime());
        thread.addProperty("subject", subject);
        thread.addProperty("semi_anonymous_name", "Management");
        thread.addProperty("created_at", now());
        thread.addProperty("read", true);
        thread.addProperty("can_reply", true);
        thread.add("messages", new JsonArray());
        if (messagable != null) thread.add("messagable", messagable);
        message(thread, body, true);
        threads(resident).add(thread);
        return thread;
    }

    static Response withThread(JsonObject thread) {
        return Response.success("message_thread", seen(thread));
    }

    private static JsonObject messagable(JsonObject request) {
        JsonObject messagable = request.deepCopy();
        messagable.addProperty("messagable_type", "MaintenanceRequest");
        messagable.remove("main_message_id");
        return messagable;
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/message_threads\\.json", (resident, request) -> {
            JsonArray list = new JsonArray();
            for (JsonElement thread : threads(resident)) {
                if (!thread.getAsJsonObject().has("archived")) list.add(seen(thread.getAsJsonObject()));
            }
            return Response.success("message_threads", list);
        });

        server.signedIn("GET", "/api/message_threads/([^/]+)\\.json", (resident, request) -> {
            JsonObject thread = thread(resident, request.path.group(1));
            return thread == null ? Response.error(404, "That conversation could not be found.") : withThread(thread);
        });

        server.signedIn("POST", "/api/message_threads/([^/]+)/mark_read\\.json", (resident, request) -> {
            JsonObject thread = thread(resident, request.path.group(1));
            if (thread == null) return Response.error(404, "That conversation could not be found.");
            thread.addProperty("read", true);
            return Response.success();
        });

        server.signedIn("POST", "/api/message_threads/([^/]+)/archive\\.json", (resident, request) -> {
            JsonObject thread = thread(resident, request.path.group(1));
            if (thread == null) return Response.error(404, "That conversation could not be found.");
            thread.addProperty("archived", true);
            return Response.success();
        });

        server.signedIn("POST", "/api/message_threads/reply\\.json", (resident, request) -> {
            JsonObject sent = request.json();
            JsonObject thread = thread(resident, State.text(sent, "message_id"));
            String text = State.text(sent, "reply_text");
            if (thread == null) return Response.error(404, "That conversation could not be found.");
            if (text == null || text.isBlank()) return Response.error(422, "The reply is empty.");
            return Response.success("message", message(thread, text, true));
        });

        server.signedIn("POST", "/api/message_threads\\.json", (resident, request) -> {
            String text = State.text(request.json(), "body");
            if (text == null || text.isBlank()) return Response.error(422, "The message is empty.");
            JsonObject thread = start(resident, "Message to the management", text, null);
            thread.add("lease_renewal_offer_id", request.json().get("lease_renewal_offer_id"));
            return withThread(thread);
        });

        server.signedIn("POST", "/api/maintenance_requests\\.json", (resident, request) -> {
            JsonObject sent = request.json();
            JsonObject form = sent.getAsJsonObject("maintenance_request");
            String summary = State.text(form, "summary");
            if (summary == null || summary.isBlank()) return Response.error(422, "Summary can't be blank.");
            JsonObject created = new JsonObject();
            created.addProperty("id", "m" + System.nanoTime());
            created.add("user_id", resident.get("id"));
            created.addProperty("summary", summary);
            created.add("resident_required", form.get("resident_required"));
            created.add("schedule_info", form.get("schedule_info"));
            created.add("pick_list_item_ids", form.get("pick_list_item_ids"));
            created.addProperty("created_at", now());
            created.add("opened_at", null);
            created.add("closed_at", null);
            created.addProperty("status", "new");
            created.add("category", null);
            String photo = State.text(sent, "photo");
            if (photo != null) {
                server.state.photos.put(created.get("id").getAsString(), Base64.getMimeDecoder().decode(photo));
                created.addProperty("photo_url", server.url() + "photos/" + created.get("id").getAsString());
            } else {
                created.add("photo_url", null);
            }
            JsonObject thread = start(resident, summary, summary, messagable(created));
            created.add("main_message_id", thread.get("main_message_id"));
            resident.getAsJsonArray("maintenance_requests").add(created);
            return Response.success("maintenance_request", created);
        });

        server.route("GET", "/photos/([^/]+)", request -> {
            byte[] photo = server.state.photos.get(request.path.group(1));
            return photo == null ? Response.error(404, "No such photo.") : Response.bytes("image/jpeg", photo);
        });

        // A reply to a request that has no thread yet starts one.
        server.signedIn("POST", "/api/maintenance_requests/([^/]+)/reply\\.json", (resident, request) -> {
            JsonObject maintenance = State.byId(resident.getAsJsonArray("maintenance_requests"), request.path.group(1));
            String text = State.text(request.json(), "reply_text");
            if (maintenance == null) return Response.error(404, "That request could not be found.");
            if (text == null || text.isBlank()) return Response.error(422, "The reply is empty.");
            JsonElement threadId = maintenance.get("main_message_id");
            JsonObject thread = threadId == null || threadId.isJsonNull() ? null : thread(resident, threadId.getAsString());
            if (thread == null) {
                thread = start(resident, State.text(maintenance, "summary"), text, messagable(maintenance));
                maintenance.add("main_message_id", thread.get("main_message_id"));
            } else {
                message(thread, text, true);
            }
            return withThread(thread);
        });
    }
}
