/*
 * Stand-in for the product's REST server (the RPC-style API both REST clients call:
 * GET/POST/PUT <base>api/v3/<cmd>/?device=<json>&arg=<json>, tree B's POST sending arg as a form field)
 * and for the readability service the app calls. The real server can't be had; this one keeps users,
 * items, sync actions and sync points, annotations, tags, outliners with their bullet actions, teams,
 * share links, stored files and premium plans in memory and answers from that state.
 * Written from the clients (com.garsalor.rest, com.garsalor.diigomodule.diigoservice.diigonetwork);
 * not the product's server code. Compiled with the tests, not with the app.
 */
package com.garsalor.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()} (a free local port), point the clients at it with
 * {@link #setSystemProperties()} (before their HTTPRestClient classes load), stop with {@link #stop()}.
 */
public final class StubServer {
    /** System property holding the API base of both clients (HTTPRestClient.GARSALOR_API_URI). */
    public static final String API_PROPERTY = "garsalor.api";
    /** System property holding the readability host (root URL, ending in "/"). */
    public static final String READABILITY_PROPERTY = "garsalor.readability";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Backend backend;

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.backend = new Backend(baseUrl);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        final StubServer server = new StubServer(http, pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return baseUrl;
    }

    /** The API base the clients use: baseUrl() + "api/v3/". */
    public String apiUrl() {
        return baseUrl + "api/v3/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Sets garsalor.api, garsalor.readability and garsalor.resources to this server; returns this. */
    public StubServer setSystemProperties() {
        System.setProperty(API_PROPERTY, apiUrl());
        System.setProperty(READABILITY_PROPERTY, baseUrl);
        System.setProperty("garsalor.resources", baseUrl);
        return this;
    }

    // ------------------------------------------------------------------ Java API for tests

    /** Registers a user as signup does (same rules); returns the user id. */
    public int addUser(String username, String email, String password) {
        return backend.addUser(username, email, password);
    }

    /** Makes the user (name or email) a member of the team, creating the team; returns its group id. */
    public int addTeam(String username, String groupName, String displayName) {
        return backend.addTeam(username, groupName, displayName, "team");
    }

    /** The stored state; tests in this package reach Backend's setters through it. */
    Backend backend() {
        return backend;
    }

    public String plan(String username) {
        return backend.plan(username);
    }

    /** The id of the user with this name or email, or null. */
    public Integer userId(String username) {
        return backend.userId(username);
    }

    /** Link ids of the user's live items, oldest first. */
    public List<Integer> linkIds(String username) {
        return backend.linkIds(username);
    }

    /** The item as load_items answers it, plus "deleted"; null for an unknown id. */
    public JsonObject item(int linkId) {
        return backend.item(linkId);
    }

    /** The user's live item with this url, or null. */
    public JsonObject itemByUrl(String username, String url) {
        return backend.itemByUrl(username, url);
    }

    /** The stored bytes of a file item, or null. */
    public byte[] fileBytes(int linkId) {
        return backend.fileBytes(linkId);
    }

    /** The outliner as load_outliners answers it (with bulletPoints), or null. */
    public JsonObject outliner(int outlinerId) {
        return backend.outliner(outlinerId);
    }

    /** The user's tags, most used first, as tag_cloud answers them. */
    public List<String> tagCloud(String username) {
        return backend.tagCloud(username);
    }

    /** Addresses forgot_password "sent" a reset mail to, in order. */
    public List<String> passwordResetMails() {
        return backend.passwordResetMails();
    }

    /** Every API command received so far, in order. */
    public List<String> commands() {
        return backend.commands();
    }

    /** The msg get_server_message answers. */
    public void setServerMessage(String message) {
        backend.setServerMessage(message);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/v3/")) {
                api(ex, path.substring("/api/v3/".length()), query);
            } else if (path.equals("/readability") || path.equals("/readability/")) {
                send(ex, 200, "application/json; charset=utf-8",
                        Readability.answer(query.get("url"), query.get("original_url")).getBytes(UTF8));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, backend.file(decode(path.substring("/files/".length()))));
            } else if (path.startsWith("/share/")) {
                sendFile(ex, backend.shared(decode(path.substring("/share/".length()))));
            } else if (path.startsWith("/annotated/")) {
                sendFile(ex, backend.annotated(decode(path.substring("/annotated/".length()))));
            } else if (path.startsWith("/item/")) {
                sendFile(ex, backend.fileByItemPath(decode(path)));
            } else if (path.startsWith("/outliner/")) {
                String page = backend.outlinerPage(decode(path.substring("/outliner/".length())));
                if (page == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String cmd, Map<String, String> query) throws IOException {
        while (cmd.endsWith("/")) cmd = cmd.substring(0, cmd.length() - 1);
        byte[] body = readBody(ex);
        String arg = query.get("arg");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = parseForm(new String(body, UTF8));
            if (form.containsKey("arg")) arg = form.get("arg");
            body = new byte[0];
        }
        String answer = cmd.indexOf('/') >= 0 ? null : backend.call(cmd, query.get("device"), arg, body);
        if (answer == null) {
            JsonObject r = new JsonObject();
            r.addProperty("code", Backend.CODE_FAILED);
            r.addProperty("msg", "Unknown command " + cmd + ".");
            r.addProperty("class_name", "Result");
            send(ex, 404, "application/json; charset=utf-8", r.toString().getBytes(UTF8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(UTF8));
        }
    }

    private void sendFile(HttpExchange ex, Backend.FileData f) throws IOException {
        if (f == null) {
            notFound(ex);
        } else if (f.redirect != null) {
            ex.getResponseHeaders().set("Location", f.redirect);
            send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
        } else {
            send(ex, 200, f.contentType, f.bytes);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (!"HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, -1);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        try {
            return Readability.readAll(in, Backend.MAX_FILE_SIZE + 1024 * 1024);
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    // ------------------------------------------------------------------ command line

    /**
     * Starts the server and prints its base URL on the first line, then the -D settings for the
     * clients. Arguments: [port] [--user name,email,password]... ; runs until the process is killed.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        StubServer server = null;
        for (int i = 0; i < args.length; i++) {
            if (!"--user".equals(args[i]) && i == 0) port = Integer.parseInt(args[i]);
        }
        server = start(port);
        for (int i = 0; i < args.length; i++) {
            if ("--user".equals(args[i]) && i + 1 < args.length) {
                String[] u = args[++i].split(",", 3);
                if (u.length != 3) throw new IllegalArgumentException("--user takes name,email,password");
                server.addUser(u[0], u[1], u[2]);
            }
        }
        System.out.println(server.baseUrl());
        System.out.println("-D" + API_PROPERTY + "=" + server.apiUrl() + " -D" + READABILITY_PROPERTY + "=" + server.baseUrl());
        System.out.flush();
        final StubServer running = server;
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                running.stop();
                done.countDown();
            }
        });
        done.await();
    }
}
