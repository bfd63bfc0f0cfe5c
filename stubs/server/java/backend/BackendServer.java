// Stand-in for the app's own backend server (that can't be had): the HTTP server and route table.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JDK HttpServer on 127.0.0.1; replies {"Status","Message","Values"}; HTTP 888 for an expired YOUZU-TOKEN. Pages
 * (page(path, handler)) answer GET with HTML.
 */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private static final String FILES = "/files/";
    /** The logins take phone and password (or openid), not the token: an expired token doesn't stop them. */
    private static final Set<String> LOGINS = new HashSet<>(Arrays.asList("/users/login/info/", "/users/openidlogin/info/"));

    private final State state;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> pages = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Builds the route table over the given state; start(port) or listen(port) opens the socket. */
    public BackendServer(State state) {
        this.state = state;
        ImApi.register(this);
        AccountApi.register(this);
        PagesApi.register(this);
        GameApi.register(this);
        MineApi.register(this);
        MessagesApi.register(this);
        OrderApi.register(this);
        PersonApi.register(this);
        FindApi.register(this);
        HomeApi.register(this);
    }

    /** A server over State.load() on 127.0.0.1:port (0 = a free port), already listening. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(State.load());
        s.listen(port);
        return s;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    public void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** Registers a path ("/im/send/"); a trailing slash is implied. */
    public void route(String path, Handler h) {
        routes.put(norm(path), h);
    }

    /** The handler registered for a path so far, or null. */
    public Handler handler(String path) {
        return routes.get(norm(path));
    }

    /** Registers an HTML page answered to GET (its query string in Request.query); the handler returns the HTML. */
    public void page(String path, Handler h) {
        pages.put(norm(path), h);
    }

    private static String norm(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            // Repeated slashes name the same path, as on common web servers ("//a/b" parses as authority a, path /b).
            URI uri = ex.getRequestURI();
            String path = (uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() : "")
                    + uri.getPath();
            path = path.replaceAll("/{2,}", "/");
            ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
            if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
                sendFile(ex, path.substring(FILES.length()));
                return;
            }
            Handler page = pages.get(norm(path));
            if (page != null && "GET".equals(ex.getRequestMethod())) {
                sendPage(ex, page, path);
                return;
            }
            Handler h = routes.get(norm(path));
            if (h == null) {
                send(ex, 404, envelope("404", "no such path " + path, null));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("YOUZU-TOKEN");
            if (token != null && state.isExpired(token) && !LOGINS.contains(norm(path))) {
                ex.sendResponseHeaders(888, -1);
                return;
            }
            Object values;
            try {
                values = h.handle(new Request(state, ex.getRequestMethod(), path, ex.getRequestHeaders(), body));
            } catch (ApiError e) {
                send(ex, 200, envelope(e.status, e.getMessage(), null));
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, envelope("500", e.toString(), null));
                return;
            }
            if (values instanceof Raw) {
                send(ex, 200, GSON.toJson(((Raw) values).body));
                return;
            }
            send(ex, 200, envelope("200", "success", values));
        } finally {
            ex.close();
        }
    }

    /** A handler's reply sent as it is, without the envelope (for a client with its own reply shape). */
    public static final class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** The URL under which an uploaded file (State.saveFile) is served with GET. */
    public String fileUrl(String name) {
        return baseUrl() + FILES.substring(1) + name;
    }

    private void sendPage(HttpExchange ex, Handler page, String path) throws IOException {
        int code = 200;
        String html;
        try {
            html = String.valueOf(page.handle(new Request(state, "GET", path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), new byte[0])));
        } catch (ApiError e) {
            code = 404;
            html = "<html><body>" + e.getMessage() + "</body></html>";
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] data = state.file(name);
        if (data == null) {
            send(ex, 404, envelope("404", "no such file " + name, null));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp"
                : lower.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String envelope(String status, String message, Object values) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", status);
        m.put("Message", message);
        m.put("Values", values);
        return GSON.toJson(m);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
