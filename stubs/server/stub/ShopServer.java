/*
 * Stand-in for the shop's server, used by the tests and the start command; not part of the app.
 * Listens on 127.0.0.1, takes the app's POST forms at /api/v2/{endpoint}, checks the token and
 * hands the request to the area handlers; serves the few pages and PNG images the app loads.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ShopServer {
    static final String SESSION_ENDED = "Sesi anda telah berakhir, silakan login kembali";

    /** One area of the API. Each method answers null for what is not its own. */
    public interface Handler {
        Map<String, Object> endpoint(String name, Call call);

        /** One block of a `get` request: requests[N]=name, or requests[name][field]=value. */
        Map<String, Object> block(String name, Map<String, String> fields, Call call);
    }

    /** A parsed API request: its form fields and the signed-in user (null only for login). */
    public static final class Call {
        public final Map<String, String> form;
        public final ShopState.User user;

        Call(Map<String, String> form, ShopState.User user) {
            this.form = form;
            this.user = user;
        }

        public String get(String key) {
            return form.getOrDefault(key, "");
        }
    }

    private final ShopState state = new ShopState();
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Handler> handlers;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        handlers = List.of(new AccountHandler(state), new TransferHandler(state), new OrderHandler(state));
        pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "shop-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ShopServer start() {
        return start(0);
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return state.baseUrl;
    }

    public ShopState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The start command: java stub.ShopServer [port], 8080 by default (the app's default base URL). */
    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        ShopState.User user = server.state().user();
        System.out.println("Shop stand-in at " + server.baseUrl() + " (user " + user.username + ", password " + user.password + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (state) {
                if (path.startsWith("/api/v2/") && !path.equals("/api/v2/autologin")) {
                    api(exchange, path.substring("/api/v2/".length()));
                } else {
                    page(exchange, path);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "application/json; charset=utf-8", Json.write(Json.fail("Kesalahan server: " + e)));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String endpoint) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        ShopState.User user = state.userForToken(form.get("auth_username"), form.get("auth_token"));
        Map<String, Object> reply;
        if (!exchange.getRequestMethod().equals("POST")) {
            reply = Json.fail("Gunakan POST");
        } else if (user == null && !endpoint.equals("login")) {
            reply = Json.fail(SESSION_ENDED);
        } else if (endpoint.equals("get")) {
            reply = get(new Call(form, user));
        } else {
            reply = null;
            for (Handler handler : handlers) {
                if (reply == null) {
                    reply = handler.endpoint(endpoint, new Call(form, user));
                }
            }
            if (reply == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8", Json.write(Json.fail("Alamat tidak dikenal: " + endpoint)));
                return;
            }
        }
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", Json.write(reply));
    }

    /** Answers every block asked; account and account_details come last, so they show what the others changed. */
    private Map<String, Object> get(Call call) {
        Map<String, Map<String, String>> blocks = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : call.form.entrySet()) {
            String key = entry.getKey();
            int close = key.indexOf(']');
            if (!key.startsWith("requests[") || close < 0) {
                continue;
            }
            String first = key.substring("requests[".length(), close);
            String rest = key.substring(close + 1);
            if (rest.isEmpty() && first.chars().allMatch(Character::isDigit)) {
                blocks.computeIfAbsent(entry.getValue(), k -> new LinkedHashMap<>());
            } else if (rest.startsWith("[") && rest.endsWith("]")) {
                blocks.computeIfAbsent(first, k -> new LinkedHashMap<>()).put(rest.substring(1, rest.length() - 1), entry.getValue());
            }
        }
        List<String> names = new ArrayList<>(blocks.keySet());
        names.sort((a, b) -> Boolean.compare(a.startsWith("account"), b.startsWith("account")));
        Map<String, Object> reply = Json.obj("success", true);
        for (String name : names) {
            Map<String, Object> answer = null;
            for (Handler handler : handlers) {
                if (answer == null) {
                    answer = handler.block(name, blocks.get(name), call);
                }
            }
            reply.put(name, answer != null ? answer : Json.fail("Permintaan tidak dikenal: " + name));
        }
        return reply;
    }

    private void page(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api/v2/autologin")) {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseForm(raw == null ? "" : raw.replace("+", "%2B"));
            String target;
            try {
                target = new String(Base64.getMimeDecoder().decode(query.getOrDefault("redirect", "")), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                target = "";
            }
            if (state.userForToken(query.get("auth_username"), query.get("auth_token")) == null) {
                send(exchange, HttpURLConnection.HTTP_FORBIDDEN, "text/html; charset=utf-8", html("Sesi berakhir", SESSION_ENDED));
            } else if (!target.startsWith(state.baseUrl + "/")) {
                send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "text/html; charset=utf-8", html("Alamat ditolak", "Hanya halaman toko ini yang bisa dibuka."));
            } else {
                exchange.getResponseHeaders().set("Location", target);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_TEMP, -1);
            }
        } else if (path.equals("/help/account-verification")) {
            send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html("Bantuan verifikasi akun",
                "<p>Verifikasi nomor HP dan email dengan kode yang kami kirim.</p><p>Verifikasi KTP: unggah foto KTP yang jelas.</p>"));
        } else if (path.equals("/customer-service")) {
            send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html("Layanan pelanggan",
                "<p>Hubungi kami setiap hari pukul 08.00 - 22.00.</p><p>Email: cs@contoh.id</p>"));
        } else if (path.endsWith(".png")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            byte[] png = png(path.hashCode());
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/html; charset=utf-8", html("Tidak ditemukan", "Halaman " + path + " tidak ada."));
        }
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb & 0xffffff));
        graphics.fillRect(0, 0, 16, 16);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"id\"><head><meta charset=\"utf-8\"><title>" + title
            + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** application/x-www-form-urlencoded, UTF-8; a repeated key keeps its last value. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
