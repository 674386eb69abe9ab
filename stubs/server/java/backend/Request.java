package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the backend stand-in: the fields of the query string and of the urlencoded or
 * multipart body, the uploaded files, and the session user (null without a valid session).
 */
public class Request {
    /** An uploaded part: its file name and bytes. */
    public static class Upload {
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    public final Map<String, String> params = new HashMap<>();
    public final List<Upload> files = new ArrayList<>();
    public final Map<String, Object> user;

    Request(HttpExchange ex, State state) throws Exception {
        form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            form(buf.toString("UTF-8"));
        }
        Map<String, Object> u = state.find("users", "loginname", param("sys_loginName"));
        user = u != null && String.valueOf(u.get("code")).equals(param("sys_code")) ? u : null;
    }

    /** The field's value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The form's fields of a bean ("caseTemp.title" → "title"), all but its id. */
    public Map<String, Object> fields(String prefix) {
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().startsWith(prefix) && !p.getKey().equals(prefix + "id")) m.put(p.getKey().substring(prefix.length()), p.getValue());
        }
        return m;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session user's field. */
    public String userField(String name) {
        return String.valueOf(user.get(name));
    }

    private void form(String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headStart = start + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String field = attr(head, "name"), file = attr(head, "filename");
            if (file != null) files.add(new Upload(file, content));
            else if (field != null) params.put(field, new String(content, StandardCharsets.UTF_8));
            start = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
