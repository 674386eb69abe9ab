package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, daily patrols (seed areas/Patrol.json: patroltasks, patrols): the list per tab
 * with its counts, a record with its events, save as draft (status 0) or submit (status 1),
 * close out, and deleting a draft record or a draft event of it. The events are EventArea's
 * ("events", linked by patrolid; status 0 draft, 1 under way, 2 ended).
 * Tabs (type): 0 tasks naming the user's contact id that have no record yet, 1 the user's
 * records in progress, 2 the user's submitted records, 3 the submitted events of the user's records.
 */
public class PatrolArea implements Area {
    private static final String[] TYPES = {"0", "1", "2", "3"};

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Patrol.json");
        String p = "patrol/patrolCtr/";
        b.on(p + "getPatrolList", r -> State.page(list(s, r, r.param("type")), r));
        b.on(p + "getNum", r -> {
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < TYPES.length; i++) m.put("type" + i, list(s, r, TYPES[i]).size());
            return m;
        });
        b.on(p + "getItem", r -> {
            Map<String, Object> rec = r.param("id").isEmpty() ? s.find("patrols", "taskid", r.param("taskid")) : mine(s, r, r.param("id"));
            if (rec == null) rec = s.find("patroltasks", "id", r.param("taskid"));
            if (rec == null) throw new Backend.Fail("提示：巡查记录不存在");
            Map<String, Object> item = new HashMap<>(rec);
            item.put("orgname", name(s, s.find("orgs", "id", String.valueOf(rec.get("orgid")))));
            Map<String, Object> area = s.find("areas", "id", String.valueOf(rec.get("areacode")));
            item.put("areaname", name(s, area != null ? area : s.find("areas", "code", String.valueOf(rec.get("areacode")))));
            Map<String, Object> car = s.find("cars", "id", String.valueOf(rec.get("patrolcarid")));
            item.put("devno", car == null ? null : car.get("devno"));
            List<Map<String, Object>> events = new ArrayList<>();
            for (Map<String, Object> e : s.where("events", "patrolid", String.valueOf(rec.get("id")))) {
                Map<String, Object> ev = new HashMap<>(e);
                ev.put("handle", "0".equals(e.get("status")) ? "1" : "0");
                events.add(ev);
            }
            Map<String, Object> m = new HashMap<>();
            m.put("item", item);
            m.put("event", events);
            return m;
        });
        b.on(p + "save", r -> {
            Map<String, Object> rec;
            if (!r.param("dailyPatrol.id").isEmpty()) {
                rec = mine(s, r, r.param("dailyPatrol.id"));
            } else if (!r.param("dailyPatrol.taskid").isEmpty() && s.find("patrols", "taskid", r.param("dailyPatrol.taskid")) != null) {
                rec = s.find("patrols", "taskid", r.param("dailyPatrol.taskid"));
            } else {
                rec = s.insert("patrols", new HashMap<>());
                rec.put("crtuser", r.userField("name"));
                rec.put("rlsdt", now());
            }
            if (!"0".equals(String.valueOf(rec.getOrDefault("status", "0")))) throw new Backend.Fail("提示：巡查已提交，无法修改");
            rec.putAll(r.fields("dailyPatrol."));
            return SessionArea.ok(rec.get("id"), "保存成功");
        });
        b.on(p + "handleSubmit", r -> {
            Map<String, Object> rec = draft(s, r);
            rec.put("status", "1");
            rec.put("submitdt", now());
            return SessionArea.ok(rec.get("id"), "办结成功");
        });
        b.on(p + "delete", r -> {
            s.table("patrols").remove(draft(s, r));
            return SessionArea.ok(r.param("id"), "删除成功");
        });
        b.on(p + "deleteItem", r -> {
            Map<String, Object> e = s.find("events", "id", r.param("id"));
            if (e == null || !"0".equals(e.get("status"))) throw new Backend.Fail("提示：记录已提交，无法删除");
            s.table("events").remove(e);
            return SessionArea.ok(r.param("id"), "删除成功");
        });
    }

    /** The rows of the tab that match the search text, newest first. */
    private static List<Map<String, Object>> list(State s, Request r, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String uid = r.userField("id"), search = r.param("search");
        if ("0".equals(type)) {
            for (Map<String, Object> t : s.table("patroltasks")) {
                if (Arrays.asList(String.valueOf(t.get("patrolmanids")).split(",")).contains(r.userField("contactid"))
                        && s.find("patrols", "taskid", String.valueOf(t.get("id"))) == null
                        && State.matches(t, search, "name", "targetnames", "patrolmannames")) {
                    Map<String, Object> row = new HashMap<>(t);
                    row.remove("id");
                    row.put("taskid", t.get("id"));
                    row.put("type", type);
                    rows.add(0, row);
                }
            }
            return rows;
        }
        for (Map<String, Object> rec : s.where("patrols", "rptmanid", uid)) {
            List<Map<String, Object>> events = s.where("events", "patrolid", String.valueOf(rec.get("id")));
            if ("3".equals(type)) {
                for (Map<String, Object> e : events) {
                    if (!"0".equals(e.get("status")) && State.matches(e, search, "casetitle", "casedesc", "position")) rows.add(0, EventArea.listRow(s, e, r.user));
                }
            } else if (("1".equals(type) ? "0" : "1").equals(rec.get("status"))
                    && State.matches(rec, search, "targetnames", "patrolmannames")) {
                Map<String, Object> row = new HashMap<>(rec);
                Map<String, Object> task = s.find("patroltasks", "id", String.valueOf(rec.get("taskid")));
                row.put("name", task == null ? null : task.get("name"));
                row.put("type", type);
                row.put("casecnt", events.stream().filter(e -> !"0".equals(e.get("status"))).count());
                row.put("ctcnt", events.stream().filter(e -> "0".equals(e.get("status"))).count());
                row.put("nfcasecnt", events.stream().filter(e -> "1".equals(e.get("status"))).count());
                rows.add(0, row);
            }
        }
        return rows;
    }


    /** The user's record of the id. */
    private static Map<String, Object> mine(State s, Request r, String id) {
        Map<String, Object> rec = s.find("patrols", "id", id);
        if (rec == null || !r.userField("id").equals(rec.get("rptmanid"))) throw new Backend.Fail("提示：巡查记录不存在");
        return rec;
    }

    /** The user's record of the request's id, still in progress. */
    private static Map<String, Object> draft(State s, Request r) {
        Map<String, Object> rec = mine(s, r, r.param("id"));
        if (!"0".equals(rec.get("status"))) throw new Backend.Fail("提示：巡查已提交");
        return rec;
    }

    private static Object name(State s, Map<String, Object> row) {
        return row == null ? null : row.get("name");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
