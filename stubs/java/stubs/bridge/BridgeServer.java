// Stand-in for the lighting bridge: a small HTTP server answering the bridge's REST calls (/api/...)
// from in-memory state seeded from /bridge-data.json. For tests and local runs only.
package stubs.bridge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Bridge stand-in. All state lives in one JSON tree (config, lights, groups, scenes, sensors,
 * rules, schedules); every request and {@link #state(String)} synchronize on it.
 */
public class BridgeServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> COLLECTIONS =
            Arrays.asList("lights", "groups", "scenes", "sensors", "rules", "schedules");
    private static final List<String> READ_ONLY = Arrays.asList("colormode", "reachable", "mode");
    private static final Map<String, int[]> RANGES = Map.of("bri", new int[] {1, 254},
            "hue", new int[] {0, 65535}, "sat", new int[] {0, 254}, "ct", new int[] {153, 500});
    private static final long LINK_WINDOW_MS = 30000;
    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r, "bridge-standin");
        thread.setDaemon(true);
        return thread;
    };

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService scanner = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final JsonObject root;
    private JsonArray pending;
    private JsonObject newLights = new JsonObject();
    private long linkUntil;
    private long clockOffset;
    private HttpServer server;
    private ExecutorService pool;
    private int port;

    public BridgeServer() {
        // State lives only in memory and is read afresh from /bridge-data.json each time a server
        // is built. Nothing written through the API survives the process, whereas a bridge keeps
        // its configuration across restarts.
        root = load();
        JsonElement fresh = root.remove("newlights");
        pending = fresh == null ? new JsonArray() : fresh.getAsJsonArray();
        newLights.addProperty("lastscan", "none");
        fill(root.getAsJsonObject("config"), "timezone", ZoneId.systemDefault().getId());
        refresh();
    }

    private JsonObject load() {
        try (Reader in = new InputStreamReader(
                BridgeServer.class.getResourceAsStream("/bridge-data.json"), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Listens on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public synchronized int start(int port) {
        try {
            // Binds only the loopback address and serves plain HTTP, so only this machine can
            // reach it; a bridge serves its API to the whole local network.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(DAEMON);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    /** Stops listening; the state is kept, so start(getPort()) brings the same bridge back. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    public String address() {
        return "127.0.0.1:" + port;
    }

    /** POST /api creates users for the next 30 seconds. */
    public void pressLinkButton() {
        synchronized (root) {
            linkUntil = System.currentTimeMillis() + LINK_WINDOW_MS;
            refresh();
        }
    }

    /** The live element at a path such as "lights/1/state" or "config" (null if absent). */
    public JsonElement state(String path) {
        synchronized (root) {
            refresh();
            List<String> p = split(path);
            return p.equals(Arrays.asList("lights", "new")) ? newLights : node(p);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] out;
            synchronized (root) {
                JsonElement answer;
                try {
                    answer = answer(method, path, text);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = error(901, path, "Internal error, " + e);
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(String method, String uri, String text) {
        List<String> p = split(uri);
        if (p.isEmpty() || !p.get(0).equals("api")) {
            return notAvailable(uri);
        }
        refresh();
        boolean write = method.equals("PUT") || method.equals("POST");
        JsonObject body = write ? parse(text) : new JsonObject();
        if (p.size() == 1) {
            if (!method.equals("POST")) {
                return error(4, "/", "method, " + method + ", not available for resource, /");
            }
            return body == null ? error(2, "", "body contains invalid json") : createUser(body);
        }
        String user = p.get(1);
        p = p.subList(2, p.size());
        String address = "/" + String.join("/", p);
        if (user.equals("config") && p.isEmpty() && method.equals("GET")) {
            return publicConfig();
        }
        JsonObject whitelist = root.getAsJsonObject("config").getAsJsonObject("whitelist");
        if (!whitelist.has(user)) {
            return error(1, address, "unauthorized user");
        }
        if (whitelist.get(user).isJsonObject()) {
            whitelist.getAsJsonObject(user).addProperty("last use date", now());
        }
        if (body == null) {
            return error(2, address, "body contains invalid json");
        }
        switch (method) {
            case "GET":
                return get(p, address);
            case "PUT":
                return put(p, body, address);
            case "POST":
                return post(p, body, user, address);
            case "DELETE":
                return delete(p, address);
            default:
                return error(4, address, "method, " + method + ", not available for resource, " + address);
        }
    }

    private JsonObject parse(String text) {
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = gson.fromJson(text, JsonElement.class);
            return parsed instanceof JsonObject ? (JsonObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonElement createUser(JsonObject body) {
        JsonElement type = body.get("devicetype");
        if (type == null || !type.isJsonPrimitive()) {
            return error(5, "", "invalid/missing parameters in body");
        }
        if (System.currentTimeMillis() >= linkUntil) {
            return error(101, "", "link button not pressed");
        }
        String user = String.format("%032x", new BigInteger(128, random));
        JsonObject entry = new JsonObject();
        fill(entry, "last use date", now(), "create date", now(), "name", type);
        root.getAsJsonObject("config").getAsJsonObject("whitelist").add(user, entry);
        return list(one("success", one("username", new JsonPrimitive(user))));
    }

    private JsonElement publicConfig() {
        JsonObject config = root.getAsJsonObject("config");
        JsonObject open = new JsonObject();
        for (String key : Arrays.asList("name", "mac", "bridgeid", "modelid", "apiversion", "swversion")) {
            open.add(key, config.get(key));
        }
        return open;
    }

    private JsonElement get(List<String> p, String address) {
        if (p.isEmpty()) {
            JsonObject all = new JsonObject();
            all.add("config", root.get("config"));
            for (String kind : COLLECTIONS) {
                all.add(kind, get(Collections.singletonList(kind), "/" + kind));
            }
            return all;
        }
        if (p.equals(Arrays.asList("lights", "new"))) {
            return newLights;
        }
        if (p.equals(Collections.singletonList("groups")) || p.equals(Collections.singletonList("scenes"))) {
            JsonObject listed = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(p.get(0)).entrySet()) {
                if (p.get(0).equals("groups") && entry.getKey().equals("0")) {
                    continue;
                }
                JsonObject item = new JsonObject();
                for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet()) {
                    if (!field.getKey().equals("lightstates")) {
                        item.add(field.getKey(), field.getValue());
                    }
                }
                listed.add(entry.getKey(), item);
            }
            return listed;
        }
        JsonElement found = node(p);
        return found != null ? found : notAvailable(address);
    }

    private JsonElement put(List<String> p, JsonObject body, String address) {
        if (body.entrySet().isEmpty()) {
            return error(5, address, "invalid/missing parameters in body");
        }
        JsonArray answer = new JsonArray();
        String kind = p.isEmpty() ? "" : p.get(0);
        if (p.size() == 4 && kind.equals("scenes") && p.get(2).equals("lightstates")) {
            JsonElement scene = node(p.subList(0, 2));
            if (scene == null || !root.getAsJsonObject("lights").has(p.get(3))) {
                return notAvailable(address);
            }
            JsonObject sceneObject = scene.getAsJsonObject();
            if (!sceneObject.has("lightstates")) {
                sceneObject.add("lightstates", new JsonObject());
            }
            JsonObject states = sceneObject.getAsJsonObject("lightstates");
            if (!states.has(p.get(3))) {
                states.add(p.get(3), new JsonObject());
                sceneObject.getAsJsonArray("lights").add(p.get(3));
            }
            apply(states.getAsJsonObject(p.get(3)), body, false, address, answer);
            return answer;
        }
        JsonElement target = node(p);
        if (target == null || !target.isJsonObject() || p.isEmpty()) {
            return notAvailable(address);
        }
        JsonObject object = target.getAsJsonObject();
        if (p.equals(Arrays.asList("groups", "0"))) {
            return error(305, address, "It is not allowed to update or delete group of this type");
        }
        if (kind.equals("schedules") && expired(body.get("localtime"))) {
            return error(704, address + "/localtime", "Cannot create schedule, localtime is in the past");
        }
        if (p.size() == 3 && kind.equals("lights") && p.get(2).equals("state")) {
            apply(object, body, true, address, answer);
        } else if (p.size() == 3 && kind.equals("groups") && p.get(2).equals("action")) {
            groupAction(node(p.subList(0, 2)).getAsJsonObject(), body, address, answer);
        } else {
            if (kind.equals("config") && body.has("UTC")) {
                try {
                    clockOffset = LocalDateTime.parse(body.get("UTC").getAsString(), TIME)
                            .toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
                } catch (RuntimeException e) {
                    return error(7, address + "/UTC", "invalid value, " + body.get("UTC") + ", for parameter, UTC");
                }
            }
            if (kind.equals("config") && body.has("linkbutton") && body.get("linkbutton").getAsBoolean()) {
                linkUntil = System.currentTimeMillis() + LINK_WINDOW_MS;
            }
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                object.add(entry.getKey(), entry.getValue());
                ok(answer, address + "/" + entry.getKey(), entry.getValue());
            }
            if (kind.equals("scenes") && p.size() == 2) {
                boolean store = object.has("storelightstate") && object.remove("storelightstate").getAsBoolean();
                syncSceneStates(object, store);
            }
            if (kind.equals("schedules") && body.has("localtime")) {
                object.add("time", body.get("localtime"));
            }
        }
        refresh();
        return answer;
    }

    private void groupAction(JsonObject group, JsonObject body, String address, JsonArray answer) {
        JsonObject lights = root.getAsJsonObject("lights");
        List<String> members = new ArrayList<>();
        for (JsonElement id : group.getAsJsonArray("lights")) {
            if (lights.has(id.getAsString())) {
                members.add(id.getAsString());
            }
        }
        if (body.has("scene")) {
            JsonElement scene = root.getAsJsonObject("scenes").get(body.get("scene").getAsString());
            if (scene == null) {
                answer.add(err(7, address + "/scene", "invalid value, " + body.get("scene").getAsString()
                        + ", for parameter, scene"));
            } else {
                JsonObject states = scene.getAsJsonObject().getAsJsonObject("lightstates");
                for (Map.Entry<String, JsonElement> entry : (states == null ? new JsonObject() : states).entrySet()) {
                    if (members.contains(entry.getKey())) {
                        apply(lightState(entry.getKey()), entry.getValue().getAsJsonObject(), true, address, null);
                    }
                }
                ok(answer, address + "/scene", body.get("scene"));
            }
        }
        for (String id : members) {
            apply(lightState(id), body, true, address, null);
        }
        if (!group.has("action")) {
            group.add("action", new JsonObject());
        }
        apply(group.getAsJsonObject("action"), body, false, address, answer);
    }

    /**
     * Writes attributes into a light state or an action (a group action's "scene" is handled by the
     * caller); onlyKnown skips what the target lacks. Outcomes go to answer unless it is null.
     */
    private void apply(JsonObject target, JsonObject changes, boolean onlyKnown, String address, JsonArray answer) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            String key = entry.getKey();
            String at = address + "/" + key;
            if (key.equals("scene")) {
                continue;
            }
            // transitiontime is acknowledged but has no effect: new values apply at once. A bridge
            // fades the light over that many tenths of a second.
            if (key.equals("transitiontime")) {
                ok(answer, at, entry.getValue());
                continue;
            }
            if (READ_ONLY.contains(key) || (onlyKnown && !target.has(key))) {
                if (answer != null) {
                    answer.add(err(6, at, "parameter, " + key + ", not available"));
                }
                continue;
            }
            JsonElement value = checked(key, entry.getValue());
            if (value == null) {
                if (answer != null) {
                    answer.add(err(7, at, "invalid value, " + (entry.getValue().isJsonPrimitive()
                            ? entry.getValue().getAsString() : entry.getValue()) + ", for parameter, " + key));
                }
                continue;
            }
            target.add(key, value);
            ok(answer, at, value);
        }
        if (!target.has("colormode")) {
            return;
        }
        if (changes.has("xy") && target.has("xy")) {
            target.addProperty("colormode", "xy");
        } else if (changes.has("ct") && target.has("ct")) {
            target.addProperty("colormode", "ct");
        } else if ((changes.has("hue") && target.has("hue")) || (changes.has("sat") && target.has("sat"))) {
            target.addProperty("colormode", "hs");
        }
    }

    private static JsonElement checked(String key, JsonElement value) {
        try {
            int[] range = RANGES.get(key);
            if (range != null) {
                return value.getAsJsonPrimitive().isNumber()
                        ? new JsonPrimitive(Math.max(range[0], Math.min(range[1], value.getAsInt()))) : null;
            } else if (key.equals("on")) {
                return value.getAsJsonPrimitive().isBoolean() ? value : null;
            } else if (key.equals("xy")) {
                JsonArray clamped = new JsonArray();
                for (JsonElement c : value.getAsJsonArray()) {
                    clamped.add(new JsonPrimitive(Math.max(0.0, Math.min(1.0, c.getAsDouble()))));
                }
                return clamped.size() == 2 ? clamped : null;
            }
            return value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonElement post(List<String> p, JsonObject item, String user, String address) {
        if (p.size() != 1 || !COLLECTIONS.contains(p.get(0))) {
            return node(p) == null ? notAvailable(address)
                    : error(4, address, "method, POST, not available for resource, " + address);
        }
        String kind = p.get(0);
        JsonObject collection = root.getAsJsonObject(kind);
        if (kind.equals("lights")) {
            // The search finds no devices. After bridge.scan.ms (3000 ms by default) it adds the
            // lights listed under newlights in the seed data, whereas a bridge searches for real
            // lights.
            search();
            return list(one("success", one("/lights", new JsonPrimitive("Searching for new devices"))));
        }
        String id = nextId(collection);
        String type = item.has("type") ? item.get("type").getAsString() : "";
        switch (kind) {
            case "groups":
                fill(item, "name", "Group " + id, "type", "LightGroup", "lights", new JsonArray());
                if (item.get("type").getAsString().equals("Room")) {
                    fill(item, "class", "Other");
                }
                JsonArray members = item.getAsJsonArray("lights");
                JsonObject first = members.size() > 0 ? lightState(members.get(0).getAsString()) : null;
                JsonObject action = first == null ? new JsonObject() : first.deepCopy();
                action.remove("reachable");
                action.remove("mode");
                fill(action, "on", false);
                fill(item, "action", action, "recycle", false);
                break;
            case "scenes":
                fill(item, "name", "Scene " + id, "lights", new JsonArray(), "owner", user, "recycle", false,
                        "locked", false, "version", 2);
                syncSceneStates(item, false);
                break;
            case "sensors":
                JsonObject state = new JsonObject();
                if (type.equals("CLIPGenericStatus")) {
                    state.addProperty("status", 0);
                } else if (type.equals("CLIPGenericFlag")) {
                    state.addProperty("flag", false);
                }
                state.addProperty("lastupdated", "none");
                JsonObject config = new JsonObject();
                config.addProperty("on", true);
                config.addProperty("reachable", true);
                fill(item, "state", state, "config", config);
                break;
            case "rules":
                for (String key : Arrays.asList("conditions", "actions")) {
                    if (!item.has(key) || !item.get(key).isJsonArray() || item.getAsJsonArray(key).size() == 0) {
                        return error(7, address + "/" + key, "invalid value, " + item.get(key) + ", for parameter, " + key);
                    }
                }
                // Rules and schedules are only stored. Nothing here evaluates a rule's conditions
                // or fires a schedule at its time, as a bridge does.
                fill(item, "owner", user, "created", now(), "lasttriggered", "none", "timestriggered", 0,
                        "status", "enabled");
                break;
            default:
                if (expired(item.get("localtime"))) {
                    return error(704, address + "/localtime", "Cannot create schedule, localtime is in the past");
                }
                fill(item, "created", now(), "status", "enabled", "time", item.get("localtime"),
                        "localtime", item.get("time"));
                break;
        }
        collection.add(id, item);
        refresh();
        return list(one("success", one("id", new JsonPrimitive(id))));
    }

    private JsonElement delete(List<String> p, String address) {
        if (p.equals(Arrays.asList("groups", "0"))) {
            return error(305, address, "It is not allowed to update or delete group of this type");
        }
        if (p.size() != 2 || !COLLECTIONS.contains(p.get(0))
                || root.getAsJsonObject(p.get(0)).remove(p.get(1)) == null) {
            return node(p) == null ? notAvailable(address)
                    : error(4, address, "method, DELETE, not available for resource, " + address);
        }
        if (p.get(0).equals("lights")) {
            JsonPrimitive id = new JsonPrimitive(p.get(1));
            for (String kind : Arrays.asList("groups", "scenes")) {
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(kind).entrySet()) {
                    JsonObject item = entry.getValue().getAsJsonObject();
                    if (item.has("lights")) {
                        item.getAsJsonArray("lights").remove(id);
                    }
                    if (item.has("lightstates")) {
                        item.getAsJsonObject("lightstates").remove(p.get(1));
                    }
                }
            }
        }
        refresh();
        return list(one("success", new JsonPrimitive(address + " deleted")));
    }

    /** Keeps a scene's lightstates in step with its lights; store captures every light's state. */
    private void syncSceneStates(JsonObject scene, boolean store) {
        JsonObject old = scene.has("lightstates") ? scene.getAsJsonObject("lightstates") : new JsonObject();
        JsonObject states = new JsonObject();
        for (JsonElement id : scene.getAsJsonArray("lights")) {
            String lightId = id.getAsString();
            states.add(lightId, old.has(lightId) && !store ? old.get(lightId) : capture(lightId));
        }
        scene.add("lightstates", states);
        scene.addProperty("lastupdated", now());
    }

    private JsonObject capture(String lightId) {
        JsonObject captured = new JsonObject();
        JsonObject state = lightState(lightId);
        if (state == null) {
            return captured;
        }
        List<String> keys = new ArrayList<>(Arrays.asList("on", "bri"));
        String mode = state.has("colormode") ? state.get("colormode").getAsString() : "";
        keys.addAll(mode.equals("hs") ? Arrays.asList("hue", "sat") : Collections.singletonList(mode));
        for (String key : keys) {
            if (state.has(key)) {
                captured.add(key, state.get(key).deepCopy());
            }
        }
        return captured;
    }

    private JsonObject lightState(String lightId) {
        JsonElement light = root.getAsJsonObject("lights").get(lightId);
        return light == null ? null : light.getAsJsonObject().getAsJsonObject("state");
    }

    private void search() {
        if (newLights.get("lastscan").getAsString().equals("active")) {
            return;
        }
        newLights = new JsonObject();
        newLights.addProperty("lastscan", "active");
        scanner.schedule(this::finishScan, Long.getLong("bridge.scan.ms", 3000), TimeUnit.MILLISECONDS);
    }

    private void finishScan() {
        synchronized (root) {
            JsonObject lights = root.getAsJsonObject("lights");
            JsonObject found = new JsonObject();
            for (JsonElement light : pending) {
                String id = nextId(lights);
                lights.add(id, light);
                found.add(id, one("name", light.getAsJsonObject().get("name")));
            }
            pending = new JsonArray();
            refresh();
            found.addProperty("lastscan", root.getAsJsonObject("config").get("UTC").getAsString());
            newLights = found;
        }
    }

    /** Recomputes the derived fields: clock, link button, group 0's lights, every group's state. */
    private void refresh() {
        JsonObject config = root.getAsJsonObject("config");
        long millis = System.currentTimeMillis();
        Instant clock = Instant.ofEpochMilli(millis + clockOffset);
        ZoneId zone = ZoneOffset.UTC;
        try {
            zone = ZoneId.of(config.get("timezone").getAsString());
        } catch (RuntimeException e) {
            // no or unknown time zone: local time is UTC
        }
        config.addProperty("UTC", TIME.format(clock.atZone(ZoneOffset.UTC)));
        config.addProperty("localtime", TIME.format(clock.atZone(zone)));
        config.addProperty("linkbutton", millis < linkUntil);
        JsonObject lights = root.getAsJsonObject("lights");
        JsonObject groups = root.getAsJsonObject("groups");
        JsonArray all = new JsonArray();
        for (String id : lights.keySet()) {
            all.add(id);
        }
        groups.getAsJsonObject("0").add("lights", all);
        for (Map.Entry<String, JsonElement> entry : groups.entrySet()) {
            JsonObject group = entry.getValue().getAsJsonObject();
            int on = 0;
            int count = 0;
            for (JsonElement id : group.has("lights") ? group.getAsJsonArray("lights") : new JsonArray()) {
                JsonObject state = lightState(id.getAsString());
                if (state != null) {
                    count++;
                    on += state.has("on") && state.get("on").getAsBoolean() ? 1 : 0;
                }
            }
            JsonObject state = new JsonObject();
            state.addProperty("all_on", count > 0 && on == count);
            state.addProperty("any_on", on > 0);
            group.add("state", state);
        }
    }

    /** True for a one-off local time ("yyyy-MM-ddTHH:mm:ss", maybe with a random part) already past. */
    private boolean expired(JsonElement localtime) {
        if (localtime == null || !localtime.isJsonPrimitive()) {
            return false;
        }
        String value = localtime.getAsString();
        String bridgeTime = root.getAsJsonObject("config").get("localtime").getAsString();
        return value.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*")
                && value.substring(0, 19).compareTo(bridgeTime) < 0;
    }

    private String now() {
        return root.getAsJsonObject("config").get("UTC").getAsString();
    }

    private JsonElement node(List<String> p) {
        JsonElement at = root;
        for (String segment : p) {
            if (!at.isJsonObject()) {
                return null;
            }
            at = at.getAsJsonObject().get(segment);
            if (at == null) {
                return null;
            }
        }
        return at;
    }

    /** One above the highest numeric id, so a deleted id is not handed out again at once. */
    private static String nextId(JsonObject collection) {
        int id = 0;
        for (String key : collection.keySet()) {
            id = key.matches("\\d{1,9}") ? Math.max(id, Integer.parseInt(key)) : id;
        }
        return String.valueOf(id + 1);
    }

    private static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** Adds each (key, value) pair whose key the item does not have yet. */
    private void fill(JsonObject item, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (!item.has((String) pairs[i]) && pairs[i + 1] != null) {
                item.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
            }
        }
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static void ok(JsonArray answer, String address, JsonElement value) {
        if (answer != null) {
            answer.add(one("success", one(address, value)));
        }
    }

    private static JsonObject err(int type, String address, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("address", address);
        error.addProperty("description", description);
        return one("error", error);
    }

    private static JsonArray error(int type, String address, String description) {
        return list(err(type, address, description));
    }

    private static JsonArray notAvailable(String address) {
        return error(3, address, "resource, " + address + ", not available");
    }

    /**
     * Runs the stand-in on 127.0.0.1 (port: -Dbridge.port, env BRIDGE_PORT, default 8000). Each line
     * typed on standard input presses the link button; --link-pressed presses it at start.
     */
    public static void main(String[] args) throws IOException {
        String configured = System.getProperty("bridge.port", System.getenv("BRIDGE_PORT"));
        int port = configured == null || configured.trim().isEmpty() ? 8000 : Integer.parseInt(configured.trim());
        BridgeServer bridge = new BridgeServer();
        bridge.start(port);
        System.out.println("Bridge stand-in listening on " + bridge.address());
        if (Arrays.asList(args).contains("--link-pressed")) {
            bridge.pressLinkButton();
            System.out.println("Link button pressed");
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (in.readLine() != null) {
            bridge.pressLinkButton();
            System.out.println("Link button pressed");
        }
    }
}
