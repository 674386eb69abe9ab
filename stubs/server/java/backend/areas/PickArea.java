package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, the paged pick lists (search + pageNo/pageSize) behind CmSelectActivity and
 * PersonSelectActivity: patrol targets (of the target types the org patrols), patrol cars and
 * five-package units of the org, punishment reasons and bases, and the org's people.
 */
public class PickArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Pick.json");
        b.on("patrol/patrolCtr/getTarget", r -> {
            Map<String, Object> org = s.find("orgs", "id", r.param("orgid"));
            List<String> types = org == null ? null : Arrays.asList(String.valueOf(org.get("patroltgts")).split(","));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : s.table("targets")) {
                if ((types == null || types.contains(String.valueOf(t.get("dictvalue"))))
                        && State.matches(t, r.param("search"), "tgtname")) rows.add(t);
            }
            return State.page(rows, r);
        });
        b.on("patrol/patrolCtr/getCarPage", r -> ofOrg(s, "cars", r, "devno"));
        b.on("fivejob/fivejobCtr/getUnits", r -> ofOrg(s, "units", r, "name", "addr"));
        b.on("citymanage/simplyPunishCtr/getReasonList", r -> ofOrg(s, "reasons", r, "content"));
        b.on("citymanage/simplyPunishCtr/getBasisList", r -> ofOrg(s, "bases", r, "content"));
        b.on("checkCtr/getPersonList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : ofOrg(s, "users", r, "name")) {
                Map<String, Object> p = new HashMap<>();
                p.put("id", u.get("contactid"));
                p.put("name", u.get("name"));
                p.put("qualfnumber", u.get("qualfnumber"));
                rows.add(p);
            }
            return rows;
        });
    }

    /** The page of the table's rows that match the search and belong to the org (rows without an org are everyone's). */
    private static List<Map<String, Object>> ofOrg(State s, String table, Request r, String... searched) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : s.table(table)) {
            if ((row.get("orgid") == null || r.param("orgid").equals(row.get("orgid")))
                    && State.matches(row, r.param("search"), searched)) rows.add(row);
        }
        return State.page(rows, r);
    }
}
