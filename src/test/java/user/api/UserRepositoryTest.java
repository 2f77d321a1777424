package user.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.base.error.ErrorMessageUtils;
import app.core.base.net.ApiResponse;
import app.core.feature.user.UploadListener;
import standin.CoreRoutes;
import standin.StandInRule;
import standin.UserRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own
     * repository.
     */
    private final UserRepository repository = new UserRepository();
    private final Context context = RuntimeEnvironment.getApplication();
    private UserRoutes server;

    @Before
    public void setUp() {
        server = standIn.server.area(UserRoutes.class);
        // This seeds uid "11" with puid "101". The tests use "101" for profile, wallet and unit
        // lookups and "11" for the avatar, whose upload is stored as "head11".
        server.addUser("11", "101", "张三");
    }

    /** The first value the LiveData gives that is not a loading state. */
    @SuppressWarnings("unchecked")
    static <T> T value(LiveData<T> liveData) throws Exception {
        final Object[] got = new Object[1];
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Any other value, error responses included, is recorded. A null emission is not,
                // so the wait below would keep going.
                if (!(t instanceof ApiResponse && ((ApiResponse<?>) t).isLoading())) {
                    got[0] = t;
                }
            }
        });
        // This blocks the test until the observer has recorded a value, so each call to value()
        // finishes one job before the next starts.
        StandInRule.await(() -> got[0] != null);
        return (T) got[0];
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size on every run. The
        // tests only compare these bytes with what the server stored.
        new java.util.Random(size).nextBytes(data);
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void readsTheSessionsAndUsersData() throws Exception {
        server.points = 42;
        server.openFace = true;
        server.balances.put("101", "12.50");
        Map<String, Object> unit = new HashMap<>();
        unit.put("uid", "101");
        unit.put("schoolname", "一中");
        server.unitAccounts.put("101", unit);

        assertEquals(42, value(repository.getPointsInfo()).getData().getPoints());
        // The wallet balance comes back as the server's raw string, so "12.50" is compared as
        // text, not as a number.
        assertEquals("12.50", value(repository.getWalletBalance("101")).getData());
        ResponseResult<UnitAccountData> extend = value(repository.getExtendUserInfo("101"));
        assertEquals(1, extend.getResult());
        assertEquals("一中", extend.getData().getSchoolname());
        // fetchMoocData is checked only on its raw JSON text, which must contain "data":1.
        assertTrue(value(repository.fetchMoocData()).getRawData().contains("\"data\":1"));
    }

    @Test
    public void editedProfileIsReadBack() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("puid", "101");
        form.put("name", "李四");
        // The form carries the puid, so the server edits user "101". The read through
        // getUserProfile then shows the new name.
        assertEquals(1, value(repository.submitForm(form)).getResult());
        TMsg<UserProfile> profile = value(repository.getUserProfile("1", "101", null));
        assertEquals("李四", profile.getData().getName());
        // An unknown puid still emits a value: the server's error text arrives in getErrorMsg
        // rather than as an exception.
        assertEquals("用户不存在", value(repository.getUserProfile("1", "999", null)).getErrorMsg());
    }

    @Test
    public void changesThePhoneWithTheSentCode() throws Exception {
        // The captcha is sent through the generic queryResponse. The server keeps the code under
        // country code plus phone, which is the key "8613800000000" read below.
        String url = UserApi.passportApiHttpUrl + "api/sendcaptcha?countrycode=86&phone=13800000000";
        assertEquals(1, value(repository.queryResponse(context, url)).getResult());
        String code = server.sentCodes.get("8613800000000");

        // A wrong code is tried first. The check on server.phone then shows that only the accepted
        // code changed it.
        assertEquals("验证码错误", value(repository.changePhone(context, "86", "13800000000", "000000x")).getErrorMsg());
        assertEquals(1, value(repository.changePhone(context, "86", "13800000000", code)).getResult());
        assertEquals("13800000000", server.phone);
    }

    @Test
    public void avatarUploadReportsProgressAndServerKeepsTheFile() throws Exception {
        File file = file(20000);
        final List<long[]> progress = Collections.synchronizedList(new ArrayList<long[]>());
        TMsg<String> result = value(repository.uploadHead("11", file.getPath(), new UploadListener() {
            @Override
            public void onProgress(long uploaded, long total) {
                progress.add(new long[]{uploaded, total});
            }
        }));
        assertEquals(1, result.getResult());
        // More than one callback shows that progress is reported during the upload, not only once
        // it ends.
        assertTrue(progress.size() > 1);
        // The last report must have uploaded equal to total, both the 20000-byte file size.
        assertArrayEquals(new long[]{20000, 20000}, progress.get(progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(file.toPath()), standIn.server.area(CoreRoutes.class).files.get("head11").data);
        // The value returned by the upload must match the pic field that the profile reads back.
        assertEquals(result.getData(), value(repository.getUserProfile("1", "101", null)).getData().getPic());
    }

    @Test
    public void loginRecordIsRemovedListedAndRecovered() throws Exception {
        // The record map is the one the server holds, so the "removed" flag read below reflects
        // each server call.
        Map<String, Object> record = server.addLoginRecord("101", "300", "zhang");
        String recoverId = (String) record.get("recoverId");

        assertEquals(1, value(repository.removeLoginInfo("300", "zhang", (String) record.get("enc"))).data.getResult());
        assertEquals(true, record.get("removed"));
        // The recoverable list is matched as raw JSON text containing this record's recoverId.
        assertTrue(value(repository.getRecoverLoginInfo("101")).data.contains("\"recoverId\":\"" + recoverId + "\""));
        assertEquals(1, value(repository.recoverLoginInfo(recoverId, "101")).data.getResult());
        assertEquals(false, record.get("removed"));
    }

    @Test
    public void uploadsAnImageAsBase64() throws Exception {
        File file = file(3000);
        String reply = value(repository.uploadImageData("https://learn.service.example/apis/upload/imageData", file));
        // The first image upload is stored as "image0", and the reply carries that key.
        assertTrue(reply.contains("image0"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), standIn.server.area(CoreRoutes.class).files.get("image0").data);
        // A file that does not exist gives an empty string rather than an error value.
        assertEquals("", value(repository.uploadImageData("https://learn.service.example/apis/upload/imageData", new File("none"))));
    }

    /** Every job's result when the server answers with an HTTP error, or the call fails. */
    private List<TData<?>> allJobs() throws Exception {
        // Each value() call blocks, so the jobs run one after another. The arguments only need to
        // reach the server: an empty form, a captcha URL without parameters and an avatar upload
        // with no listener.
        return Arrays.<TData<?>>asList(value(repository.getPointsInfo()), value(repository.getExtendUserInfo("101")),
                value(repository.getUserProfile("1", "101", null)), value(repository.submitForm(new HashMap<String, String>())),
                value(repository.getWalletBalance("101")), value(repository.changePhone(context, "86", "1", "1")),
                value(repository.fetchMoocData()), value(repository.queryResponse(context, UserApi.passportApiHttpUrl + "api/sendcaptcha")),
                value(repository.uploadHead("11", file(10).getPath(), null)));
    }

    @Test
    public void httpErrorGivesResultZeroAndNetworkText() throws Exception {
        System.setProperty("app.server", standIn.server.url("nowhere"));
        for (TData<?> result : allJobs()) {
            assertEquals(0, result.getResult());
            assertEquals("网络异常", result.getErrorMsg());
        }
    }

    @Test
    public void failedCallGivesTheErrorMessageText() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection fails. Every job
        // must report the text ErrorMessageUtils gives for a ConnectException.
        System.setProperty("app.server", "http://127.0.0.1:1");
        for (TData<?> result : allJobs()) {
            assertEquals(0, result.getResult());
            assertEquals(ErrorMessageUtils.getErrorMessage(new java.net.ConnectException()), result.getErrorMsg());
        }
        // uploadImageData gives no TData, so a failed call is seen as an empty string.
        assertEquals("", value(repository.uploadImageData("https://learn.service.example/apis/upload/imageData", file(10))));
    }
}
