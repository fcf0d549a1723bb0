package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the forum server, which can't be had here. On 127.0.0.1 it answers the app's form
 * posts with JSON from the users, topics, messages and conversations of stubs/forum/seed.json, held
 * in memory: it checks passwords, registers users, keeps sessions, searches and counts.
 */
public final class ForumServer {

    private final HttpServer server;
    private final JSONObject seed;
    private final JSONArray users;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    public ForumServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum/seed.json")), "UTF-8"));
        users = seed.getJSONArray("users");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath().substring(1), form);
            byte[] bytes = answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(answer.has("error") ? 400 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        // The session is looked up before the switch. Calls in the first switch work without a
        // token, and every other call needs one.
        JSONObject user = sessions.get(form.get("token"));
        String name = form.get("userName");
        switch (path) {
            case "config":
                return seed.getJSONObject("config");
            case "signin":
                JSONObject found = find("userName", name);
                if (found == null || !found.getString("password").equals(form.get("password"))) {
                    return answer.put("error", "Wrong user name or password");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, found);
                return answer.put("token", token).put("user", profile(found));
            case "signup":
                if (find("userName", name) != null) {
                    return answer.put("error", "The user name " + name + " is taken");
                }
                // A new user gets the next number as its id: with three users it is 4. Signing up
                // opens no session.
                users.put(new JSONObject().put("userId", String.valueOf(users.length() + 1)).put("userName", name)
                        .put("password", form.get("password")).put("joined", LocalDate.now().toString()).put("avatar", ""));
                return answer;
            case "profile":
                found = find("userId", form.get("userId"));
                return found == null ? answer.put("error", "No such user") : profile(found);
            case "people":
                JSONArray people = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    people.put(profile(users.getJSONObject(i)));
                }
                return answer.put("people", people);
            case "statistics":
                JSONArray topics = seed.getJSONArray("topics");
                int posts = 0;
                for (int i = 0; i < topics.length(); i++) {
                    posts += topics.getJSONObject(i).getInt("posts");
                }
                return answer.put("topics", topics.length()).put("posts", posts)
                        .put("members", users.length()).put("online", new HashSet<>(sessions.values()).size());
            case "search":
                String query = form.get("query").toLowerCase();
                return answer.put("topics", where("topics", "title", title -> title.toLowerCase().contains(query)));
            default:
                if (user == null) {
                    return answer.put("error", "Not signed in");
                }
        }
        String me = user.getString("userName");
        switch (path) {
            case "signout":
                sessions.remove(form.get("token"));
                return answer;
            case "messages":
                return answer.put("messages", where("messages", "to", me::equals));
            case "conversations":
                return answer.put("conversations",
                        where("conversations", "members", members -> Arrays.asList(members.split(", ")).contains(me)));
            default:
                return answer.put("error", "No such call: " + path);
        }
    }

    /**
     * A user as others see it: no password, and the count of topics the user started.
     */
    private JSONObject profile(JSONObject user) throws JSONException {
        String avatar = user.getString("avatar");
        return new JSONObject().put("userId", user.get("userId")).put("userName", user.get("userName"))
                .put("joined", user.get("joined"))
                .put("topics", where("topics", "author", user.getString("userName")::equals).length())
                .put("avatarUrl", avatar.isEmpty() ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/" + avatar);
    }

    private JSONObject find(String key, String value) throws JSONException {
        return where("users", key, field -> field.equals(value)).optJSONObject(0);
    }

    /**
     * The items of the seed's list whose field passes the test.
     */
    private JSONArray where(String list, String key, Predicate<String> test) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < seed.getJSONArray(list).length(); i++) {
            JSONObject item = seed.getJSONArray(list).getJSONObject(i);
            if (test.test(item.getString(key))) {
                found.put(item);
            }
        }
        return found;
    }
}
