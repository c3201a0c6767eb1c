// Backend replacement: a small working stand-in for the buildings' resident portal (and the
// Okta token endpoint) that the app talks to, which can't be had here. An HTTP server on
// loopback, holding its state in memory, seeded from seed.json beside this file; every answer
// is computed from that state and the request. Each area's paths are registered by a *Routes class.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    public static final String TOKEN_HEADER = "X-Mobile-Doorman-Token";
    public static final String BUILDING_HEADER = "X-Mobile-Doorman-Resident-App-Building-Id";

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request);
    }

    /** Answers one request of the signed-in resident that sent it. */
    public interface SignedInHandler {
        Response handle(JsonObject resident, Request request);
    }

    static final String SESSION_EXPIRED = "Your session has expired.";

    public static final class Request {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        private final HttpExchange exchange;
        private final byte[] body;

        Request(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            this.query = form(exchange.getRequestURI().getRawQuery());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public byte[] bodyBytes() {
            return body;
        }

        public JsonObject json() {
            String text = bodyText();
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        public Map<String, String> form() {
            return form(bodyText());
        }

        private static Map<String, String> form(String encoded) {
            Map<String, String> values = new HashMap<>();
            if (encoded == null || encoded.isEmpty()) return values;
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return values;
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, JsonElement body) {
            return new Response(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response ok(JsonElement body) {
            return json(200, body);
        }

        /** `{success: true}`: what the app's requests need to hear. */
        public static Response success() {
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            return ok(body);
        }

        /** `{success: true, key: value}`. */
        public static Response success(String key, JsonElement value) {
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.add(key, value);
            return ok(body);
        }

        /** An error answer with the `{success: false, message}` body that the app reads. */
        public static Response error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("message", message);
            return json(status, body);
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    /** The headers of the last request served. */
    public volatile com.sun.net.httpserver.Headers lastHeaders;
    public final State state;

    private BackendServer(int port, JsonObject seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State(seed, this);
        http.createContext("/", this::serve);
        AuthRoutes.register(this);
        HomeRoutes.register(this);
        CardRoutes.register(this);
        VisitorRoutes.register(this);
        SettingsRoutes.register(this);
        ReservationRoutes.register(this);
        EventRoutes.register(this);
        MessageRoutes.register(this);
        SurveyRoutes.register(this);
        DealRoutes.register(this);
        MoveInRoutes.register(this);
        PetRoutes.register(this);
        CommunityRoutes.register(this);
        http.start();
    }

    /** Starts the server on the given port (0: a free one) with the state of seed.json. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "seed.json"));
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        String text = Files.readString(seed, StandardCharsets.UTF_8);
        return new BackendServer(port, JsonParser.parseString(text).getAsJsonObject());
    }

    /** The server's root, e.g. `http://127.0.0.1:8080/`: the app's endpoint. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The requests served so far, as `METHOD /path`. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** A route that only a signed-in resident may take: others are answered 401. */
    public void signedIn(String method, String pathRegex, SignedInHandler handler) {
        route(method, pathRegex, request -> {
            JsonObject resident = state.residentFor(request);
            return resident == null ? Response.error(401, SESSION_EXPIRED) : handler.handle(resident, request);
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Response response = Response.error(404, "Not found: " + path);
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + path);
                lastHeaders = exchange.getRequestHeaders();
                String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
                // The portal refuses any call with a token it didn't hand out.
                boolean refused = token != null && !state.tokens.containsKey(token) && path.startsWith("/api/");
                if (refused) response = Response.error(401, SESSION_EXPIRED);
                for (Route route : refused ? new ArrayList<Route>() : routes) {
                    Matcher matcher = route.path.matcher(path);
                    if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                        response = route.handler.handle(new Request(exchange, matcher, body));
                        break;
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Runs the server on its own: `java ... server.BackendServer [port]`. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + server.url());
    }
}
