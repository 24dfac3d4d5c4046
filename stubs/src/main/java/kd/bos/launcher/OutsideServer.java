// Part of the platform stand-in (no platform class): the one small HTTP server in this process that stands in for the
// outside servers the project talks to (travel suppliers, invoice service...). The launcher starts it, bound to
// 127.0.0.1 on a free port, when the input holds "outside": {...}; the replacements register their paths here and
// answer from what the input's "outside" holds (and what they are sent). While it runs, the setting er.http.hosts maps
// every host to it (read by the project's HttpServiceHelper) and er.didi.domain is its address.
package kd.bos.launcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class OutsideServer {

    /** The setting mapping hosts to addresses: "host=http://127.0.0.1:port,...", "*" for every host. */
    public static final String HOSTS = "er.http.hosts";

    /** A replacement's answer to one request: a String is sent as it is, a byte[] raw, anything else as JSON. */
    public interface Handler {
        Object answer(Request request) throws Exception;
    }

    /** One request as the replacements read it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;

        Request(String method, String path, String query, String body, String contentType) {
            this.method = method;
            this.path = path.replaceAll("/{2,}", "/");
            this.body = body;
            parseForm(query, params);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        /** A query or form parameter. */
        public String param(String name) {
            return params.get(name);
        }

        /** The body as a JSON object (an empty one when there is no body). */
        public JSONObject json() {
            return body == null || body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body, Feature.OrderedField);
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static final Map<String, Handler> HANDLERS = new TreeMap<>();
    private static HttpServer server;
    private static JSONObject held;
    private static final JSONArray CALLS = new JSONArray();

    private OutsideServer() {
    }

    /**
     * The launcher's hook: with the input's "outside" object, starts the server (once per process), holds that object
     * as the replacements' data and maps every host to the server; without one, holds nothing and maps no host.
     */
    public static synchronized void load(JSONObject outside) throws Exception {
        held = outside;
        CALLS.clear();
        if (outside == null) {
            System.clearProperty(HOSTS);
            return;
        }
        if (server == null) {
            start();
        }
        System.setProperty(HOSTS, "*=" + address());
        System.setProperty("er.didi.domain", address());
    }

    /** Registers a replacement's answer for a path (the longest registered prefix of a request's path answers it). */
    public static synchronized void handle(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    /** The server's address, http://127.0.0.1:PORT. */
    public static String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The input's "outside" object: what the replacements hold (they change it as they are told). */
    public static JSONObject held() {
        return held;
    }

    /** The held list of a name in a section of "outside" (e.g. held("ctrip", "orders")), made empty when absent. */
    public static synchronized JSONArray held(String section, String name) {
        JSONObject part = held.getJSONObject(section);
        if (part == null) {
            part = new JSONObject(true);
            held.put(section, part);
        }
        JSONArray list = part.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            part.put(name, list);
        }
        return list;
    }

    /** The requests the server answered, in order: method, path and body. */
    public static JSONArray calls() {
        return CALLS;
    }

    private static void start() throws Exception {
        // started from a daemon thread, so that the server's own thread is a daemon too and the launcher's process ends
        AtomicReference<Exception> failed = new AtomicReference<>();
        Thread starter = new Thread(() -> {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", OutsideServer::exchange);
                server.start();
            } catch (IOException e) {
                failed.set(e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failed.get() != null) {
            throw failed.get();
        }
        TripSuppliers.register();
        InvoiceCloud.register();
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("Content-Type"));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.get(0)));
            Handler handler = null;
            synchronized (OutsideServer.class) {
                JSONObject call = new JSONObject(true);
                call.put("method", request.method);
                call.put("path", request.path);
                call.put("body", body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body);
                CALLS.add(call);
                for (Map.Entry<String, Handler> e : HANDLERS.entrySet()) {
                    if (request.path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            Object answer = handler == null ? null : handler.answer(request);
            if (handler == null) {
                status = 404;
                out = ("no replacement answers " + request.path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                out = (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
