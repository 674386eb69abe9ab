package backend.areas;

import backend.Area;
import backend.Backend;
import backend.Request;
import backend.State;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, session part: the user data fetched after the web login
 * (accessCtr/getUserData), patrol sign-in/sign-out/offline and position reports (pos/posCtr).
 */
public class SessionArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        b.on("accessCtr/getUserData", r -> {
            Map<String, Object> u = r.user, org = s.find("orgs", "id", r.userField("orgid"));
            Map<String, Object> area = s.find("areas", "id", r.userField("areaid"));
            u.put("registrationId", r.param("registrationId"));
            Map<String, Object> sign = openSign(s, r.userField("id"));
            Map<String, Object> data = new HashMap<>();
            data.put("loginname", u.get("loginname"));
            data.put("id", u.get("id"));
            Map<String, Object> info = new HashMap<>();
            for (String k : new String[]{"name", "videophone", "contactid", "sex", "mobile"}) info.put(k, u.get(k));
            Map<String, Object> a = new HashMap<>(area);
            a.put("areaname", area.get("name"));
            a.put("areacode", area.get("code"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userdata", data);
            m.put("userInfo", info);
            m.put("organization", org);
            m.put("area", a);
            m.put("start", sign == null ? "0" : "1");
            m.put("starttime", sign == null ? "" : sign.get("starttime"));
            for (String k : new String[]{"func", "objs", "roles"}) m.put(k, u.get(k));
            return m;
        });
        b.on("pos/posCtr/signIn", r -> {
            Map<String, Object> u = user(s, r);
            if (openSign(s, r.param("userid")) != null) throw new Backend.Fail("提示：已签到，请先签退");
            Map<String, Object> sign = new HashMap<>();
            sign.put("userid", u.get("id"));
            for (String k : new String[]{"starttime", "gisx", "gisy", "fileid"}) sign.put(k, r.param(k));
            return ok(s.insert("signs", sign).get("id"), "签到成功");
        });
        b.on("pos/posCtr/signOut", r -> end(s, r, true));
        b.on("pos/posCtr/offline", r -> end(s, r, false));
        b.on("pos/posCtr/sendPos", r -> {
            Map<String, Object> pos = new HashMap<>();
            for (String k : new String[]{"personid", "gisx", "gisy", "createtime", "videophone"}) pos.put(k, r.param("personGPS." + k));
            s.insert("positions", pos);
            Map<String, Object> u = s.find("users", "id", r.param("personGPS.personid"));
            return u == null ? "" : String.valueOf(u.get("posinterval"));
        });
    }

    /** Ends the user's open sign-in; signing out needs one, going offline does not. */
    private static Map<String, Object> end(State s, Request r, boolean needSign) {
        user(s, r);
        Map<String, Object> sign = openSign(s, r.param("userid"));
        if (sign == null && needSign) throw new Backend.Fail("提示：尚未签到");
        if (sign != null) {
            sign.put("endtime", r.param("endtime"));
            sign.put("endgisx", r.param("gisx"));
            sign.put("endgisy", r.param("gisy"));
        }
        return ok(sign == null ? "" : sign.get("id"), needSign ? "签退成功" : "已下线");
    }

    private static Map<String, Object> user(State s, Request r) {
        Map<String, Object> u = s.find("users", "id", r.param("userid"));
        if (u == null) throw new Backend.Fail("提示：用户不存在");
        return u;
    }

    static Map<String, Object> openSign(State s, String userid) {
        List<Map<String, Object>> signs = s.where("signs", "userid", userid);
        for (Map<String, Object> sign : signs) if (sign.get("endtime") == null) return sign;
        return null;
    }

    /** The business result {"success":true,"id":..,"msg":..}. */
    public static Map<String, Object> ok(Object id, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("id", id);
        m.put("msg", msg);
        return m;
    }
}
