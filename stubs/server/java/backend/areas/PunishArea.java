package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, simple punishments: the org's records (search + paging), save (new or update
 * by its creator while open), one record, a person's earlier punishments and events by ID card
 * number, and the enforcement documents of a record: their list, delete, the template choice page
 * and the document page, built from the stored record, whose text the page offers for download
 * (pubCtr/getFileByPath). The money of a record is the fine of its basis (table fines).
 */
public class PunishArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Punish.json");
        b.on("citymanage/simplyPunishCtr/getPunishPage", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : s.table("punishes")) {
                Map<String, Object> org = s.find("orgs", "id", String.valueOf(p.get("createorgid")));
                if (org != null && String.valueOf(org.get("isn")).startsWith(r.param("orgIsn"))
                        && State.matches(p, r.param("search"), "name", "illegalcont", "illegaladdr", "checkers")) rows.add(0, p);
            }
            return State.page(rows, r);
        });
        b.on("citymanage/simplyPunishCtr/savePunish", r -> {
            Map<String, Object> p;
            if (r.param("spPunishInfo.id").isEmpty()) {
                p = s.insert("punishes", new HashMap<>());
                p.put("isclose", "0");
            } else {
                p = punish(s, r.param("spPunishInfo.id"));
                if (!r.userField("id").equals(p.get("creatorid")) || "1".equals(p.get("isclose"))) {
                    throw new Backend.Fail("提示：该记录不能修改");
                }
            }
            p.putAll(r.fields("spPunishInfo."));
            Map<String, Object> fine = s.find("fines", "basisid", String.valueOf(p.get("punishbasisid")));
            p.put("money", fine == null ? "" : fine.get("money"));
            p.put("orgname", p.get("createorg"));
            return SessionArea.ok(p.get("id"), "保存成功");
        });
        b.on("citymanage/simplyPunishCtr/getPunishInfo", r -> punish(s, r.param("id")));
        b.on("citymanage/simplyPunishCtr/getPunishHistory", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (r.param("idCard").trim().isEmpty()) return rows;
            for (Map<String, Object> p : s.where("punishes", "idcard", r.param("idCard"))) {
                rows.add(history(s, p.get("id"), "", p.get("illegalcont"), p.get("money"), p.get("illegaltime"), p.get("illegaladdr"), p.get("attachids")));
            }
            for (Map<String, Object> e : s.where("events", "partyidcard", r.param("idCard"))) {
                rows.add(history(s, e.get("id"), e.get("srctype"), e.get("casetitle"), "", e.get("incidenttime"), e.get("position"), e.get("attachids")));
            }
            rows.sort((x, y) -> String.valueOf(y.get("pdate")).compareTo(String.valueOf(x.get("pdate"))));
            return State.page(rows, r);
        });
        b.on("checkCtr/getDocList", r -> s.where("docs", "checkid", r.param("ckid")));
        b.on("checkCtr/deleteDoc", r -> {
            Map<String, Object> d = s.find("docs", "id", r.param("id"));
            if (d == null) throw new Backend.Fail("提示：文书不存在");
            s.table("docs").remove(d);
            return SessionArea.ok(d.get("id"), "删除成功");
        });
        b.onPage("mobile/doc/select_doc.jsp", r -> {
            punish(s, r.param("checkId"));
            StringBuilder list = new StringBuilder("<ul>");
            for (Map<String, Object> t : s.table("doctmpls")) {
                list.append("<li><a href=\"/").append(Backend.PREFIX).append("checkCtr/getDocInfo?").append(query(r, "sys_code", "sys_imei",
                        "sys_loginName", "orgId", "checkId")).append("&doctplId=").append(t.get("id")).append("\">").append(t.get("name")).append("</a></li>");
            }
            return page("选择文书", list.append("</ul>").toString());
        });
        b.on("checkCtr/getDocInfo", r -> {
            Map<String, Object> p = punish(s, r.param("checkId")), t = s.find("doctmpls", "id", r.param("doctplId"));
            if (t == null) throw new Backend.Fail("提示：文书模板不存在");
            Map<String, Object> d = null;
            for (Map<String, Object> x : s.where("docs", "checkid", r.param("checkId"))) {
                if (t.get("id").equals(x.get("doctmplid"))) d = x;
            }
            if (d == null) {
                d = new HashMap<>();
                d.put("name", t.get("name"));
                d.put("checkid", p.get("id"));
                d.put("doctmplid", t.get("id"));
                s.insert("docs", d);
            }
            Map<String, Object> org = s.find("orgs", "id", r.param("orgId"));
            String text = "当事人：" + p.get("name") + "　性别：" + ("1".equals(p.get("sex")) ? "男" : "女") + "　年龄：" + p.get("age")
                    + "\n身份证号：" + p.get("idcard") + "　联系电话：" + p.get("tel") + "\n单位地址：" + p.get("unitaddr")
                    + "\n违法时间：" + p.get("illegaltime") + "　违法地点：" + p.get("illegaladdr") + "\n违法事由：" + p.get("illegalcont")
                    + "\n处罚依据：" + p.get("punishbasis") + "\n处罚内容：" + p.get("punishclause") + "　罚款：" + p.get("money") + "元"
                    + "\n执法人员：" + p.get("checkers") + "（执法证号：" + p.get("checkercardnos") + "）　检查日期：" + p.get("checktime")
                    + "\n执法机关：" + (org == null ? p.get("orgname") : org.get("name"));
            // the document as a file, kept up to date with the record
            String path = "doc/" + d.get("id") + "/" + t.get("name") + ".txt";
            Map<String, Object> f = s.find("files", "path", path);
            if (f == null) {
                f = new HashMap<>();
                f.put("name", t.get("name") + ".txt");
                f.put("type", ".txt");
                f.put("path", path);
                s.insert("files", f);
            }
            s.blobs.put((String) f.get("id"), text.getBytes(StandardCharsets.UTF_8));
            return page(String.valueOf(t.get("name")), "<pre>" + text.replace("&", "&amp;").replace("<", "&lt;")
                    + "</pre><a href=\"javascript:Android.download('files/','" + path + "')\">下载文书</a>");
        });
    }

    private static Map<String, Object> punish(State s, String id) {
        Map<String, Object> p = s.find("punishes", "id", id);
        if (p == null) throw new Backend.Fail("提示：记录不存在");
        return p;
    }

    /** A row of a person's history; srctype is empty for a punishment, the event's source else. */
    private static Map<String, Object> history(State s, Object id, Object srctype, Object name, Object money, Object date, Object addr, Object ids) {
        Map<String, Object> h = new HashMap<>();
        h.put("id", id);
        h.put("srctype", srctype);
        h.put("name", name);
        h.put("money", money);
        h.put("pdate", date);
        h.put("addr", addr);
        h.put("attachids", ids);
        List<String> types = new ArrayList<>();
        for (String f : ids == null ? new String[0] : String.valueOf(ids).split(",")) {
            Map<String, Object> file = s.find("files", "id", f);
            if (file != null) types.add(String.valueOf(file.get("type")));
        }
        h.put("types", String.join(",", types));
        return h;
    }

    private static String query(Request r, String... names) throws Exception {
        StringBuilder q = new StringBuilder();
        for (String n : names) q.append(q.length() == 0 ? "" : "&").append(n).append('=').append(URLEncoder.encode(r.param(n), "UTF-8"));
        return q.toString();
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body onload=\"Android.setDocTitle('" + title
                + "')\"><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
