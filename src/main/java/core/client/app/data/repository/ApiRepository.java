/*
 * Turns each GET or form POST into a LiveData that holds loading at once and later exactly one
 * success or error value. Replies come back as raw text from a session-enabled Retrofit service. A
 * success carries a Result built from the JSON envelope with the raw body kept; an HTTP error
 * status, a network failure or an unparsable body each become an error value.
 */
package core.client.app.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.util.Map;

import app.common.json.JsonParser;
import app.core.base.net.ApiResponse;
import core.client.config.host.HostConfig;
import core.network.ApiFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Requests to the app server whose reply is the envelope {result, msg / errorMsg, data}: the
 * LiveData gives loading, then the envelope as a Result (data parsed to the type asked for), or
 * the error.
 */
public class ApiRepository {
    private static ApiRepository instance;
    /**
     * Built once per repository against HostConfig.baseUrl as read at construction, with session
     * cookies on.
     */
    private final Service service = ApiFactory.create(HostConfig.baseUrl, true).create(Service.class);

    interface Service {
        @GET
        Call<String> get(@Url String url);

        @FormUrlEncoded
        @POST
        Call<String> post(@Url String url, @FieldMap Map<String, Object> params);
    }

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ApiRepository getInstance() {
        if (instance == null) {
            instance = new ApiRepository();
        }
        return instance;
    }

    public LiveData<ApiResponse<Result>> get(String url, Class<?> dataType) {
        return load(service.get(url), dataType);
    }

    public LiveData<ApiResponse<Result>> post(String url, Map<String, Object> params) {
        // No data type is passed, so a POST's Result never has data set; callers read its status,
        // message or raw body.
        return load(service.post(url, params), null);
    }

    private LiveData<ApiResponse<Result>> load(Call<String> call, final Class<?> dataType) {
        final MutableLiveData<ApiResponse<Result>> live = new MutableLiveData<>();
        // Set synchronously, so an observer sees loading first; setValue needs the main thread, as
        // do the callbacks, which ApiFactory posts there.
        live.setValue(ApiResponse.<Result>loading());
        call.enqueue(new Callback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    live.setValue(ApiResponse.<Result>error(new HttpException(response)));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.body());
                    Result result = new Result();
                    result.setStatus(json.optInt("result"));
                    // Status 1 reads "msg", any other status (a missing result reads as 0) reads
                    // "errorMsg"; a missing key gives "".
                    result.setMessage(json.optString(result.getStatus() == 1 ? "msg" : "errorMsg"));
                    result.setRawData(response.body());
                    if (dataType != null && json.has("data")) {
                        result.setData(JsonParser.getInstance().fromJson(json.getString("data"), dataType));
                    }
                    live.setValue(ApiResponse.success(result));
                } catch (Exception e) {
                    live.setValue(ApiResponse.<Result>error(e));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                live.setValue(ApiResponse.<Result>error(t));
            }
        });
        return live;
    }
}
