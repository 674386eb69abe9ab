package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, home dashboard (enterpriseCtr/getGovMainNum), computed for the session user:
 * n1/n4 patrol records (PatrolArea's "patrols") of today/this month, n2/n5 the milliseconds of
 * the ended sign-ins (SessionArea's "signs") begun today/this month, n3/n6 events reported
 * (EventArea's "events"), n7 kilometres between today's posted positions; time = start of the
 * open sign-in; latestInfo = the newest five published notices of the user's area.
 */
public class HomeArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        b.on("enterpriseCtr/getGovMainNum", r -> {
            String uid = r.userField("id"), day = now("yyyy-MM-dd"), month = now("yyyy-MM");
            Map<String, Object> m = new HashMap<>();
            m.put("contactid", r.userField("contactid"));
            m.put("n1", count(s.where("patrols", "rptmanid", uid), "rlsdt", day));
            m.put("n4", count(s.where("patrols", "rptmanid", uid), "rlsdt", month));
            m.put("n3", count(s.where("events", "uploadmanid", uid), "incidenttime", day));
            m.put("n6", count(s.where("events", "uploadmanid", uid), "incidenttime", month));
            m.put("n2", signed(s, uid, day));
            m.put("n5", signed(s, uid, month));
            m.put("n7", String.format("%.1f", km(s, uid, day)));
            Map<String, Object> open = SessionArea.openSign(s, uid);
            m.put("time", open == null ? "" : open.get("starttime"));
            m.put("latestInfo", notices(s, r));
            return m;
        });
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static long millis(Object time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(time)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int count(List<Map<String, Object>> rows, String field, String prefix) {
        int n = 0;
        for (Map<String, Object> row : rows) if (String.valueOf(row.get(field)).startsWith(prefix)) n++;
        return n;
    }

    private static long signed(State s, String uid, String prefix) {
        long ms = 0;
        for (Map<String, Object> sign : s.where("signs", "userid", uid)) {
            if (sign.get("endtime") != null && String.valueOf(sign.get("starttime")).startsWith(prefix)) {
                ms += millis(sign.get("endtime")) - millis(sign.get("starttime"));
            }
        }
        return ms;
    }

    /** The length of the path through the user's positions of the day, in posting order. */
    private static double km(State s, String uid, String day) {
        double km = 0;
        Map<String, Object> last = null;
        for (Map<String, Object> p : s.where("positions", "personid", uid)) {
            if (!String.valueOf(p.get("createtime")).startsWith(day) || "".equals(p.get("gisx"))) continue;
            if (last != null) {
                double y1 = Math.toRadians(Double.parseDouble((String) last.get("gisy")));
                double y2 = Math.toRadians(Double.parseDouble((String) p.get("gisy")));
                double dx = Math.toRadians(Double.parseDouble((String) p.get("gisx")) - Double.parseDouble((String) last.get("gisx")));
                double h = Math.pow(Math.sin((y2 - y1) / 2), 2) + Math.cos(y1) * Math.cos(y2) * Math.pow(Math.sin(dx / 2), 2);
                km += 2 * 6371 * Math.asin(Math.sqrt(h));
            }
            last = p;
        }
        return km;
    }

    private static List<Map<String, Object>> notices(State s, Request r) {
        Map<String, Object> area = s.find("areas", "id", r.userField("areaid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : s.table("informs")) {
            if ("1".equals(n.get("status")) && area != null && String.valueOf(n.get("isn")).startsWith(String.valueOf(area.get("isn")))) {
                rows.add(KnowledgeArea.inform(s, n));
            }
        }
        rows.sort((x, y) -> String.valueOf(y.get("createtime")).compareTo(String.valueOf(x.get("createtime"))));
        return rows.subList(0, Math.min(5, rows.size()));
    }
}
