// Backend replacement (see BackendServer): the resident's lease renewal offers, which remember the
// choice made, and the building's surveys, which keep each resident's submitted answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.BackendServer.Response;

final class SurveyRoutes {
    private SurveyRoutes() {
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/lease_renewal_offers/([^/]+)", (resident, request) -> {
            JsonObject offer = State.byId(resident.getAsJsonArray("lease_renewal_offers"), request.path.group(1));
            return offer == null ? Response.error(404, "That offer could not be found.") : Response.ok(offer);
        });

        server.signedIn("POST", "/api/lease_renewal_offers/([^/]+)/select", (resident, request) -> {
            JsonObject offer = State.byId(resident.getAsJsonArray("lease_renewal_offers"), request.path.group(1));
            if (offer == null) return Response.error(404, "That offer could not be found.");
            JsonObject selection = request.json();
            if (!offer.get("residency_id").equals(selection.get("residency_id"))) return Response.error(422, "That residency has no such offer.");
            boolean renewing = selection.get("renewing").getAsBoolean();
            String option = State.text(selection, "lease_renewal_offer_option_id");
            if (renewing && State.byId(offer.getAsJsonArray("options"), option) == null) return Response.error(422, "Choose one of the offer's options.");
            offer.add("selection", selection);
            resident.remove("lease_renewal_offer");
            return Response.success();
        });

        server.signedIn("GET", "/api/surveys/([^/]+)", (resident, request) -> {
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonObject survey = State.byId(building.getAsJsonArray("surveys"), request.path.group(1));
            if (survey == null) return Response.error(404, "That survey could not be found.");
            return Response.success("survey", survey);
        });

        server.signedIn("POST", "/api/surveys/([^/]+)/submit", (resident, request) -> {
            JsonObject building = server.state.buildingOf(resident, request.header(BackendServer.BUILDING_HEADER));
            JsonObject survey = State.byId(building.getAsJsonArray("surveys"), request.path.group(1));
            if (survey == null) return Response.error(404, "That survey could not be found.");
            JsonArray answers = request.json().getAsJsonArray("answers");
            if (answers == null || answers.size() == 0) return Response.error(422, "The survey has no answers.");
            if (!resident.has("survey_answers")) resident.add("survey_answers", new JsonObject());
            resident.getAsJsonObject("survey_answers").add(survey.get("id").getAsString(), answers);
            JsonObject card = resident.getAsJsonObject("survey_card");
            if (card != null && survey.get("id").getAsString().equals(State.text(card, "survey_id"))) resident.remove("survey_card");
            return Response.success();
        });
    }
}
