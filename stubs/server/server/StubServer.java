package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end servers, which cannot be had here. It answers on 127.0.0.1
 * only, and only the endpoints and methods the app's own code calls, in the formats that code
 * writes and parses:
 * <ul>
 * <li>the web front end that WebViewActivity and WebViewSealListActivity load (/yixindun/): a plain
 * page saying what it is;</li>
 * <li>the account / organisation / seal service at BaseData.BASE_URL (/UUMS): Base64 JSON bodies
 * {"method":…, "token":…, "userId":…, "req":{…}} answered with Base64 JSON {status, msg, data}
 * (see {@link Uums});</li>
 * <li>the device-seal service (…/deviceSeal/v1), the open API's gateway (…/api/gateway.do) and
 * certificate operation (…/uclient/cert-operation) (see {@link MobileSeal});</li>
 * <li>the open API under /openapi (sign passwords, plan counts, sign codes), the authorised login
 * (/UUMS/yunauth/api/authLogin) and the update check (/UUMS/update) (see {@link OpenApi});</li>
 * <li>the business platform: /openapi/apiToken, /openapi/login, /business/mobile/apply/… (see
 * {@link Business});</li>
 * <li>the PDF view service of a sign QR code (/H5PDF/pdfShow/…, see {@link ScanSign});</li>
 * <li>the cloud document and contract services that a scanned QR code names by URL, served under
 * /cloud (see {@link Cloud});</li>
 * <li>the signing viewer's seal servlets, …/MobileServlet, …/DocumentServlet, …/ContractServlet and
 * …/ExtraServlet (see {@link ApWebServlets}).</li>
 * </ul>
 * Its state is seeded from stubs/server/seed.json (or the file named by the system property
 * stub.seed) and kept in memory; every reply is computed from the request and that state. Outside
 * services behind it are stand-ins: a code "sent" by SMS or e-mail is written to this server's log,
 * and the face check passes or fails by the seed's "faceCheckPasses".
 * <p>
 * Start: {@code java -cp … server.StubServer [port] [seed.json]} (port 0 = any free port; the bound
 * port is printed). Tests call {@link #start(int)} and {@link #stop()}.
 */
public class StubServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;
    private static TestCa ca;
    private static Tsa tsa;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        int bound = start(port, seed);
        System.out.println("StubServer listening on http://127.0.0.1:" + bound);
    }

    static Path defaultSeed() {
        String p = System.getProperty("stub.seed");
        if (p != null && !p.isEmpty()) {
            return Paths.get(p);
        }
        Path here = Paths.get("stubs", "server", "seed.json");
        if (!here.toFile().exists() && Paths.get("seed.json").toFile().exists()) {
            here = Paths.get("seed.json");
        }
        return here;
    }

    /** Starts the server on 127.0.0.1 with the default seed file; returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        return start(port, defaultSeed());
    }

    public static synchronized int start(int port, Path seedFile) throws Exception {
        if (server != null) {
            return server.getAddress().getPort();
        }
        state = State.load(seedFile);
        ca = new TestCa();
        tsa = new Tsa();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        int bound = server.getAddress().getPort();
        log("started on 127.0.0.1:" + bound + " with seed " + seedFile.toAbsolutePath());
        return bound;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            log("stopped");
        }
    }

    public static State state() {
        return state;
    }

    static TestCa ca() {
        return ca;
    }

    /** The last code "sent" to an account (phone number or e-mail), as written to the log. */
    public static String lastSentCode(String account) {
        synchronized (state) {
            return state.lastCode(account);
        }
    }

    static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [StubServer] " + line);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            if ("GET".equals(method) && (path.equals("/yixindun") || path.startsWith("/yixindun/"))) {
                reply(ex, 200, "text/html; charset=utf-8", page(path), StandardCharsets.UTF_8);
                return;
            }
            if (!"POST".equals(method)) {
                notFound(ex, method, path);
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            log("POST " + path + " (" + body.length() + " chars)");
            String out;
            Charset charset = StandardCharsets.UTF_8;
            String type = "application/json; charset=utf-8";
            synchronized (state) {
                if (path.equals("/UUMS") || path.equals("/UUMS/")) {
                    out = Uums.handle(state, body);
                    type = "text/plain; charset=utf-8";
                } else if (path.endsWith("/deviceSeal/v1")) {
                    out = MobileSeal.deviceSeal(state, body);
                } else if (path.endsWith("/api/gateway.do")) {
                    out = MobileSeal.gateway(state, body);
                    type = "text/plain; charset=utf-8";
                } else if (path.endsWith("/uclient/cert-operation")) {
                    out = MobileSeal.certOperation(state, body);
                    type = "text/plain; charset=gbk";
                    charset = Charset.forName("GBK");
                } else if (path.equals("/UUMS/yunauth/api/authLogin")) {
                    out = OpenApi.authLogin(state, body);
                } else if (path.equals("/UUMS/update")) {
                    out = OpenApi.update(state, body);
                    type = "text/plain; charset=utf-8";
                } else if (path.equals("/openapi/apiToken")) {
                    out = Business.apiToken(state);
                } else if (path.equals("/openapi/login")) {
                    out = Business.login(state, ex.getRequestHeaders().getFirst("Authorization"), form(raw, ct));
                } else if (path.equals("/business/mobile/apply/products") || path.equals("/business/mobile/apply/user/apply-info")) {
                    out = Business.apply(state, path.substring("/business".length()), form(raw, ct));
                } else if (path.equals("/openapi/timestamp")) {
                    out = tsa.respond(body);
                } else if (path.startsWith("/openapi/")) {
                    out = OpenApi.openApi(state, path.substring("/openapi".length()), body);
                } else if (path.startsWith("/H5PDF/pdfShow/")) {
                    out = ScanSign.handle(path.substring("/H5PDF/pdfShow".length()), body, "http://127.0.0.1:" + server.getAddress().getPort());
                    type = "text/plain; charset=utf-8";
                } else if (path.equals("/cloud") || path.startsWith("/cloud/")) {
                    out = Cloud.handle(state, path.substring("/cloud".length()), ex.getRequestHeaders().getFirst("Content-Type"), raw);
                } else if (Face.handles(path)) {
                    out = Face.handle(state, path, body);
                } else if (path.endsWith("Servlet")) {
                    out = ApWebServlets.handle(state, path, ex.getRequestURI().getRawQuery(), body);
                    type = "text/plain; charset=utf-8";
                } else {
                    out = null;
                }
            }
            if (out == null) {
                notFound(ex, method, path);
            } else {
                reply(ex, 200, type, out, charset);
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", "stub server error: " + e, StandardCharsets.UTF_8);
        }
    }

    /** The fields of a multipart or URL-encoded form body. */
    private static java.util.Map<String, String> form(byte[] raw, String ct) throws Exception {
        return ct != null && ct.startsWith("multipart/form-data") ? Cloud.multipart(raw, ct)
                : Cloud.urlEncoded(new String(raw, StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex, String method, String path) throws IOException {
        log(method + " " + path + " -> 404 (not an endpoint the app calls)");
        reply(ex, 404, "text/plain; charset=utf-8", "not found: " + path, StandardCharsets.UTF_8);
    }

    private static String page(String path) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Stand-in web front end</title></head>\n<body>\n"
                + "<h1>Stand-in web front end</h1>\n"
                + "<p>This page is served by the project's stand-in server (stubs/server) in place of the app's"
                + " web front end, which is not in this repository. It stands at " + escape(path)
                + "; the page the app asked for is named after the '#': <b id=\"route\"></b>.</p>\n"
                + "<p>The app's jobs behind the real pages are reached through its JavaScript bridge"
                + " (handler \"JSToNative\").</p>\n"
                + "<script>document.getElementById('route').textContent ="
                + " location.hash ? location.hash.substring(1) : '(none)';</script>\n"
                + "</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, String body, Charset charset) throws IOException {
        byte[] bytes = body.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
