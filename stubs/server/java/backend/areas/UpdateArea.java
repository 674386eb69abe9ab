package backend.areas;

import backend.Area;
import backend.Backend;
import backend.State;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend stand-in, app update: the version file (version.xml) describing the newest row of the
 * table "versions" (seeded from update.json), and that version's APK (update/getApk?versionCode=),
 * a zip built from the row. A version that is not there answers 500.
 */
public class UpdateArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        s.load("update.json");
        b.onOpen("version.xml", r -> {
            Map<String, Object> v = newest(s);
            String code = String.valueOf(v.get("versionCode"));
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
                    + tag("versionCode", code) + tag("versionName", v.get("versionName"))
                    + tag("apkurl", "http://127.0.0.1:" + b.port() + "/" + Backend.PREFIX + "update/getApk?versionCode=" + code)
                    + tag("updateTime", v.get("updateTime"))
                    + tag("apksize", String.format("%.1fKB", apk(v).length / 1024.0))
                    + tag("description", v.get("description")) + "</info>\n";
        });
        b.onOpen("update/getApk", r -> {
            Map<String, Object> v = s.find("versions", "versionCode", r.param("versionCode"));
            if (v == null) throw new FileNotFoundException("no APK of version " + r.param("versionCode"));
            return new Backend.FileReply("app-" + v.get("versionName") + ".apk", apk(v));
        });
    }

    private static Map<String, Object> newest(State s) {
        Map<String, Object> newest = null;
        for (Map<String, Object> v : s.table("versions")) {
            if (newest == null || Long.parseLong(String.valueOf(v.get("versionCode")))
                    > Long.parseLong(String.valueOf(newest.get("versionCode")))) newest = v;
        }
        return newest;
    }

    private static String tag(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "  <" + name + ">" + text + "</" + name + ">\n";
    }

    /** The package of a version: a zip holding its version code and name. */
    private static byte[] apk(Map<String, Object> v) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.properties");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionCode=" + v.get("versionCode") + "\nversionName=" + v.get("versionName") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
