/*
 * Checks the shared networking and account code against the server started by StandInRule. It
 * covers HttpUtils GET and POST with the session cookie, logging of a failed request, UploadTask
 * completion callbacks, and RightsCache refreshing on sign-in. It also covers ApiFactory LiveData
 * states and the sign-in screen with sign-out. RightsApi is a small Retrofit interface used only
 * here, with one route the server serves and one it answers with 404. Background work is waited
 * for with StandInRule.await, which drains the main looper between polls.
 */
package shared;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.ProgressMultipartEntity;
import com.gartetor.loader.Result;
import com.gartetor.loader.UploadTask;
import com.gartetor.to.TData;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.client.mobile.util.PrefUtils;
import app.core.base.net.ApiResponse;
import core.network.ApiFactory;
import retrofit2.HttpException;
import retrofit2.http.GET;
import retrofit2.http.Query;
import standin.CoreRoutes;
import standin.SignInActivity;
import standin.StandInRule;
import user.rights.cache.RightsCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
    /**
     * Rights endpoint shared by the HttpUtils tests, also used as the cookie lookup key.
     */
    private static final String RIGHTS = "https://useryd.service.example/apis/right/getUserRights";

    @Rule
    public StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    interface RightsApi {
        @GET("apis/right/getUserRights")
        LiveData<ApiResponse<TData<Object>>> rights(@Query("puid") String puid);

        /**
         * No route exists for this path, so its error state carries an HTTP 404.
         */
        @GET("apis/right/missing")
        LiveData<ApiResponse<TData<Object>>> missing();
    }

    @Test
    public void httpUtilsGetsAndPostsThroughTheSettingAndKeepsTheCookie() {
        standIn.server.area(CoreRoutes.class).setRights("7", "teacher");
        assertTrue(HttpUtils.httpGet(RIGHTS + "?puid=7", true).contains("teacher"));
        // The session cookie set by the server ends up in the WebView CookieManager.
        assertTrue(CookieManager.getInstance().getCookie(RIGHTS).contains("JSESSIONID="));

        Bundle form = new Bundle();
        form.putString("puid", "7");
        assertTrue(HttpUtils.httpPost(RIGHTS, form).contains("teacher"));
        // Both the GET and the POST reached the same route.
        assertEquals(2, standIn.server.count("useryd.service.example/apis/right/getUserRights"));
    }

    @Test
    public void aFailingRequestIsTraced() {
        ShadowLog.clear();
        HttpUtils.httpGet("https://useryd.service.example/nothing/here", false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LDNetTraceRoute");
        assertEquals(1, logs.size());
        // A 404 writes exactly one entry under the tracing tag, naming the path and the status.
        assertTrue(logs.get(0).msg.contains("nothing/here status=404"));
    }

    @Test
    public void uploadTaskPostsTheFileAndReportsTheOutcome() throws Exception {
        // Results arrive through onCompleteInBackground, so the list is synchronized both in the
        // callback and in the wait condition.
        final List<Object[]> outcomes = new ArrayList<>();
        UploadTask.OnCompleteListener listener = new UploadTask.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean success, int loaderId, Result result) {
                synchronized (outcomes) {
                    outcomes.add(new Object[]{loaderId, success, result});
                }
            }
        };
        ProgressMultipartEntity entity = new ProgressMultipartEntity();
        entity.addPart("file", new ByteArrayBody(new byte[]{1, 2, 3}, "a.bin"));
        UploadTask upload = new UploadTask(app, 1, "https://upload.portal.example/upload", entity);
        upload.setOnCompleteListener(listener);
        upload.execute();
        // An upload with an empty URL is expected to fail with the message checked below instead
        // of sending.
        UploadTask empty = new UploadTask(app, 2, "", new ProgressMultipartEntity());
        empty.setOnCompleteListener(listener);
        empty.execute();
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (outcomes) {
                    return outcomes.size() == 2;
                }
            }
        });
        // Completion order is not fixed, so each outcome is matched by its loader id.
        for (Object[] outcome : outcomes) {
            Result result = (Result) outcome[2];
            if ((Integer) outcome[0] == 1) {
                assertTrue((Boolean) outcome[1]);
                assertTrue(result.getRawData().contains("\"objectId\":\"1\""));
            } else {
                assertFalse((Boolean) outcome[1]);
                assertEquals("请求地址为空", result.getMessage());
            }
        }
        // The server stored the three bytes under object id 1.
        assertArrayEquals(new byte[]{1, 2, 3}, standIn.server.area(CoreRoutes.class).files.get("1").data);
        // The entity counted more than the 3 file bytes, because the multipart framing is sent
        // too.
        assertTrue(entity.transferred > 3);
    }

    @Test
    public void rightsCacheStoresTheServersRightsAndKeepsThemOnFailure() throws Exception {
        standIn.server.area(CoreRoutes.class).setRights("8", "admin");
        // Signing in triggers a rights fetch whose result ends up in preferences.
        StandInRule.signIn("u8", "8", "Li");
        awaitPref("admin");

        // The server holds no rights for user 9: its reply has result 0.
        StandInRule.signIn("u9", "9", "Wang");
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return standIn.server.count("useryd.service.example/apis/right/getUserRights") == 2;
            }
        });
        // Gives the second reply time to be handled before checking that the stored rights are
        // still admin.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // A reply with result 0 leaves the cached rights from the earlier user untouched.
        assertEquals("admin", PrefUtils.getString(app, RightsCache.rightsKey, null));
    }

    private void awaitPref(final String value) throws Exception {
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(PrefUtils.getString(app, RightsCache.rightsKey, null));
            }
        });
    }

    @Test
    public void apiFactoryLiveDataGoesFromLoadingToSuccessOrError() throws Exception {
        standIn.server.area(CoreRoutes.class).setRights("5", "student");
        RightsApi api = ApiFactory.create("https://useryd.service.example/", true).create(RightsApi.class);
        final List<ApiResponse<TData<Object>>> states = new ArrayList<>();
        Observer<ApiResponse<TData<Object>>> observer = new Observer<ApiResponse<TData<Object>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<Object>> response) {
                states.add(response);
            }
        };
        // observeForever needs no lifecycle owner; each call emits a loading state and then one
        // final state.
        api.rights("5").observeForever(observer);
        api.missing().observeForever(observer);
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two loading states plus one result for each call.
                return states.size() == 4;
            }
        });
        assertTrue(states.get(0).isLoading() && states.get(1).isLoading());
        // The two calls may finish in either order, so success and error are picked by their
        // state.
        ApiResponse<TData<Object>> success = states.get(2).isSuccess() ? states.get(2) : states.get(3);
        ApiResponse<TData<Object>> error = states.get(2).isError() ? states.get(2) : states.get(3);
        assertEquals(1, success.data.getResult());
        assertTrue(success.data.getData().toString().contains("student"));
        assertEquals(404, ((HttpException) error.error).code());
    }

    @Test
    public void signInKeepsTheAccountUntilSignOut() {
        assertTrue(AccountManager.getInstance().isGuest());
        SignInActivity screen = Robolectric.setupActivity(SignInActivity.class);
        screen.uid.setText("u3");
        screen.puid.setText("3");
        screen.name.setText("Zhao");
        ((android.view.ViewGroup) screen.uid.getParent()).getChildAt(3).performClick();

        assertFalse(AccountManager.getInstance().isGuest());
        assertEquals("3", AccountManager.getInstance().getAccount().getPuid());
        assertTrue(screen.isFinishing());
        // The account is kept as JSON in preferences under the key account.
        assertTrue(PrefUtils.getString(app, "account", "").contains("\"puid\":\"3\""));

        AccountManager.getInstance().signOut();
        assertTrue(AccountManager.getInstance().isGuest());
        // After sign-out the guest account reports puid 0 and the stored account is removed.
        assertEquals("0", AccountManager.getInstance().getAccount().getPuid());
        assertNull(PrefUtils.getString(app, "account", null));
    }
}
