package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's HTTP backend (the "jfs/ecssp/mobile/..." server), which cannot be had:
 * a small server on 127.0.0.1 that reads form POSTs, query strings and multipart uploads, keeps
 * its state in memory (State, seeded from backend/seed.json) and answers in the shapes the app
 * reads. Endpoints come from the Area classes in backend.areas.
 *
 * Start: java -cp <test classpath> backend.Backend [port]   (port also from -Dbackend.port)
 */
public class Backend {
    /** An endpoint: returns a String (text), a FileReply (a download) or any object (JSON). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler: answered as {"sys_success":false,"sys_err":message}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** A file download; a null body answers as the missing file "fileNotExit.png". */
    public static class FileReply {
        final String name;
        final byte[] body;

        public FileReply(String name, byte[] body) {
            this.name = name;
            this.body = body;
        }
    }

    public static final String PREFIX = "jfs/ecssp/mobile/";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private HttpServer server;

    /** Adds an endpoint that needs a session (sys_loginName and sys_code of a user). */
    public void on(String path, Handler handler) {
        routes.put(PREFIX + path, handler);
    }

    /** Adds a server page (with a session) at a path outside jfs/ecssp/mobile/, e.g. "mobile/doc/x.jsp". */
    public void onPage(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds an endpoint that answers without a session. */
    public void onOpen(String path, Handler handler) {
        on(path, handler);
        open.put(PREFIX + path, true);
    }

    public static Backend start(int port) throws Exception {
        Backend b = new Backend();
        b.state.load("seed.json");
        File dir = new File(Backend.class.getResource("areas").toURI());
        String[] names = dir.list();
        Arrays.sort(names);
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("$")) continue;
            Class<?> c = Class.forName("backend.areas." + n.substring(0, n.length() - 6));
            if (Area.class.isAssignableFrom(c)) ((Area) c.getDeclaredConstructor().newInstance()).register(b);
        }
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Handler h = routes.get(path);
            if (h == null) {
                status = 404;
                throw new Fail("no such endpoint: " + path);
            }
            Request r = new Request(ex, state);
            if (!open.containsKey(path) && r.user == null) throw new Fail("未登录");
            synchronized (state) {
                answer = h.handle(r);
            }
        } catch (Fail e) {
            answer = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(e.toString());
        }
        try {
            byte[] body;
            if (answer instanceof FileReply) {
                FileReply f = (FileReply) answer;
                String name = f.body == null ? "fileNotExit.png" : URLEncoder.encode(f.name, "UTF-8");
                ex.getResponseHeaders().set("Content-Disposition", "attachment;filename=" + name);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                body = f.body == null ? new byte[0] : f.body;
            } else {
                boolean text = answer instanceof String;
                String type = !text ? "application/json" : ((String) answer).startsWith("<html") ? "text/html" : "text/plain";
                ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
                body = (text ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new HashMap<>();
        m.put("sys_success", false);
        m.put("sys_err", message);
        return m;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        Backend b = start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + b.port() + "/");
    }
}
