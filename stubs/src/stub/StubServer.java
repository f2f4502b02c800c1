/*
 * Stand-in for the PVR backend, which cannot be had here: a small HTTP server that answers the
 * app's /pbb/... requests from its own state. The state lives in memory, seeded from
 * stubs/data.json; each endpoint reads the request the way the app's request class sends it,
 * changes or reads the state, and answers in the shape of the app's output class
 * (responseCode "1000", or an error code with errors). Tests start it in-process on 127.0.0.1;
 * main runs it on its own: java stub.StubServer PORT [DATA_FILE].
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One backend operation: the request body in, the reply body out. */
    public interface Endpoint {
        JsonObject answer(JsonObject request);
    }

    public static final String DEFAULT_DATA = "stubs/data.json";

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/pbb/", this::handle);
        Accounts.register(this);
        Shipments.register(this);
        Trips.register(this);
        MainScreen.register(this);
        Carriers.register(this);
        Payso.register(this);
        PunchIn.register(this);
        Quantum.register(this);
        Location.register(this);
        Grocery.register(this);
    }

    /** Starts a server seeded from the data file; port 0 takes a free port. */
    public static StubServer start(int port, String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        StubServer stub = new StubServer(port, data);
        stub.server.start();
        return stub;
    }

    public static StubServer start() throws IOException {
        return start(0, DEFAULT_DATA);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("PVR stub backend on " + stub.url());
    }

    /** What the app's pvr.server setting is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state; tests read it and change it. */
    public synchronized JsonObject data() {
        return data;
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Endpoint endpoint = endpoints.get(path);
        byte[] reply;
        int status = 200;
        if (endpoint == null) {
            status = 404;
            reply = GSON.toJson(error("404")).getBytes(StandardCharsets.UTF_8);
        } else {
            String body = read(exchange.getRequestBody());
            JsonElement request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject answer;
            synchronized (this) {
                answer = endpoint.answer(request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
            }
            reply = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A success reply: responseCode 1000. */
    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", "1000");
        return reply;
    }

    /** A failure reply carrying one error code, as the app's BaseOutput reads it. */
    static JsonObject error(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", code);
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        errors.add(error);
        reply.add("errors", errors);
        return reply;
    }

    /** The element of the named array in the state whose field has the given value, or null. */
    JsonObject find(String array, String field, String value) {
        for (JsonElement item : data.getAsJsonArray(array)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user a request names, through its "user" object or the given id field. */
    JsonObject user(JsonObject request, String idField) {
        JsonElement id = request.has("user") && request.get("user").isJsonObject()
                ? request.getAsJsonObject("user").get("userId") : request.get(idField);
        return id == null || id.isJsonNull() ? null : find("users", "userId", id.getAsString());
    }

    static String text(JsonObject object, String field) {
        JsonElement v = object.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
