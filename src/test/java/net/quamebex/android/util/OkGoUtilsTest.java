/*
 * Tests OkGoUtils.asyncPost against the test backend. The post helper turns any onError answer
 * into a test failure and returns the parsed model once await sees it. The cases cover the session
 * fields sent with a post, server errors shown as toasts, an expired login clearing the autologin
 * preference, and reply bodies of the wrong shape reported through onError.
 */
package net.quamebex.android.util;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.model.HttpParams;

import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.manager.HttpConnectManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class OkGoUtilsTest extends BackendTest {

    /** Posts with OkGoUtils and waits for the parsed answer. */
    private BaseModel post(String path, HttpParams params) {
        // Filled from the callback and polled by await, so the helper can return the answer
        // without blocking the callback.
        final List<BaseModel> answer = new ArrayList<>();
        OkGoUtils.asyncPost(path, params, new HttpConnectManager.ModelCallback() {
            @Override
            public void onResponse(BaseModel model) {
                answer.add(model);
            }

            @Override
            public void onError(String error) {
                // Any error answer becomes a test failure.
                throw new AssertionError(error);
            }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void postsWithTheSessionFieldsAndParsesTheModel() {
        // No parameters are posted, so the user data returned can only come from fields that
        // OkGoUtils adds to the request itself.
        BaseModel data = post("jfs/ecssp/mobile/accessCtr/getUserData", new HttpParams());
        assertTrue(data.getStr("userdata"), data.getStr("userdata").contains("zhangsan"));
    }

    @Test
    public void serverErrorsAreShownOrEndTheAutoLogin() {
        HttpParams params = new HttpParams();
        params.put("userid", "nobody");
        BaseModel hint = post("jfs/ecssp/mobile/pos/posCtr/signIn", params);
        // The model keeps the server message with a prefix under sys_err, while the toast shows
        // the bare message.
        assertEquals("提示：用户不存在", hint.getStr("sys_err"));
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        // Autologin is switched on with an invalid code; the reply to the next post should turn
        // autologin back to "0".
        ShareUtil.setString(context, "PASSNAME", "autologin", "1");
        ShareUtil.setString(context, "PASSNAME", "code", "expired");
        post("jfs/ecssp/mobile/accessCtr/getUserData", new HttpParams());
        await(() -> "0".equals(ShareUtil.getString(context, "PASSNAME", "autologin", "")));
    }

    @Test
    public void aBodyThatIsNoObjectOrNoListIsReportedAsAnError() {
        // sendPos answers the interval as plain digits; getUserData answers an object, not a list
        List<String> errors = new ArrayList<>();
        OkGoUtils.asyncPost("jfs/ecssp/mobile/pos/posCtr/sendPos", new HttpParams(), new HttpConnectManager.ModelCallback() {
            public void onResponse(BaseModel model) {
                errors.add("model");
            }

            public void onError(String error) {
                errors.add(error);
            }
        });
        OkGoUtils.asyncPost("jfs/ecssp/mobile/accessCtr/getUserData", new HttpParams(), new HttpConnectManager.ModelListCallback() {
            public void onResponse(List<BaseModel> list) {
                errors.add("list");
            }

            public void onError(String error) {
                errors.add(error);
            }
        });
        await(() -> errors.size() == 2);
        // Both mismatched bodies reach onError with the same message, and neither reaches
        // onResponse.
        assertEquals("[异常, 异常]", errors.toString());
    }
}
