package net.norbenix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述 属性表 model: values are kept as given (Strings, Numbers, nested JSON, models, lists);
 * the getters convert on reading.
 */
@SuppressWarnings("unchecked")
public class JfModel<M extends JfModel> {
    private final Map<String, Object> attrs = new HashMap<String, Object>();

    public M set(String attr, Object value) {
        attrs.put(attr, value);
        return (M) this;
    }

    public Object get(String attr) {
        return attrs.get(attr);
    }

    /** The value's text; nested JSON comes back as JSON text, JSON null as "null". */
    public String getStr(String attr) {
        Object v = attrs.get(attr);
        return v == null ? null : v.toString();
    }

    public Double getDouble(String attr) {
        Object v = attrs.get(attr);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? null : Double.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getInt(String attr) {
        Object v = attrs.get(attr);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? null : Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Boolean getBoolean(String attr) {
        Object v = attrs.get(attr);
        if (v instanceof Boolean) return (Boolean) v;
        String s = v == null ? null : v.toString().trim();
        return "true".equalsIgnoreCase(s) ? Boolean.TRUE : "false".equalsIgnoreCase(s) ? Boolean.FALSE : null;
    }
}
