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
 * Backend stand-in, attachments: multipart uploads (file0..fileN) stored in memory and answered
 * with their new ids, their types by ids, and their bytes by id or by path.
 */
public class AttachmentArea implements Area {

    @Override
    public void register(Backend b) {
        State s = b.state;
        b.on("attachmentCtr/uploadFiles", r -> {
            if (r.files.isEmpty()) throw new Backend.Fail("提示：没有上传文件");
            StringBuilder ids = new StringBuilder();
            for (Request.Upload f : r.files) {
                Map<String, Object> row = new HashMap<>();
                int dot = f.name.lastIndexOf('.');
                row.put("name", f.name);
                row.put("type", dot < 0 ? "" : f.name.substring(dot).toLowerCase());
                row.put("size", f.bytes.length);
                String id = (String) s.insert("files", row).get("id");
                row.put("path", "upload/" + id + "/" + f.name);
                s.blobs.put(id, f.bytes);
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            return ids.toString();
        });
        b.on("attachmentCtr/getFileByIds", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : r.param("ids").split(",")) {
                Map<String, Object> f = s.find("files", "id", id.trim());
                if (f != null) list.add(f);
            }
            return list;
        });
        b.onOpen("attachmentCtr/getImageFlowById", r -> file(s, s.find("files", "id", r.param("fileid"))));
        b.on("pubCtr/getImageFlowById", r -> file(s, s.find("files", "id", r.param("fileid"))));
        b.on("pubCtr/getFileByPath", r -> {
            for (Map<String, Object> f : s.table("files")) {
                if (r.param("fileid").endsWith(String.valueOf(f.get("path")))) return file(s, f);
            }
            return file(s, null);
        });
    }

    private static Backend.FileReply file(State s, Map<String, Object> f) {
        return f == null ? new Backend.FileReply(null, null)
                : new Backend.FileReply(String.valueOf(f.get("name")), s.blobs.get(String.valueOf(f.get("id"))));
    }
}
