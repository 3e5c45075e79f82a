/*
 * Stand-in for the school's sport platform (its REST API), which can't be had here. Serves the
 * calls of UserService and DataService from a JSON data file (stubs/platform.json, or another by
 * the setting platform.data): a login hands out a new token, every other call needs one.
 */
package com.edu.ustc.iai.pg_data_sync.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the data file once and answers requests under /api/v1/ from it: auth/<any>/user-auth
 * matches username and password against the users array and keeps a random UUID token in a
 * concurrent set that nothing here empties; other paths need a kept token in Authorization, with
 * any "Bearer " prefix dropped, or get HTTP 401 with {}. The last path part is the id, the rest
 * picks the lookup, and answers come wrapped as code, msg and data under HTTP 200, even for code
 * 404 or 401.
 */
public class PlatformServer {

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Gson gson = new Gson();

    private PlatformServer(JsonObject data) {
        this.data = data;
    }

    /** Serves the data file on 127.0.0.1 under /api/v1/ until the JVM ends. */
    public static void start(int port, Path dataFile) throws IOException {
        JsonObject data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        PlatformServer platform = new PlatformServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", platform::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        JsonObject answer;
        if (path.length == 3 && path[0].equals("auth") && path[2].equals("user-auth")) {
            answer = login(gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class));
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, new JsonObject());
            return;
        } else {
            JsonElement found = find(String.join("/", path));
            answer = found == null ? response(404, "not found", null) : response(200, "success", found);
        }
        send(exchange, 200, answer);
    }

    private JsonObject login(JsonObject authInfo) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (authInfo != null && u.get("username").equals(authInfo.get("username"))
                    && u.get("password").equals(authInfo.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject login = new JsonObject();
                login.addProperty("token", token);
                login.add("userId", u.get("userId"));
                return response(200, "success", login);
            }
        }
        return response(401, "用户名或密码错误", null);
    }

    private JsonElement find(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        String route = path.substring(0, path.lastIndexOf('/') + 1);
        switch (route) {
            case "teacher/":
                return data.getAsJsonObject("teachers").get(id);
            case "clazz/relationWithTeacher/": {
                JsonObject teacher = data.getAsJsonObject("teachers").getAsJsonObject(id);
                return teacher == null ? null : classesWhere("id", teacher.getAsJsonArray("classIds"));
            }
            case "clazz/query/classes/all/": {
                JsonArray school = new JsonArray();
                school.add(id);
                return classesWhere("schoolId", school);
            }
            case "device/devices/watch/relationWithClazz/":
                return data.getAsJsonObject("watches").get(id);
            case "device/devices/box/relationWithClazz/":
                return data.getAsJsonObject("boxes").get(id);
            default:
                return null;
        }
    }

    private JsonArray classesWhere(String field, JsonArray values) {
        JsonArray result = new JsonArray();
        for (JsonElement clazz : data.getAsJsonArray("classes")) {
            if (values.contains(clazz.getAsJsonObject().get(field))) {
                result.add(clazz);
            }
        }
        return result;
    }

    private static JsonObject response(int code, String msg, JsonElement found) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        response.add("data", found);
        return response;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
