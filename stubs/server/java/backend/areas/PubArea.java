package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, shared lookups: dictionary entries (pubCtr/getDictByKey) and the trees the
 * tree picker browses level by level (departments, areas, event types and their sub-types).
 */
public class PubArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        b.on("pubCtr/getDictByKey", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : s.where("dicts", "dictkey", r.param("dictkey"))) {
                Map<String, Object> m = new HashMap<>();
                m.put("name", d.get("name"));
                m.put("dictvalue", d.get("dictvalue"));
                list.add(m);
            }
            return list;
        });
        b.on("pubCtr/getAsyDeptTree", r -> children(s, "orgs", r));
        b.on("pubCtr/getAsyAreaTree", r -> children(s, "areas", r));
        b.on("eventCtr/getAsyEventTypeTree", r -> children(s, "eventtypes", r));
        b.on("patrol/patrolCtr/getEtype", r -> children(s, "eventtypes", r));
    }

    /** The children of currentid, else of parent, else the top level. */
    private static List<Map<String, Object>> children(State s, String table, Request r) {
        String parent = !r.param("currentid").isEmpty() ? r.param("currentid") : r.param("parent");
        return s.where(table, "parentid", parent);
    }
}
