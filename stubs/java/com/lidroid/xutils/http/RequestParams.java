/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), a library no registry serves: the
 * files of a multipart/form-data body, one part per file under the given name.
 */
package com.lidroid.xutils.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public void addBodyParameter(String name, File file) {
        body.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }

    public RequestBody toRequestBody() {
        return body.build();
    }
}
