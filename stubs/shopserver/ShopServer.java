package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A stand-in for the shop's HTTP backend, for development and tests. It answers the app's
 * {@code service.ashx}/{@code api.ashx}/{@code data.ashx} actions, the RSA key, images and the
 * update file from in-memory sample data (shop-data.json). The app keeps its URLs and reaches
 * this server as its HTTP proxy ({@code http.proxyHost}/{@code http.proxyPort}).
 */
public final class ShopServer {

    private static final String PORT_PROPERTY = "shopserver.port";
    private static final List<String> ENCODED_TWICE = List.of("TagType", "SourceSite", "keyword");

    private static ShopData data;
    private static byte[] apk;

    private ShopServer() {
    }

    /** Starts the server once per JVM on a free port, points the HTTP proxy at it and returns the port. */
    public static synchronized int start() {
        return start(0);
    }

    /** Starts it (or not: see {@link #start()}) and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ShopServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static synchronized int start(int wanted) {
        synchronized (System.class) { // the same lock in every class loader
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) {
                port = String.valueOf(launch(wanted));
                System.setProperty(PORT_PROPERTY, port);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            return Integer.parseInt(port);
        }
    }

    private static int launch(int wanted) {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/shop-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/shopserver/shop-data.json is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = ShopData.GSON.fromJson(reader, ShopData.class);
            }
            data.sort();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            data.keys = generator.generateKeyPair();
            apk = new byte[200 * 1024];
            new Random(2).nextBytes(apk);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
            server.createContext("/", ShopServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "shopserver");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server.getAddress().getPort();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("ShopServer could not start", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
            Map<String, String> p = params(uri.getRawQuery(),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = p.get("action");
            String json = action != null ? data.answer(action, p)
                    : path.endsWith("/getrsakey") ? data.publicKeyJson() : null;
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (action == null && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (action == null && path.matches(".*\\.(png|jpg|jpeg|gif)")) {
                send(ex, 200, "image/png", image(uri.getPath()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query and form body parameters, names case-insensitive; the app's pre-encoded values decoded twice. */
    private static Map<String, String> params(String... parts) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        ENCODED_TWICE.forEach(key -> p.computeIfPresent(key, (k, v) -> decode(v)));
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A 32x32 PNG in a colour computed from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
