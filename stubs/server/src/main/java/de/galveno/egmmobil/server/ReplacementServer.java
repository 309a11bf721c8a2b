package de.galveno.egmmobil.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement server (stub) for the app's main API, written from the app's own calls (shared
 * API.md and the paths of lib.interfaces.RestDefaultAdapter / RestSimpleAdapter). It serves
 * 127.0.0.1 only; the state lives in memory ({@link State}, seeded from seed.json).
 * Main API base: {@link #libBaseUrl()}; routes below it: /sso/oauth/authorize (login), /app/...
 * (the Retrofit interfaces), /rest/users/me/authorize3rdparty and /pages/... (web pages).
 * Secured routes answer 401 without a known bearer token; envelope routes answer state 12 when the
 * state's "minAppVersion" is above the request's AppVersion header.
 */
public final class ReplacementServer {

    /** One request handler; it answers through the Call. */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    /** Secured routes need a known bearer token; envelope routes answer state 12 to an outdated app. */
    private static final class Route {
        final String method;
        final String[] segments;
        final boolean secured;
        final boolean envelope;
        final Handler handler;

        Route(String method, String pattern, boolean secured, boolean envelope, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.secured = secured;
            this.envelope = envelope;
            this.handler = handler;
        }

        boolean matches(String method, String[] parts, Call call) {
            if (!this.method.equals(method) || parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    call.path.put(segments[i].substring(1, segments[i].length() - 1), Call.decode(parts[i]));
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = State.seeded(baseUrl(http.getAddress().getPort()) + "/webapi");
        AccountApi.register(this);
        MatchApi.register(this);
        LivetickerApi.register(this);
        RefereeApi.register(this);
        // Spectator registration: API.md §8 under /registration/, the DfbService paths of §9 under /webapi.
        SpectatorApi.register(this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String libBaseUrl() {
        return baseUrl(port()) + "/webapi";
    }

    public String spectatorsBaseUrl() {
        return baseUrl(port()) + "/registration/";
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ReplacementServer [port]; without a port a free one is taken. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("main API:               " + server.libBaseUrl());
        System.out.println("spectator registration: " + server.spectatorsBaseUrl());
    }

    /** A route of the main API; the pattern is relative to /webapi, with {name} for path values. */
    void route(String method, String pattern, boolean secured, boolean envelope, Handler handler) {
        routes.add(new Route(method, "/webapi" + pattern, secured, envelope, handler));
    }

    /** A route of the spectator registration API (Authorization only, no envelope); relative to /registration. */
    void registrationRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, "/registration" + pattern, true, false, handler));
    }

    private static String baseUrl(int port) {
        return "http://127.0.0.1:" + port;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            Call call = new Call(exchange, state);
            String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
            synchronized (state) {
                for (Route route : routes) {
                    if (route.matches(exchange.getRequestMethod(), parts, call)) {
                        if (route.secured && !authorize(call)) {
                            call.status(401, null, null);
                        } else if (route.envelope && isOutdated(exchange.getRequestHeaders().getFirst("AppVersion"))) {
                            call.fail(12, "Diese App-Version wird nicht mehr unterstützt. Bitte aktualisieren Sie die App.");
                        } else {
                            route.handler.handle(call);
                        }
                        return;
                    }
                    call.path.clear();
                }
            }
            call.status(404, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** Reads "Authorization: Bearer <token>" (the app sends its token type first). */
    private boolean authorize(Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return false;
        }
        call.token = header.substring(7).trim();
        call.user = state.userByToken(call.token);
        return call.user != null;
    }

    /** True when the state names a minimum app version ("minAppVersion") above the request's. */
    private boolean isOutdated(String appVersion) {
        String min = State.str(state.data(), "minAppVersion");
        if (min == null || appVersion == null) {
            return false;
        }
        String[] have = appVersion.split("\\.");
        String[] need = min.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i].replaceAll("\\D", "0")) : 0;
            int b = i < need.length ? Integer.parseInt(need[i].replaceAll("\\D", "0")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /** Permission flag of a user's permissioninfo. */
    static boolean may(JsonObject user, String permission) {
        return State.bool(user.getAsJsonObject("permissioninfo"), permission);
    }
}
