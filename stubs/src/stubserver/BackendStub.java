// A stand-in for the app's recruiter API (https://api.example) and its config host
// (https://config.example), for tests and local runs. It is not the real service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both hosts' paths from one port on 127.0.0.1. Config files come from a data folder;
 * the calls under /&lt;yy&gt;/csa/ are answered by {@link RecruiterApi}.
 */
public final class BackendStub {

    private static final Pattern CONFIG_FILE = Pattern.compile("/v1/([A-Za-z0-9_]+)\\.json");
    private static final Pattern EVENT_LIST = Pattern.compile("/eventapp/(\\d{4})/eventlist\\.tsv");
    private static final Pattern CSA_CALL = Pattern.compile("/(\\d{2})/csa/([A-Za-z]+/[A-Za-z]+)/?");
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path dataDir;
    private final RecruiterApi api;
    private final AtomicInteger waiting = new AtomicInteger();
    private volatile String heldPath;
    private volatile CountDownLatch release = new CountDownLatch(0);

    private BackendStub(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
        this.api = new RecruiterApi(dataDir);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a stub on the given port (0 = any free port) that reads files from dataDir. */
    public static BackendStub start(int port, Path dataDir) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        BackendStub stub = new BackendStub(HttpServer.create(address, 0), dataDir);
        stub.server.start();
        return stub;
    }

    /** The port the stub listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;", to put in place of both hosts. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The event entries stored so far (registEventEntry). */
    public List<RecruiterApi.Entry> entries() {
        return api.entries();
    }

    /** The companies' own events registered so far (registEvent). */
    public List<RecruiterApi.OwnEvent> events() {
        return api.events();
    }

    /** Ends every session, so the next recruiter call answers UNAUTHORIZED. */
    public void expireSessions() {
        api.expireSessions();
    }

    /** Holds the answers to the paths that contain the given part until release(), as a slow network does. */
    public void hold(String pathPart) {
        release = new CountDownLatch(1);
        heldPath = pathPart;
    }

    /** Whether a held request waits for its answer. */
    public boolean holding() {
        return waiting.get() > 0;
    }

    /** Answers the held requests, and holds no more. */
    public void release() {
        heldPath = null;
        release.countDown();
    }

    /** Routes one request by its path. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String held = heldPath;
            if (held != null && path.contains(held)) {
                waiting.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    waiting.decrementAndGet();
                }
            }
            String method = ex.getRequestMethod();
            Matcher m;
            if ((m = CSA_CALL.matcher(path)).matches()) {
                // The app sends its logout as a GET without a body; every other call is a POST.
                if (!"POST".equals(method) && !("GET".equals(method) && m.group(2).equals("corp/logout"))) {
                    send(ex, 405, TEXT, "POST only");
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int year = 2000 + Integer.parseInt(m.group(1));
                RecruiterApi.Reply reply = api.call(m.group(2), year, sessionIds(ex), body);
                if (reply.cookie() != null) {
                    ex.getResponseHeaders().add("Set-Cookie", reply.cookie());
                }
                send(ex, 200, JSON, reply.json().toString());
            } else if (!"GET".equals(method)) {
                send(ex, 405, TEXT, "GET only");
            } else if ((m = CONFIG_FILE.matcher(path)).matches()) {
                sendFile(ex, dataDir.resolve("v1").resolve(m.group(1) + ".json"), JSON);
            } else if ((m = EVENT_LIST.matcher(path)).matches()) {
                sendFile(ex, dataDir.resolve("eventapp").resolve(m.group(1)).resolve("eventlist.tsv"), TEXT);
            } else {
                send(ex, 404, TEXT, "Not Found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    /** The SID values of the request's cookies, in order. */
    private static List<String> sessionIds(HttpExchange ex) {
        List<String> ids = new ArrayList<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                if (p.startsWith("SID=")) {
                    ids.add(p.substring(4).replace("\"", ""));
                }
            }
        }
        return ids;
    }

    /** Sends a file, or 404 when it is missing. */
    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, type, Files.readAllBytes(file));
        } else {
            send(ex, 404, TEXT, "Not Found: " + file.getFileName());
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Error answers carry a body, which the app reads as the error stream. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Runs the stub as a process: arguments are the port and the data folder. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data");
        BackendStub stub = start(port, data);
        System.out.println("BackendStub listening on " + stub.baseUrl() + " with data " + data.toAbsolutePath());
    }
}
