package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, five-package inspections (fivejob/fivejobCtr): the checklist (groups of scored
 * items), inspections of the org's units with their ticked (problem) items, lists by state
 * (1 saved, 2 submitted, 3 problems found) and their counts, a unit's scores, the units not yet
 * inspected today and their zero-problem marking, and SMS notices to a unit's phone (fjunits;
 * recorded, not sent).
 */
public class FivejobArea implements Area {
    /** The inspection's score fields, in the order of the checklist groups. */
    private static final String[] FIELDS = {"hjwsfs", "srzxfs", "lhghfs", "lmzjfs", "wmcdfs"};

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Fivejob.json");
        b.on("fivejob/fivejobCtr/getFivejobList", r -> State.page(rows(s, r, r.param("type"), true), r));
        b.on("fivejob/fivejobCtr/getNum", r -> {
            Map<String, Object> m = new HashMap<>();
            for (String t : new String[]{"1", "2", "3"}) m.put(t, rows(s, r, t, false).size());
            List<Map<String, Object>> tabs = new ArrayList<>();
            for (Map<String, Object> g : s.table("fjgroups")) {
                Map<String, Object> tab = new HashMap<>();
                tab.put("id", g.get("id"));
                tab.put("name", g.get("name"));
                tab.put("num", problems(s, r, String.valueOf(g.get("id"))).size());
                tabs.add(tab);
            }
            m.put("4", tabs);
            return m;
        });
        b.on("fivejob/fivejobCtr/getCheckConts", r -> {
            Map<String, Object> check = null;
            if (!r.param("id").isEmpty()) {
                check = s.find("fjchecks", "id", r.param("id"));
                if (check == null) throw new Backend.Fail("提示：检查记录不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : s.table("fjgroups")) {
                List<Map<String, Object>> children = new ArrayList<>();
                for (Map<String, Object> item : s.where("fjitems", "groupid", String.valueOf(g.get("id")))) {
                    Map<String, Object> c = new HashMap<>();
                    c.put("checkitem_id", item.get("id"));
                    c.put("name", item.get("name"));
                    c.put("score", item.get("score"));
                    for (Map<String, Object> done : check == null ? new ArrayList<Map<String, Object>>()
                            : s.where("fjckitems", "checkid", String.valueOf(check.get("id")))) {
                        if (item.get("id").equals(done.get("checkitem_id"))) {
                            c.put("id", done.get("id"));
                            c.put("selected", done.get("chk_result"));
                            c.put("attachids", done.get("attachids"));
                        }
                    }
                    children.add(c);
                }
                Map<String, Object> group = new HashMap<>();
                group.put("name", g.get("name"));
                group.put("score", g.get("score"));
                group.put("children", children);
                list.add(group);
            }
            Map<String, Object> m = new HashMap<>();
            m.put("info", check);
            m.put("list", list);
            return m;
        });
        b.on("fivejob/fivejobCtr/saveJob", r -> {
            Map<String, Object> row = r.fields("dfScCheck.");
            if (r.param("dfScCheck.unit_id").isEmpty()) throw new Backend.Fail("提示：请选择责任单位");
            Map<String, Object> check = r.param("dfScCheck.id").isEmpty() ? null : s.find("fjchecks", "id", r.param("dfScCheck.id"));
            if (!r.param("dfScCheck.id").isEmpty() && check == null) throw new Backend.Fail("提示：检查记录不存在");
            checkedOn(s, r.param("dfScCheck.unit_id"), r.param("dfScCheck.check_dt"), check);
            if (check == null) {
                row.put("sentsms", "0");
                check = s.insert("fjchecks", row);
            } else {
                check.putAll(row);
            }
            String id = String.valueOf(check.get("id"));
            s.table("fjckitems").removeIf(i -> id.equals(i.get("checkid")));
            for (int n = 0; r.params.containsKey("groupCk[" + n + "].checkitem_id"); n++) {
                Map<String, Object> item = new HashMap<>();
                for (String k : new String[]{"chk_detail", "chk_score", "checkitem_id", "chk_result", "attachids"}) {
                    item.put(k, r.param("groupCk[" + n + "]." + k));
                }
                item.put("checkid", id);
                String itemId = r.param("groupCk[" + n + "].id");
                s.insert("fjckitems", item);
                if (!itemId.isEmpty()) item.put("id", itemId);
            }
            return SessionArea.ok(id, "保存成功");
        });
        b.on("fivejob/fivejobCtr/getUnitScore", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.where("fjchecks", "unit_id", r.param("unitid"))) {
                if ("1".equals(c.get("status"))) rows.add(c);
            }
            rows.sort((x, y) -> String.valueOf(y.get("check_dt")).compareTo(String.valueOf(x.get("check_dt"))));
            return State.page(rows, r);
        });
        b.on("fivejob/fivejobCtr/getZeroUnits", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : s.where("units", "orgid", r.param("orgid"))) {
                if (String.valueOf(u.get("areacode")).startsWith(r.param("areaIsn")) && !checkedToday(s, u)) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("id", u.get("id"));
                    row.put("name", u.get("name"));
                    rows.add(row);
                }
            }
            return rows;
        });
        b.on("fivejob/fivejobCtr/markForCheck", r -> {
            List<Map<String, Object>> units = new ArrayList<>();
            for (String id : r.param("ids").split(",")) {
                Map<String, Object> u = s.find("units", "id", id);
                if (u == null) throw new Backend.Fail("提示：单位不存在");
                checkedOn(s, id, r.param("checkDt"), null);
                units.add(u);
            }
            for (Map<String, Object> u : units) {
                Map<String, Object> row = new HashMap<>();
                row.put("orgid", r.param("orgid"));
                row.put("organ", r.param("orgname"));
                row.put("checkers", r.param("checkers"));
                row.put("creatorid", r.param("checkerid"));
                row.put("check_dt", r.param("checkDt"));
                row.put("status", "1");
                row.put("sentsms", "0");
                row.put("unit_id", u.get("id"));
                row.put("unit_name", u.get("name"));
                row.put("unit_addr", u.get("addr"));
                double total = 0;
                for (int i = 0; i < FIELDS.length; i++) {
                    double score = ((Number) s.table("fjgroups").get(i).get("score")).doubleValue();
                    row.put(FIELDS[i], String.format("%.1f", score));
                    total += score;
                }
                row.put("zfs", String.format("%.1f", total));
                s.insert("fjchecks", row);
            }
            return SessionArea.ok(null, "已标记" + units.size() + "家");
        });
        b.on("fivejob/fivejobCtr/sendSms", r -> {
            Map<String, Object> m = new HashMap<>();
            Map<String, Object> check = s.find("fjchecks", "id", r.param("id"));
            if (r.param("mobile").isEmpty() || check == null) {
                m.put("success", false);
                m.put("msg", check == null ? "检查记录不存在" : "该单位没有登记手机号码");
                return m;
            }
            Map<String, Object> sms = new HashMap<>();
            sms.put("mobile", r.param("mobile"));
            sms.put("checkid", r.param("id"));
            sms.put("content", "【" + r.param("company") + "】" + r.param("time") + "检查发现问题：" + r.param("problem") + "，请及时整改。");
            s.insert("sms", sms);
            check.put("sentsms", "1");
            m.put("success", true);
            m.put("msg", "短信已发送至" + r.param("mobile"));
            return m;
        });
    }

    /**
     * The org's rows of the list type matching the search: inspections saved (1) or submitted (2),
     * newest first, with their problem count, problems and the unit's phone; or problems found (3).
     */
    private static List<Map<String, Object>> rows(State s, Request r, String type, boolean caseType) {
        if ("3".equals(type)) return problems(s, r, caseType ? r.param("casetype") : "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.where("fjchecks", "orgid", r.param("orgid"))) {
            if (!("1".equals(type) ? "0" : "1").equals(c.get("status"))
                    || !State.matches(c, r.param("search"), "unit_name", "organ", "checkers")) continue;
            Map<String, Object> row = new HashMap<>(c);
            List<String> problem = new ArrayList<>();
            for (Map<String, Object> i : s.where("fjckitems", "checkid", String.valueOf(c.get("id")))) {
                if ("1".equals(i.get("chk_result"))) problem.add(String.valueOf(i.get("chk_detail")));
            }
            row.put("cacnt", problem.size());
            row.put("problem", String.join("，", problem));
            Map<String, Object> unit = s.find("fjunits", "unit_id", String.valueOf(c.get("unit_id")));
            row.put("tel", unit == null ? null : unit.get("tel"));
            row.put("is_focus", unit == null ? null : unit.get("is_focus"));
            rows.add(row);
        }
        rows.sort((x, y) -> String.valueOf(y.get("check_dt")).compareTo(String.valueOf(x.get("check_dt"))));
        return rows;
    }

    /** The ticked items of the org's inspections, of the group (case type) when one is given, matching the search. */
    private static List<Map<String, Object>> problems(State s, Request r, String group) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.where("fjchecks", "orgid", r.param("orgid"))) {
            for (Map<String, Object> i : s.where("fjckitems", "checkid", String.valueOf(c.get("id")))) {
                Map<String, Object> item = s.find("fjitems", "id", String.valueOf(i.get("checkitem_id")));
                if (!"1".equals(i.get("chk_result")) || item == null
                        || !group.isEmpty() && !group.equals(item.get("groupid"))) continue;
                Map<String, Object> g = s.find("fjgroups", "id", String.valueOf(item.get("groupid")));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", i.get("id"));
                row.put("name", c.get("unit_name") + "：" + i.get("chk_detail"));
                row.put("pname", g.get("name"));
                row.put("seqc", g.get("seqc"));
                row.put("organ", c.get("organ"));
                row.put("check_dt", c.get("check_dt"));
                row.put("attachids", i.get("attachids"));
                if (State.matches(row, r.param("search"), "name")) rows.add(row);
            }
        }
        return rows;
    }

    /** Refuses a second inspection of the unit on the day of the date (other than the given one). */
    private static void checkedOn(State s, String unitId, String date, Map<String, Object> self) {
        String day = date.length() < 10 ? date : date.substring(0, 10);
        for (Map<String, Object> c : s.where("fjchecks", "unit_id", unitId)) {
            if (c != self && String.valueOf(c.get("check_dt")).startsWith(day)) {
                throw new Backend.Fail("提示：" + c.get("unit_name") + "今日已经被检查");
            }
        }
    }

    private static boolean checkedToday(State s, Map<String, Object> unit) {
        for (Map<String, Object> c : s.where("fjchecks", "unit_id", String.valueOf(unit.get("id")))) {
            if (String.valueOf(c.get("check_dt")).startsWith(LocalDate.now().toString())) return true;
        }
        return false;
    }
}
