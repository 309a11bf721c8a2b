package de.galveno.egmmobil.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stub): one request and its answer. Handlers read the path values, query,
 * form or JSON body from here and answer through one of the reply methods, once.
 */
public final class Call {

    static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final State state;
    final Map<String, String> path = new HashMap<>();
    final Map<String, String> query;
    /** The user of the request's token; set for secured routes only. */
    JsonObject user;
    String token;
    private String body;

    Call(HttpExchange exchange, State state) {
        this.exchange = exchange;
        this.state = state;
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String path(String name) {
        return path.get(name);
    }

    String query(String name) {
        return query.get(name);
    }

    /** Every value of a repeated query parameter (a=1&a=2), in order. */
    List<String> queryAll(String name) {
        List<String> values = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (decode(i < 0 ? pair : pair.substring(0, i)).equals(name)) {
                values.add(i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return values;
    }

    String body() throws IOException {
        if (body == null) {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        return body;
    }

    /** A value of the url-encoded form body. */
    String form(String name) throws IOException {
        return parseForm(body()).get(name);
    }

    String form(String name, String fallback) throws IOException {
        String value = form(name);
        return value == null ? fallback : value;
    }

    JsonObject json() throws IOException {
        JsonElement element = JsonParser.parseString(body());
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** The envelope of the app's BasicResponse with state 0. */
    void ok(JsonElement content) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 0);
        envelope.add("content", content);
        send(200, "application/json", GSON.toJson(envelope));
    }

    void ok(boolean content) throws IOException {
        ok(new JsonPrimitive(content));
    }

    /** The envelope with a state other than 0 (see Constants: 10 error, 11 locked ...) and a message. */
    void fail(int state, String message) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", state);
        JsonArray messages = new JsonArray();
        messages.add(message);
        envelope.add("messages", messages);
        send(200, "application/json", GSON.toJson(envelope));
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json", GSON.toJson(body));
    }

    void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text);
    }

    void html(int status, String title, String bodyHtml) throws IOException {
        send(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>");
    }

    void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** An answer without body other than the status text, e.g. 401 with a login error code header. */
    void status(int status, String headerName, String headerValue) throws IOException {
        if (headerName != null) {
            exchange.getResponseHeaders().set(headerName, headerValue);
        }
        text(status, String.valueOf(status));
    }

    void send(int status, String contentType, String text) throws IOException {
        send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String name = decode(i < 0 ? pair : pair.substring(0, i));
            values.put(name, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return values;
    }

    static String decode(String raw) {
        return URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }
}
