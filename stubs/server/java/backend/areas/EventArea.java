package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, events (seed areas/Event.json: events, their tasks, time limits per event
 * type, area bounds): the list by tab with its counts, reporting and editing an event
 * (patrol/patrolCtr/addEventOpt), the form's lookups (stored case, deadline, area of a point), the
 * detail with its log, and the workflow steps.
 *
 * An event's log is its tasks (titlealias; status 1 open, 2 done). A submitted event goes to the
 * duty org's 单位接收, else to the centre's 任务派遣 (the top org); handled on the spot it ends at
 * once. The org accepts and assigns a user (处置反馈) or returns it to the centre; the user
 * feeds back (on to 中心审核) or applies for an extension (申请延期, awaiting review).
 * A row's handle for the viewer: 0 receive (open 单位接收 of the viewer's org), 4 handle or apply
 * for an extension (open 处置反馈 of the viewer), 2 handle after an extension request, 1 nothing.
 * Tabs (type): 1 actionable, 2 done by the viewer, 4 reported by the viewer, 5 all within areacode.
 */
public class EventArea implements Area {
    private static final String[] TYPES = {"1", "2", "4", "5"};
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Event.json");
        b.on("eventCtr/getEventList", r -> State.page(list(s, r, r.param("type")), r));
        b.on("eventCtr/getNums", r -> {
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < TYPES.length; i++) m.put("type" + i, list(s, r, TYPES[i]).size());
            return m;
        });
        b.on("patrol/patrolCtr/addEventOpt", r -> save(s, r));
        b.on("eventCtr/getCaseInfo", r -> {
            Map<String, Object> e = new HashMap<>(event(s, r.param("id")));
            e.put("typedirname", name(s, "eventtypes", e.get("typedirid")));
            e.put("typename", name(s, "eventtypes", e.get("typeid")));
            e.put("areaname", area(s, e) == null ? null : area(s, e).get("name"));
            String man = name(s, "users", e.get("dutymanid"));
            e.put("dutyman", man != null ? man : name(s, "contacts", e.get("dutymanid")));
            e.put("dutyorg", name(s, "orgs", e.get("dutyorgid")));
            for (Map<String, Object> d : s.where("dicts", "dictkey", "CAC_CASE_LEVEL")) {
                if (String.valueOf(d.get("dictvalue")).equals(e.get("levelid"))) e.put("levelname", d.get("name"));
            }
            return e;
        });
        b.on("patrol/patrolCtr/getOverTime", r -> {
            if (r.param("typedirid").isEmpty()) throw new Backend.Fail("提示：请先选择事件大类");
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.param("incidenttime")).getTime();
            Map<String, Object> m = new HashMap<>();
            m.put("time", time(start + limit(s, r.param("typedirid"), r.param("level"))));
            return m;
        });
        b.on("eventCtr/getArea", r -> {
            double x = Double.parseDouble(r.param("gisx")), y = Double.parseDouble(r.param("gisy"));
            Map<String, Object> m = new HashMap<>();
            for (Map<String, Object> a : s.table("areabounds")) {
                if (x >= num(a, "minx") && x <= num(a, "maxx") && y >= num(a, "miny") && y <= num(a, "maxy")) {
                    Map<String, Object> area = s.find("areas", "id", (String) a.get("areaid"));
                    m.put("areacode", area.get("code"));
                    m.put("areaname", area.get("name"));
                    break;
                }
            }
            return m;
        });
        b.on("eventCtr/getEventHandleDetail", r -> {
            Map<String, Object> e = new HashMap<>(event(s, r.param("eventid")));
            e.put("orgnlimittime", String.valueOf(limit(s, (String) e.get("typedirid"), (String) e.get("levelid"))));
            List<Map<String, Object>> log = new ArrayList<>();
            for (Map<String, Object> t : s.where("tasks", "caseid", (String) e.get("id"))) log.add(withTypes(s, t));
            Map<String, Object> m = new HashMap<>();
            m.put("detail", withTypes(s, e));
            m.put("log", log);
            return m;
        });
        b.on("eventCtr/deptAccept", r -> {
            Map<String, Object> t = openTask(s, r, "单位接收", "orgid", r.userField("orgid"));
            Map<String, Object> e = event(s, (String) t.get("caseid"));
            if ("1".equals(r.param("back"))) {
                done(s, t, r.userField("id"), "退回：" + r.param("procrslt"), null);
                task(s, e, "任务派遣", centre(s, (String) t.get("orgid")), null);
            } else {
                Map<String, Object> u = s.find("users", "id", r.param("userid"));
                if (u == null) throw new Backend.Fail("提示：负责人须为系统用户");
                done(s, t, r.userField("id"), r.param("procrslt"), null);
                String org = r.param("dutyorgid").isEmpty() ? (String) u.get("orgid") : r.param("dutyorgid");
                task(s, e, "处置反馈", org, (String) u.get("id"));
                e.put("dutymanid", u.get("id"));
                e.put("dutyorgid", org);
                e.put("dutytel", r.param("dutytel"));
            }
            return SessionArea.ok(t.get("id"), "办理成功");
        });
        b.on("eventCtr/feedback", r -> {
            Map<String, Object> t = openTask(s, r, "处置反馈", "userid", r.userField("id"));
            done(s, t, r.userField("id"), r.param("procrslt"), r.param("attachIds"));
            task(s, event(s, (String) t.get("caseid")), "中心审核", centre(s, (String) t.get("orgid")), null);
            return SessionArea.ok(t.get("id"), "反馈成功");
        });
        b.on("eventCtr/applyAuth", r -> {
            Map<String, Object> t = openTask(s, r, "处置反馈", "userid", r.userField("id"));
            Map<String, Object> e = event(s, (String) t.get("caseid"));
            long max = limit(s, (String) e.get("typedirid"), (String) e.get("levelid")) / DAY;
            int days = r.intParam("time", 0);
            if (days <= 0 || days > max) throw new Backend.Fail("提示：延期天数须在1至" + max + "天之间");
            t.put("delayed", "1");
            Map<String, Object> apply = task(s, e, "申请延期", (String) t.get("orgid"), r.userField("id"));
            apply.put("procrslt", "申请延期" + days + "天：" + r.param("reason"));
            e.put("nodename", "处置反馈");
            return SessionArea.ok(apply.get("id"), "申请已提交");
        });
    }

    /** The events of the tab that match the search text and the date range, newest first. */
    private static List<Map<String, Object>> list(State s, Request r, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String uid = r.userField("id");
        for (Map<String, Object> e : s.table("events")) {
            String day = String.valueOf(e.get("incidenttime"));
            if (!State.matches(e, r.param("search"), "casetitle", "casedesc", "billno")
                    || day.compareTo(r.param("start")) < 0 || !r.param("end").isEmpty() && day.compareTo(r.param("end") + "~") > 0) {
                continue;
            }
            Map<String, Object> row = listRow(s, e, r.user), t = myTask(s, e, r.user);
            boolean in;
            if ("1".equals(type)) {
                in = t != null;
            } else if ("2".equals(type)) {
                in = t == null && s.where("tasks", "caseid", (String) e.get("id")).stream().anyMatch(k -> uid.equals(k.get("doneby")));
            } else if ("4".equals(type)) {
                in = uid.equals(e.get("uploadmanid"));
            } else {
                Map<String, Object> a = area(s, e);
                in = r.param("areacode").isEmpty() || a != null && String.valueOf(a.get("isn")).startsWith(r.param("areacode"));
            }
            if (in) rows.add(0, row);
        }
        return rows;
    }

    /** Stores a new event or updates caseTemp.id from the caseTemp.* fields; a submit (optStr 1) or
     * an on-the-spot finish (isthrough 1) of an event not yet under way starts its workflow. */
    private static Map<String, Object> save(State s, Request r) {
        if (r.param("caseTemp.casetitle").trim().isEmpty()) throw new Backend.Fail("提示：事件名称不能为空");
        Map<String, Object> e;
        if (!r.param("caseTemp.id").isEmpty()) {
            e = event(s, r.param("caseTemp.id"));
        } else {
            e = s.insert("events", new HashMap<>());
            e.put("status", "0");
            e.put("pid", "P" + e.get("id"));
            e.put("billno", "SJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + e.get("id"));
        }
        e.putAll(r.fields("caseTemp."));
        e.put("srctype", r.param("srctype"));
        e.put("patrolid", r.param("patrolId"));
        if ("0".equals(e.get("status")) && ("1".equals(r.param("optStr")) || "1".equals(e.get("isthrough")))) {
            String uid = String.valueOf(e.get("uploadmanid")), org = r.userField("orgid");
            done(s, task(s, e, "登记受理", org, uid), uid, "事件上报", null);
            e.put("status", "1");
            if ("1".equals(e.get("isthrough"))) {
                done(s, task(s, e, "处置反馈", org, uid), uid, "现场处置", (String) e.get("attachids"));
                e.put("status", "2");
                e.put("nodename", "结束");
            } else if (!String.valueOf(e.get("dutyorgid")).matches("|null")) {
                task(s, e, "单位接收", (String) e.get("dutyorgid"), null);
            } else {
                task(s, e, "任务派遣", centre(s, org), null);
            }
        }
        return SessionArea.ok(e.get("id"), "保存成功");
    }

    /** An event as the lists show it: its attachments' types, and the viewer's open step of it (taskid, handle). */
    static Map<String, Object> listRow(State s, Map<String, Object> e, Map<String, Object> user) {
        Map<String, Object> row = withTypes(s, e), t = myTask(s, e, user);
        row.put("taskid", t == null ? null : t.get("id"));
        row.put("handle", t == null ? "1" : "单位接收".equals(t.get("titlealias")) ? "0" : t.get("delayed") != null ? "2" : "4");
        return row;
    }

    /** The viewer's open 单位接收 (of the viewer's org) or 处置反馈 (of the viewer) of the event. */
    private static Map<String, Object> myTask(State s, Map<String, Object> e, Map<String, Object> user) {
        for (Map<String, Object> t : s.where("tasks", "caseid", (String) e.get("id"))) {
            if ("1".equals(t.get("status")) && ("单位接收".equals(t.get("titlealias")) && user.get("orgid").equals(t.get("orgid"))
                    || "处置反馈".equals(t.get("titlealias")) && user.get("id").equals(t.get("userid")))) {
                return t;
            }
        }
        return null;
    }

    /** The request's task (taskid), which must be open, of the step and held by the viewer. */
    private static Map<String, Object> openTask(State s, Request r, String alias, String field, String holder) {
        Map<String, Object> t = s.find("tasks", "id", r.param("taskid"));
        if (t == null || !"1".equals(t.get("status")) || !alias.equals(t.get("titlealias")) || !holder.equals(t.get(field))) {
            throw new Backend.Fail("提示：该任务已处理或无权办理");
        }
        return t;
    }

    /** Opens a step of the event for the org (and person, else the whole org) and moves the event to it. */
    private static Map<String, Object> task(State s, Map<String, Object> e, String alias, String org, String user) {
        Map<String, Object> t = new HashMap<>();
        t.put("caseid", e.get("id"));
        t.put("pid", e.get("pid"));
        t.put("titlealias", alias);
        t.put("orgid", org);
        t.put("orgname", name(s, "orgs", org));
        t.put("userid", user);
        t.put("username", name(s, "users", user));
        t.put("isdept", user == null ? "1" : "0");
        t.put("status", "1");
        t.put("starttime", time(System.currentTimeMillis()));
        e.put("nodename", alias);
        return s.insert("tasks", t);
    }

    private static void done(State s, Map<String, Object> t, String user, String procrslt, String attachids) {
        t.put("status", "2");
        t.put("doneby", user);
        if (t.get("userid") == null) t.put("username", name(s, "users", user));
        t.put("endtime", time(System.currentTimeMillis()));
        t.put("procrslt", procrslt);
        t.put("attachids", attachids);
    }

    private static Map<String, Object> event(State s, String id) {
        Map<String, Object> e = s.find("events", "id", id);
        if (e == null) throw new Backend.Fail("提示：事件不存在");
        return e;
    }

    /** The time limit of the type (its hours, default 72), shortened by the level (1, 2 or 3). */
    private static long limit(State s, String typedirid, String level) {
        Map<String, Object> l = s.find("eventlimits", "typedirid", typedirid);
        int by = level == null || !level.matches("[123]") ? 1 : Integer.parseInt(level);
        return (l == null ? 72 : ((Number) l.get("hours")).longValue()) * HOUR / by;
    }

    /** The top org above the given one (the centre that dispatches and reviews). */
    private static String centre(State s, String org) {
        Map<String, Object> o = s.find("orgs", "id", org);
        while (o != null && !String.valueOf(o.get("parentid")).isEmpty()) o = s.find("orgs", "id", (String) o.get("parentid"));
        return o == null ? org : (String) o.get("id");
    }

    /** The event's grid area, stored as an area id (tree pick) or an area code (point lookup). */
    private static Map<String, Object> area(State s, Map<String, Object> e) {
        Map<String, Object> a = s.find("areas", "id", String.valueOf(e.get("gridid")));
        return a != null ? a : s.find("areas", "code", String.valueOf(e.get("gridid")));
    }

    /** A copy of the row with the file types of its attachids ("types", as the lists read them). */
    private static Map<String, Object> withTypes(State s, Map<String, Object> row) {
        Map<String, Object> m = new HashMap<>(row);
        m.putIfAbsent("attachids", "");
        StringBuilder types = new StringBuilder();
        for (String id : String.valueOf(row.get("attachids")).split(",")) {
            Map<String, Object> f = s.find("files", "id", id.trim());
            types.append(types.length() > 0 ? "," : "").append(f == null ? "" : f.get("type"));
        }
        m.put("types", types.toString());
        return m;
    }

    private static String name(State s, String table, Object id) {
        Map<String, Object> row = s.find(table, "id", String.valueOf(id));
        return row == null ? null : (String) row.get("name");
    }

    private static double num(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).doubleValue();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
