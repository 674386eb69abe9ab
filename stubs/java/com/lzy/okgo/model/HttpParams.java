/*
 * Stand-in for OkGo 3's HttpParams (com.lzy.okgo), a library no registry serves: the form fields of
 * a request, in the order first put.
 */
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class HttpParams {

    private final Map<String, List<String>> params = new LinkedHashMap<>();

    /**
     * @param isReplace false adds a further value for the key; by default the value replaces the
     *                  key's values
     */
    public void put(String key, String value, boolean... isReplace) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        } else if (isReplace.length == 0 || isReplace[0]) {
            values.clear();
        }
        values.add(value);
    }

    public void put(String key, double value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public FormBody toFormBody() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                body.add(entry.getKey(), value);
            }
        }
        return body.build();
    }
}
