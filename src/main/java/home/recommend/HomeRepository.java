/*
 * Gives callers one shared entry point for home-page configuration and invite-code requests. Every
 * method builds a fresh HomeApi through ApiFactory and issues a single request. The Call-based
 * loaders adapt Retrofit's Callback into a ResponseCallback, and the others return or observe the
 * LiveData. The invite-code verification methods add a RequestInterceptor to their client, while
 * the home-config and quit methods build it with ApiFactory.create(url, true).
 */
package home.recommend;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.ObjectData;

import core.base.AppConfig;
import core.network.ApiFactory;
import app.core.base.net.ApiResponse;
import app.platform.library.network.callback.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeRepository {

    /**
     * Created eagerly when the class loads. getInstance returns whatever this field currently
     * holds.
     */
    public static HomeRepository instance = new HomeRepository();

    public static HomeRepository getInstance() {
        return instance;
    }

    public void loadHomePage(String uid, String fid, ResponseCallback<Data<InviteCodeData>> callback) {
        // A new Retrofit service is built on every call, so nothing is cached between requests.
        Call<Data<InviteCodeData>> call = ApiFactory.builder().baseUrl(HomeApi.microservices).create(HomeApi.class).getHomePage(uid, fid);
        call.enqueue(new Callback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                // Non-2xx responses go to onFailure. A null body on a successful response becomes
                // an empty Data, so the callback never receives null.
                if (response.isSuccessful()) {
                    Data<InviteCodeData> result = response.body();
                    if (result == null) {
                        result = new Data<>();
                    }
                    callback.onResponse(result);
                } else {
                    // The HTTP status code, for example 404, is carried in the ServerException so
                    // the callback can tell failure kinds apart.
                    callback.onFailure(new ServerException(response.code()));
                }
            }

            @Override
            public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                // Retrofit sends I/O and body-conversion errors here, and they are passed to the
                // callback unchanged.
                callback.onFailure(t);
            }
        });
    }

    public void observeVerifyInviteCode(LifecycleOwner owner, String inviteCode, Observer<ApiResponse<InviteCodeResult>> observer) {
        // The observer gets updates only while the owner is at least STARTED, and LiveData removes
        // it when the owner is destroyed.
        ApiFactory.builder().addInterceptor(new RequestInterceptor()).baseUrl("https://apps.study.example/").create(HomeApi.class).verifyInviteCodeOnly(inviteCode).observe(owner, observer);
    }

    public void loadHomeConfig(String uid, ResponseCallback<Data<InviteCodeData>> callback) {
        // Works like loadHomePage, but against the apps host with a uid query instead of uid and
        // fid.
        Call<Data<InviteCodeData>> call = ApiFactory.create("https://apps.study.example/", true).create(HomeApi.class).getHomeConfigForUser(uid);
        call.enqueue(new Callback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                // As in loadHomePage, non-2xx responses go to onFailure. A null body on a
                // successful response still becomes an empty Data.
                if (response.isSuccessful()) {
                    Data<InviteCodeData> result = response.body();
                    if (result == null) {
                        result = new Data<>();
                    }
                    callback.onResponse(result);
                } else {
                    callback.onFailure(new ServerException(response.code()));
                }
            }

            @Override
            public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    public void observeVerifyInviteCodeFull(LifecycleOwner owner, String inviteCode, int loginId, int completeValue, int mustBindHome, Observer<ApiResponse<InviteCodeResult>> observer) {
        // The version query comes from AppConfig.version, so whatever value that holds is what the
        // server receives.
        ApiFactory.builder().addInterceptor(new RequestInterceptor()).baseUrl("https://apps.study.example/").create(HomeApi.class).verifyInviteCode(inviteCode, loginId, completeValue, mustBindHome, AppConfig.version).observe(owner, observer);
    }

    public LiveData<ApiResponse<InviteCodeResult>> getRecoveryInviteCode(String inviteCode) {
        // Nothing observes the LiveData here, so the caller must observe it to receive the result.
        return ApiFactory.builder().addInterceptor(new RequestInterceptor()).baseUrl("https://apps.study.example/").create(HomeApi.class).verifyInviteCodeByFunc(inviteCode,"recovery");
    }

    public void observeQuitInviteCode(LifecycleOwner owner, String inviteCode, Observer<ApiResponse<Data>> observer) {
        // Observes with the given owner's lifecycle, in the same way as observeVerifyInviteCode.
        ApiFactory.create("https://apps.study.example/", true).create(HomeApi.class).quitInviteCode(inviteCode).observe(owner, observer);
    }

    public LiveData<ApiResponse<ObjectData<InviteCodeData>>> observeHomeConfig() {
        // Always requests with isDelete set to 1, and the caller must observe the returned
        // LiveData.
        return ApiFactory.create("https://apps.study.example/", true).create(HomeApi.class).getHomeConfig(1);
    }
}
