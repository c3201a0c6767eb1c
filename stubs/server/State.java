// Backend replacement (see BackendServer): the portal's state, seeded from seed.json and kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class State {
    public final JsonObject seed;
    public final JsonArray buildings;
    public final JsonArray residents;
    /** Doorman tokens handed out at sign-in: token -> resident id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Okta access and refresh tokens: token -> resident id. */
    public final Map<String, String> oktaAccessTokens = new HashMap<>();
    public final Map<String, String> oktaRefreshTokens = new HashMap<>();
    /** Sign-in help requests that matched no resident. */
    public final JsonArray userRequests = new JsonArray();
    /** The feedback that residents sent. */
    public final JsonArray feedbacks = new JsonArray();
    /** Photos sent with maintenance requests and move-in reports, and report signatures: id -> bytes. */
    public final Map<String, byte[]> photos = new HashMap<>();
    private final BackendServer server;

    State(JsonObject seed, BackendServer server) {
        this.seed = seed;
        this.server = server;
        this.buildings = seed.getAsJsonArray("buildings");
        this.residents = seed.getAsJsonArray("residents");
        copy(seed.getAsJsonObject("okta_access_tokens"), oktaAccessTokens);
        copy(seed.getAsJsonObject("okta_refresh_tokens"), oktaRefreshTokens);
    }

    private static void copy(JsonObject from, Map<String, String> to) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) to.put(entry.getKey(), entry.getValue().getAsString());
    }

    public static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Whether the value under key is missing, null or only white space. */
    public static boolean blank(JsonObject object, String key) {
        String value = text(object, key);
        return value == null || value.trim().isEmpty();
    }

    public static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^\\d]", "");
    }

    /** The entry of [list] (none: null) whose id is [id]. */
    public static JsonObject byId(JsonArray list, String id) {
        if (list == null) return null;
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The list that [holder] keeps under [key], made empty when it has none. */
    public static JsonArray feed(JsonObject holder, String key) {
        if (!holder.has(key)) holder.add(key, new JsonArray());
        return holder.getAsJsonArray(key);
    }

    /** The portal's date format, in UTC. */
    public static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public JsonObject resident(String id) {
        return byId(residents, id);
    }

    public JsonObject building(String id) {
        return byId(buildings, id);
    }

    /** The resident that the request's Doorman token was handed to, or null. */
    public JsonObject residentFor(BackendServer.Request request) {
        String token = request.header(BackendServer.TOKEN_HEADER);
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : resident(id);
    }

    public String newToken(JsonObject resident) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, resident.get("id").getAsString());
        return token;
    }

    public JsonArray buildingIds(JsonObject resident) {
        return resident.getAsJsonArray("building_ids");
    }

    /** The resident's building: the one asked for when the resident lives there, else the first. */
    public JsonObject buildingOf(JsonObject resident, String wantedId) {
        for (JsonElement id : buildingIds(resident)) {
            if (id.getAsString().equals(wantedId)) return building(wantedId);
        }
        return building(buildingIds(resident).get(0).getAsString());
    }

    /** `[{id, name}]` of the given buildings. */
    public JsonArray availableBuildings(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject building = building(id.getAsString());
            JsonObject entry = new JsonObject();
            entry.add("id", building.get("id"));
            entry.add("name", building.get("name"));
            list.add(entry);
        }
        return list;
    }

    public JsonArray allBuildingIds() {
        JsonArray ids = new JsonArray();
        for (JsonElement building : buildings) ids.add(building.getAsJsonObject().get("id"));
        return ids;
    }

    /** The building's branding, its logo addresses on this server. */
    public JsonObject branding(JsonObject building) {
        JsonObject branding = building.getAsJsonObject("branding").deepCopy();
        for (String key : new String[]{"logo_url", "color_logo_url", "background_url"}) {
            String path = text(branding, key);
            if (path != null && !path.isEmpty() && !path.startsWith("http")) branding.addProperty(key, server.url() + path);
        }
        return branding;
    }

    /** The user as `users/current` answers it: the resident without sign-in secrets, with the count of unread threads. */
    public JsonObject user(JsonObject resident) {
        JsonObject user = resident.deepCopy();
        user.remove("activation_pin");
        user.remove("password");
        user.remove("building_ids");
        user.remove("has_signed_latest_terms");
        int unread = 0;
        for (JsonElement thread : feed(user, "message_threads")) {
            if (!thread.getAsJsonObject().get("read").getAsBoolean() && !thread.getAsJsonObject().has("archived")) unread++;
        }
        user.addProperty("unread_message_count", unread);
        return user;
    }

    public JsonObject buildingJson(JsonObject building) {
        JsonObject json = building.deepCopy();
        json.remove("branding");
        return json;
    }

    /** `{token, user, building, branding}`: a signed-in session in the resident's building. */
    public JsonObject session(JsonObject resident, JsonObject building, String token) {
        JsonObject session = new JsonObject();
        if (token != null) session.addProperty("token", token);
        session.add("user", user(resident));
        session.add("building", buildingJson(building));
        session.add("branding", branding(building));
        return session;
    }
}
