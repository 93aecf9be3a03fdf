/*
 * Stand-in for the app's backend server, because the real server cannot be had here.
 * A small HTTP server on 127.0.0.1 with in-memory state, seeded from stubs/server/seed.json.
 * This file holds the HTTP plumbing (start/stop, request parsing, sessions, replies); Api holds the endpoints.
 * Start: mvn -q -o compile exec:java -Dexec.args=PORT (0 = a free port), or StubServer.start(port) in a test.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Api api;

    private StubServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the state of seed.json. */
    public static StubServer start(int port) throws IOException {
        Path seed = Path.of("stubs/server/seed.json");
        Api api = new Api(GSON.fromJson(Files.readString(seed), JsonObject.class));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, api);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return server;
    }

    /** The base URL to put into the app's reporting-server setting, e.g. http://127.0.0.1:8099 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The rows of a table as JSON, for tests to read what the app sent. */
    public String rows(String table) {
        synchronized (api) {
            return GSON.toJson(api.table(table));
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server stand-in listening on " + server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (api) {
                res = api.handle(req);
            }
        } catch (Halt h) {
            res = h.res;
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, Api.fail(String.valueOf(e)));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.code);
        res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    /** One request: path, decoded query and form values, session id and the URL base it came in on. */
    static class Req {
        final String method, path, rawQuery, base, sid;
        final Map<String, String> q, form;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            q = parsePairs(rawQuery);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            form = type.startsWith("multipart/") ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9))
                    : parsePairs(new String(body, StandardCharsets.UTF_8));
            String cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")), found = null;
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith("PHPSESSID=")) found = c.substring(10);
            }
            sid = found;
        }

        /** A query or form value: splits on '&' and the first '=' only, so ';' and ',' stay in the values. */
        String p(String key) {
            return form.containsKey(key) ? form.get(key) : q.get(key);
        }
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** Percent-decoding that keeps a '%' not followed by two hex digits (the app sends some values raw). */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int hi, lo;
            if (b[i] == '+') out.write(' ');
            else if (b[i] == '%' && i + 2 < b.length && (hi = Character.digit(b[i + 1], 16)) >= 0
                    && (lo = Character.digit(b[i + 2], 16)) >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else out.write(b[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> out = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            out.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A reply: status, content type, body and extra headers. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, JsonElement json) {
            return new Res(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int code, String text) {
            return new Res(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by a handler to answer at once, e.g. 401 without a session. */
    static class Halt extends RuntimeException {
        final Res res;

        Halt(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }
}
