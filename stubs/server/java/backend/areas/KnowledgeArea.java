package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, knowledge and notices: administrative matters (knowCtr) by type and search with
 * their detail and sub-items, and notices (informCtr) by area, search, date range and type with
 * their detail. Seeded from areas/Knowledge.json; the images their HTML and attachments reference
 * are files rows whose bytes are the PNGs of the same name beside it.
 */
public class KnowledgeArea implements Area {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    @Override
    public void register(Backend b) {
        State s = b.state;
        try {
            s.load("areas/Knowledge.json");
            for (Map<String, Object> f : s.table("files")) {
                InputStream in = State.class.getResourceAsStream("areas/" + f.get("name"));
                if (in != null) s.blobs.put(String.valueOf(f.get("id")), in.readAllBytes());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        b.on("knowledge/knowCtr/getAdminList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : s.where("admins", "type", r.param("type"))) {
                if (State.matches(a, r.param("search"), "name")) rows.add(a);
            }
            return State.page(rows, r);
        });
        b.on("knowledge/knowCtr/getAdminInfo", r -> {
            Map<String, Object> a = s.find("admins", "id", r.param("id"));
            if (a == null) throw new Backend.Fail("提示：事项不存在");
            Map<String, Object> m = new HashMap<>();
            m.put("info", a);
            m.put("item", s.where("adminitems", "adminid", r.param("id")));
            return m;
        });
        b.on("informCtr/getInfromLists", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : s.table("informs")) {
                String day = String.valueOf(n.get("createtime")).substring(0, 10);
                if (String.valueOf(n.get("isn")).startsWith(r.param("isn"))
                        && State.matches(n, r.param("search"), "title", "content")
                        && (r.param("start").isEmpty() || !LocalDate.parse(day).isBefore(LocalDate.parse(r.param("start"), DAY)))
                        && (r.param("end").isEmpty() || !LocalDate.parse(day).isAfter(LocalDate.parse(r.param("end"), DAY)))
                        && same(n, r, "type") && same(n, r, "status") && same(n, r, "prewarntype")) {
                    rows.add(inform(s, n));
                }
            }
            rows.sort((x, y) -> String.valueOf(y.get("createtime")).compareTo(String.valueOf(x.get("createtime"))));
            return State.page(rows, r);
        });
        b.on("informCtr/getInform", r -> {
            Map<String, Object> n = s.find("informs", "id", r.param("id"));
            if (n == null) throw new Backend.Fail("提示：通知不存在");
            Map<String, Object> m = inform(s, n);
            Map<String, Object> user = s.find("users", "id", String.valueOf(n.get("userid")));
            m.put("auth", user == null ? "" : user.get("name"));
            m.put("deptname", m.get("orgname"));
            for (Map<String, Object> d : s.where("dicts", "dictkey", "INFORM_TYPE")) {
                if (String.valueOf(d.get("dictvalue")).equals(n.get("itemtype"))) m.put("itemname", d.get("name"));
            }
            return m;
        });
    }

    /** Whether the request leaves the field open or asks for the row's value. */
    private static boolean same(Map<String, Object> row, Request r, String field) {
        return r.param(field).isEmpty() || r.param(field).equals(String.valueOf(row.get(field)));
    }

    /** The notice with the name of its publishing department. */
    private static Map<String, Object> inform(State s, Map<String, Object> n) {
        Map<String, Object> m = new HashMap<>(n);
        Map<String, Object> org = s.find("orgs", "id", String.valueOf(n.get("orgid")));
        m.put("orgname", org == null ? "" : org.get("name"));
        return m;
    }
}
