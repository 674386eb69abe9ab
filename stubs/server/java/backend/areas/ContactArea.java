package backend.areas;

import backend.Area;
import backend.Backend;
import backend.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, contact book: the groups and contacts under a group
 * (contactCtr/getGroupAndContact), a search by name or phone among the contacts of the caller's
 * organisation and its sub-units (contactCtr/search), and one contact's detail
 * (contactCtr/getContactInfo). A contact's unit, video number and sex name come from the orgs,
 * users and dicts tables.
 */
public class ContactArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("areas/Contact.json");
        b.on("contactCtr/getGroupAndContact", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : s.where("contactgroups", "parentid", r.param("groupid"))) {
                Map<String, Object> m = new HashMap<>();
                for (String k : new String[]{"id", "name", "isn"}) m.put(k, g.get(k));
                list.add(m);
            }
            for (Map<String, Object> c : s.where("contacts", "groupid", r.param("groupid"))) list.add(row(s, c));
            return list;
        });
        b.on("contactCtr/search", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : s.table("contacts")) {
                Map<String, Object> org = s.find("orgs", "id", String.valueOf(c.get("orgid")));
                if (org != null && String.valueOf(org.get("isn")).startsWith(r.param("orgIsn"))
                        && State.matches(c, r.param("searchStr"), "name", "alias", "phone")) {
                    list.add(row(s, c));
                }
            }
            return list;
        });
        b.on("contactCtr/getContactInfo", r -> {
            Map<String, Object> c = s.find("contacts", "id", r.param("contactid"));
            if (c == null) throw new Backend.Fail("提示：联系人不存在");
            Map<String, Object> m = row(s, c);
            put(m, "tel", c.get("tel"));
            put(m, "address", c.get("address"));
            Map<String, Object> g = s.find("contactgroups", "id", String.valueOf(c.get("groupid")));
            put(m, "groupname", g == null ? null : g.get("name"));
            for (Map<String, Object> d : s.where("dicts", "dictkey", "SEX")) {
                if (String.valueOf(d.get("dictvalue")).equals(String.valueOf(c.get("sex")))) m.put("sexname", d.get("name"));
            }
            return m;
        });
    }

    /** A contact as the list shows it; absent values are left out. */
    private static Map<String, Object> row(State s, Map<String, Object> c) {
        Map<String, Object> m = new HashMap<>();
        for (String k : new String[]{"id", "name", "alias", "phone", "orgid", "userid", "vedionum"}) put(m, k, c.get(k));
        Map<String, Object> org = s.find("orgs", "id", String.valueOf(c.get("orgid")));
        put(m, "unit", org == null ? null : org.get("name"));
        Map<String, Object> u = s.find("users", "id", String.valueOf(c.get("userid")));
        if (u != null && !String.valueOf(u.get("videophone")).isEmpty()) m.put("vedionum", u.get("videophone"));
        if (m.containsKey("vedionum")) m.put("vedioname", c.get("name"));
        m.put("firstchar", String.valueOf(c.get("name")).substring(0, 1));
        return m;
    }

    private static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }
}
