/*
 * Declares four callback shapes for asynchronous results: raw strings, one BaseModel, a list of
 * BaseModel, and files with before and progress notifications; each pairs its success method with
 * an onError that receives a message string.
 */
package net.quamebex.android.manager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import net.norbenix.util.BaseModel;

public interface HttpConnectManager extends Serializable {

    /**
     * 数据回调
     */
    interface Callback {
        void onResponse(String response);

        void onError(String error);
    }

    interface ModelCallback {
        void onResponse(BaseModel response);

        void onError(String error);
    }

    interface FileCallback {
        void onBefore();

        void onResponse(File response);

        void onProgress(float progress, long total);

        void onError(String error);
    }

    interface ModelListCallback {
        void onResponse(List<BaseModel> response);

        void onError(String error);
    }

}
