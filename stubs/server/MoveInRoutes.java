// Backend replacement (see BackendServer): the pre move-in checklist's answers, kept per user survey,
// and the move-in report's rooms, items and photos, kept in the resident's report until it is signed.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import server.BackendServer.Response;

final class MoveInRoutes {
    private MoveInRoutes() {
    }

    /** The answers of the resident's checklist [userSurveyId], or null when it is not theirs. */
    private static JsonArray answers(JsonObject resident, String userSurveyId) {
        JsonObject checklist = resident.getAsJsonObject("pre_movein_checklist");
        if (checklist == null || !userSurveyId.equals(State.text(checklist, "user_survey_id"))) return null;
        return State.feed(checklist, "answers");
    }

    /**
     * The checklist's sections whose questions are all answered, as the app counts them: a section
     * is a head question and those that follow it up to the next head, which the head's 'no' leads to.
     */
    private static int answeredSections(JsonObject survey, JsonArray answers) {
        Set<String> answered = new HashSet<>();
        for (JsonElement answer : answers) answered.add(State.text(answer.getAsJsonObject(), "question_id"));
        JsonArray questions = survey.getAsJsonArray("questions");
        Set<String> heads = new HashSet<>();
        for (String id = State.text(survey, "first_question_id"); id != null; ) {
            heads.add(id);
            JsonArray choices = State.byId(questions, id).getAsJsonArray("choices");
            id = choices.size() > 1 ? State.text(choices.get(1).getAsJsonObject(), "next_question_id") : null;
        }
        int count = 0;
        boolean complete = false;
        for (JsonElement question : questions) {
            String id = State.text(question.getAsJsonObject(), "id");
            if (heads.contains(id)) {
                if (complete) count++;
                complete = true;
            } else if (!answered.contains(id)) {
                complete = false;
            }
        }
        return complete ? count + 1 : count;
    }

    private static JsonObject report(JsonObject resident) {
        return resident.getAsJsonObject("move_in_report");
    }

    private static JsonObject room(JsonObject resident, String id) {
        JsonObject report = report(resident);
        return report == null ? null : State.byId(report.getAsJsonArray("move_in_report_rooms"), id);
    }

    private static JsonObject item(JsonObject resident, String id) {
        JsonObject report = report(resident);
        if (report == null) return null;
        for (JsonElement room : report.getAsJsonArray("move_in_report_rooms")) {
            JsonObject item = State.byId(room.getAsJsonObject().getAsJsonArray("move_in_report_items"), id);
            if (item != null) return item;
        }
        return null;
    }

    /** Stores what the resident wrote of each of the room's items; false if an item is not the room's. */
    private static boolean save(JsonObject room, JsonObject request) {
        for (JsonElement element : request.getAsJsonArray("move_in_report_items")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject item = State.byId(room.getAsJsonArray("move_in_report_items"), State.text(sent, "id"));
            if (item == null) return false;
            item.add("issue_text", sent.get("issue_text"));
            item.add("has_issue", sent.get("has_issue"));
        }
        return true;
    }

    private static Response reportResponse(JsonObject resident) {
        report(resident).addProperty("started", true);
        return Response.success("move_in_report", report(resident));
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/user_surveys/([^/]+)/answers", (resident, request) -> {
            JsonArray answers = answers(resident, request.path.group(1));
            return answers == null ? Response.error(404, "That checklist could not be found.") : Response.ok(answers);
        });

        // New answers are added, answers with an id replaced, and answers with `_destroy` withdrawn.
        server.signedIn("POST", "/api/user_surveys/([^/]+)/answers", (resident, request) -> {
            JsonArray answers = answers(resident, request.path.group(1));
            if (answers == null) return Response.error(404, "That checklist could not be found.");
            JsonArray kept = new JsonArray();
            for (JsonElement element : request.json().getAsJsonArray("answers")) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject stored = sent.has("id") ? State.byId(answers, State.text(sent, "id")) : null;
                if ("1".equals(State.text(sent, "_destroy"))) {
                    if (stored != null) answers.remove(stored);
                    continue;
                }
                if (State.text(sent, "value") == null || State.text(sent, "value").trim().isEmpty()) {
                    return Response.error(422, "Every question of the item needs an answer.");
                }
                if (stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("id", "an" + System.nanoTime());
                    answers.add(stored);
                }
                stored.add("question_id", sent.get("question_id"));
                stored.add("value", sent.get("value"));
                JsonObject answer = new JsonObject();
                answer.add("id", stored.get("id"));
                answer.add("question_id", stored.get("question_id"));
                kept.add(answer);
            }
            JsonObject checklist = resident.getAsJsonObject("pre_movein_checklist");
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonObject survey = State.byId(building.getAsJsonArray("surveys"), State.text(checklist, "survey_id"));
            checklist.addProperty("total_answered", String.valueOf(answeredSections(survey, answers)));
            return Response.ok(kept);
        });

        server.signedIn("POST", "/api/move_in_report_rooms/([^/]+)/(save|complete|duplicate|skip)", (resident, request) -> {
            JsonObject room = room(resident, request.path.group(1));
            if (room == null) return Response.error(404, "That room could not be found.");
            String action = request.path.group(2);
            if (action.equals("skip")) {
                if (!room.get("skippable").getAsBoolean()) return Response.error(422, "This room cannot be skipped.");
                room.addProperty("skipped", true);
                return reportResponse(resident);
            }
            if (!save(room, request.json())) return Response.error(422, "That item is not in this room.");
            if (action.equals("save")) return reportResponse(resident);
            room.addProperty("completed", true);
            room.addProperty("skipped", false);
            if (action.equals("duplicate")) {
                if (!room.get("dupable").getAsBoolean()) return Response.error(422, "This room cannot be duplicated.");
                JsonArray rooms = report(resident).getAsJsonArray("move_in_report_rooms");
                int count = 0;
                for (JsonElement other : rooms) {
                    if (State.text(other.getAsJsonObject(), "name").equals(State.text(room, "name"))) count++;
                }
                JsonObject copy = room.deepCopy();
                copy.addProperty("id", "room" + System.nanoTime());
                copy.addProperty("nickname", State.text(room, "name") + " " + (count + 1));
                copy.addProperty("completed", false);
                for (JsonElement element : copy.getAsJsonArray("move_in_report_items")) {
                    JsonObject item = element.getAsJsonObject();
                    item.addProperty("id", "item" + System.nanoTime());
                    item.add("issue_text", null);
                    item.addProperty("has_issue", false);
                    item.add("attachments", new JsonArray());
                }
                JsonArray reordered = new JsonArray();
                for (JsonElement other : rooms) {
                    reordered.add(other);
                    if (other == room) reordered.add(copy);
                }
                report(resident).add("move_in_report_rooms", reordered);
            }
            return reportResponse(resident);
        });

        server.signedIn("POST", "/api/move_in_report_items/([^/]+)/add_attachment/([^/]+)", (resident, request) -> {
            JsonObject item = item(resident, request.path.group(1));
            if (item == null) return Response.error(404, "That item could not be found.");
            byte[] photo = request.bodyBytes();
            if (photo.length < 3 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) return Response.error(422, "The photo must be a JPEG.");
            String id = request.path.group(2);
            server.state.photos.put(id, photo);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", id);
            attachment.addProperty("url", server.url() + "photos/" + id);
            item.getAsJsonArray("attachments").add(attachment);
            return reportResponse(resident);
        });

        server.signedIn("DELETE", "/api/move_in_report_items/([^/]+)/remove_attachment/([^/]+)", (resident, request) -> {
            JsonObject item = item(resident, request.path.group(1));
            if (item == null || !CardRoutes.remove(item, "attachments", "id", request.path.group(2))) {
                return Response.error(404, "That photo could not be found.");
            }
            server.state.photos.remove(request.path.group(2));
            return reportResponse(resident);
        });

        // The signature closes the report: it is kept with it and the home card goes away.
        server.signedIn("POST", "/api/move_in_reports/([^/]+)/finalize", (resident, request) -> {
            JsonObject report = report(resident);
            if (report == null || !request.path.group(1).equals(State.text(report, "id"))) {
                return Response.error(404, "That report could not be found.");
            }
            byte[] signature = request.bodyBytes();
            if (!Png.isPng(signature)) return Response.error(422, "A signature is required.");
            server.state.photos.put("signature-" + State.text(report, "id"), signature);
            State.feed(resident, "finalized_move_in_reports").add(report);
            resident.remove("move_in_report");
            return Response.success();
        });
    }
}
