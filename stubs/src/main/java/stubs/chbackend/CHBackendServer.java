// Stand-in for the CH backend: a small GraphQL-over-HTTP server on localhost. It issues and checks tokens,
// keeps a registry of agents, and keeps every ingested payload (one JSON line each) in a file.
// Start: CHBackendServer <port> <api key>[,<api key>...] <ingest file>
package stubs.chbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CHBackendServer {

    private static final Pattern OPERATION = Pattern.compile("\\{\\s*(\\w+)");

    private final Set<String> apiKeys;
    private final Path ingestFile;
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    /** Agents by id, and agent ids by instance id. */
    private final Map<String, JsonObject> agents = new HashMap<>();
    private final Map<String, String> agentIdByInstance = new HashMap<>();
    private final HttpServer server;

    public CHBackendServer(int port, Set<String> apiKeys, Path ingestFile) throws IOException {
        this.apiKeys = apiKeys;
        this.ingestFile = ingestFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/graphql", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CHBackendServer backend = new CHBackendServer(Integer.parseInt(args[0]),
                new HashSet<>(Arrays.asList(args[1].split(","))), Paths.get(args[2]));
        backend.start();
        System.out.println("CH BACKEND :: listening on http://localhost:" + backend.getPort() + "/graphql");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                    ? request.getAsJsonObject("variables") : new JsonObject();
            Matcher matcher = OPERATION.matcher(request.get("query").getAsString());
            String operation = matcher.find() ? matcher.group(1) : "";
            if (operation.equals("loginAPI")) {
                answer = issueTokens(operation, apiKeys.contains(text(variables.get("apiKey"))), "Invalid API key");
            } else if (operation.equals("refresh")) {
                answer = issueTokens(operation, refreshTokens.remove(text(variables.get("refreshToken"))),
                        "Invalid refresh token");
            } else if (!accessTokens.contains(bearer(exchange))) {
                status = 403;
                answer = error("Forbidden: no valid access token", null);
            } else if (operation.equals("registerVropsAgent")) {
                answer = register(variables.getAsJsonObject("input"));
            } else if (operation.equals("updateVropsAgent")) {
                answer = update(variables.getAsJsonObject("input"));
            } else if (operation.startsWith("ingestVrops")) {
                answer = data(operation, ingest(operation, variables));
            } else {
                status = 400;
                answer = error("Unknown operation: " + operation, null);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage(), null);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject issueTokens(String operation, boolean accepted, String refusal) {
        if (!accepted) {
            JsonObject answer = data(operation, JsonNull.INSTANCE);
            answer.add("errors", error(refusal, null).get("errors"));
            return answer;
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", newToken(accessTokens));
        tokens.addProperty("refreshToken", newToken(refreshTokens));
        return data(operation, tokens);
    }

    private JsonObject register(JsonObject input) {
        String instanceId = text(input.get("instanceId"));
        if (agentIdByInstance.containsKey(instanceId)) {
            JsonObject extensions = new JsonObject();
            extensions.addProperty("agentID", agentIdByInstance.get(instanceId));
            return error("Agent Instance ID is already Registered", extensions);
        }
        JsonObject agent = input.deepCopy();
        agent.addProperty("id", UUID.randomUUID().toString());
        agents.put(text(agent.get("id")), agent);
        agentIdByInstance.put(instanceId, text(agent.get("id")));
        System.out.println("CH BACKEND :: registered agent " + agent.get("id") + " for instance " + instanceId);
        return data("registerVropsAgent", view(agent));
    }

    private JsonObject update(JsonObject input) {
        String id = text(input.get("id"));
        if (!agents.containsKey(id)) {
            return error("Agent " + id + " is not registered", null);
        }
        agents.put(id, input.deepCopy());
        agentIdByInstance.put(text(input.get("instanceId")), id);
        System.out.println("CH BACKEND :: updated agent " + id);
        return data("updateVropsAgent", view(input));
    }

    /** Keeps the variables of an ingest for a registered agent; false for an unknown agent. */
    private JsonElement ingest(String operation, JsonObject variables) {
        if (!agents.containsKey(text(variables.get("id")))) {
            System.out.println("CH BACKEND :: " + operation + " :: refused, unknown agent " + variables.get("id"));
            return new JsonPrimitive(false);
        }
        JsonObject line = new JsonObject();
        line.addProperty("operation", operation);
        line.add("variables", variables);
        try {
            Files.write(ingestFile, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + ingestFile, e);
        }
        JsonArray payloads = new JsonArray();
        if (variables.get("input").isJsonArray()) {
            payloads = variables.getAsJsonArray("input");
        } else {
            payloads.add(variables.get("input"));
        }
        for (JsonElement each : payloads) {
            JsonObject metadata = each.getAsJsonObject().getAsJsonObject("metadata");
            JsonElement data = each.getAsJsonObject().get("data");
            System.out.println("CH BACKEND :: " + operation + " :: " + text(metadata.get("resourceType"))
                    + " :: payload " + metadata.get("payloadIndex") + "/" + metadata.get("noOfPayloads")
                    + " :: " + (data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0) + " items");
        }
        return new JsonPrimitive(true);
    }

    private static JsonObject view(JsonObject agent) {
        JsonObject view = new JsonObject();
        view.add("id", agent.get("id"));
        view.add("type", agent.get("type"));
        view.add("instanceID", agent.get("instanceId"));
        return view;
    }

    private static JsonObject data(String field, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(field, value);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(String message, JsonObject extensions) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        if (extensions != null) {
            error.add("extensions", extensions);
        }
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("data", JsonNull.INSTANCE);
        answer.add("errors", errors);
        return answer;
    }

    private static String newToken(Set<String> issued) {
        String token = UUID.randomUUID().toString();
        issued.add(token);
        return token;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
