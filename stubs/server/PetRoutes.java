// Backend replacement (see BackendServer): the resident's registered pets. A registration needs a
// name, a species, the accepted terms and the resident's signature; its photo is served like the others.
package server;

import com.google.gson.JsonObject;

import java.util.Base64;

import server.BackendServer.Response;

final class PetRoutes {
    private PetRoutes() {
    }

    /** Copies the sent pet's fields onto [pet], the photo going into the state's photos. */
    private static void store(BackendServer server, JsonObject pet, JsonObject sent) {
        for (String key : sent.keySet()) {
            if (!key.equals("id") && !key.equals("photo_base64") && !key.equals("resident_signature_base64")) pet.add(key, sent.get(key));
        }
        String photo = State.text(sent, "photo_base64");
        if (photo != null) {
            server.state.photos.put("pet-" + State.text(pet, "id"), Base64.getMimeDecoder().decode(photo));
            pet.addProperty("photo_url", server.url() + "photos/pet-" + State.text(pet, "id"));
        }
    }

    static void register(BackendServer server) {
        server.signedIn("GET", "/api/pets", (resident, request) -> Response.ok(State.feed(resident, "pets")));

        server.signedIn("POST", "/api/pets", (resident, request) -> {
            JsonObject sent = request.json().getAsJsonObject("pet");
            if (State.blank(sent, "name") || State.blank(sent, "species")) return Response.error(422, "A pet needs a name and a species.");
            if (!sent.has("terms_and_conditions_accepted") || !sent.get("terms_and_conditions_accepted").getAsBoolean()) {
                return Response.error(422, "The pet terms and conditions must be accepted.");
            }
            if (State.blank(sent, "resident_signature_base64")) return Response.error(422, "A signature is required.");
            if (State.blank(sent, "id") || State.byId(State.feed(resident, "pets"), State.text(sent, "id")) != null) {
                return Response.error(422, "The registration needs a new id.");
            }
            JsonObject pet = new JsonObject();
            pet.add("id", sent.get("id"));
            store(server, pet, sent);
            pet.remove("terms_and_conditions_accepted");
            pet.addProperty("registration_status", "Pending approval");
            server.state.photos.put("signature-pet-" + State.text(pet, "id"), Base64.getMimeDecoder().decode(State.text(sent, "resident_signature_base64")));
            State.feed(resident, "pets").add(pet);
            return Response.success();
        });

        server.signedIn("PUT", "/api/pets/([^/]+)", (resident, request) -> {
            JsonObject pet = State.byId(State.feed(resident, "pets"), request.path.group(1));
            if (pet == null) return Response.error(404, "That pet could not be found.");
            JsonObject sent = request.json().getAsJsonObject("pet");
            if (State.blank(sent, "name") || State.blank(sent, "species")) return Response.error(422, "A pet needs a name and a species.");
            store(server, pet, sent);
            return Response.success();
        });

        server.signedIn("DELETE", "/api/pets/([^/]+)",
                (resident, request) -> CardRoutes.done(CardRoutes.remove(resident, "pets", "id", request.path.group(1))));
    }
}
