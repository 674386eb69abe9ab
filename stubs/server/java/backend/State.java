package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data: named tables of rows (maps), seeded from JSON files on the class
 * path beside this class ({"table": [{row}, ...], ...}); uploaded file bytes by file id.
 */
public class State {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    public final Map<String, byte[]> blobs = new HashMap<>();
    private long lastId = 1000;

    /** Adds the rows of a seed file (a resource name relative to this package). */
    public void load(String resource) {
        Map<String, List<Map<String, Object>>> seed = new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(new InputStreamReader(State.class.getResourceAsStream(resource), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
        for (Map.Entry<String, List<Map<String, Object>>> e : seed.entrySet()) table(e.getKey()).addAll(e.getValue());
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    /** Rows whose field, as text, equals the value. */
    public List<Map<String, Object>> where(String table, String field, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(value)) rows.add(row);
        }
        return rows;
    }

    /** The first row whose field equals the value, or null. */
    public Map<String, Object> find(String table, String field, String value) {
        List<Map<String, Object>> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts a row with a new id and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("id", newId());
        table(table).add(row);
        return row;
    }

    /** The page pageNo (from 1) of pageSize rows (default 10) that the request asks for. */
    public static <T> List<T> page(List<T> rows, Request r) {
        int size = r.intParam("pageSize", 10), from = (Math.max(1, r.intParam("pageNo", 1)) - 1) * size;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /** Whether the search text is empty or found in one of the row's fields. */
    public static boolean matches(Map<String, Object> row, String search, String... fields) {
        if (search == null || search.isEmpty()) return true;
        for (String f : fields) {
            if (row.get(f) != null && String.valueOf(row.get(f)).contains(search)) return true;
        }
        return false;
    }
}
