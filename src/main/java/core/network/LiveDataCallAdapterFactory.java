/*
 * Lets Retrofit service methods return LiveData of ApiResponse. get checks the declared return
 * type and pulls out the body type for Retrofit's converter. The adapter then wraps each Call in a
 * LiveData that holds a loading value from construction and enqueues the call on its first
 * activation. Results arrive through postValue, so observers receive them on the main thread
 * whatever thread the callback runs on.
 */
package core.network;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.base.net.ApiResponse;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Turns a service method returning LiveData&lt;ApiResponse&lt;T&gt;&gt; into a call that starts when
 * the LiveData is first observed: loading first, then success with the body, or error with the
 * cause (an HttpException for a non-2xx status).
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the return type, so Retrofit
        // asks the next factory.
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        // The upper bound is taken, so LiveData<? extends ApiResponse<User>> is handled like
        // LiveData<ApiResponse<User>>; both give ApiResponse<User> here.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // A raw ApiResponse with no type argument is rejected along with any other holder type,
        // and this happens when the service method is first set up, not per call.
        if (getRawType(responseType) != ApiResponse.class || !(responseType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData must hold ApiResponse<T>");
        }
        // For LiveData<ApiResponse<User>> this is User, so Retrofit's converter builds a User from
        // the body.
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) responseType);
        return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
                return new LiveData<ApiResponse<Object>>() {
                    // A Retrofit Call can be enqueued only once, so this flag lets only the first
                    // onActive start it; later activations keep the last value.
                    private final AtomicBoolean started = new AtomicBoolean(false);

                    {
                        // setValue may only run on the main thread; from any other thread the
                        // loading value is posted instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            setValue(ApiResponse.<Object>loading());
                        } else {
                            postValue(ApiResponse.<Object>loading());
                        }
                    }

                    @Override
                    protected void onActive() {
                        if (!started.compareAndSet(false, true)) {
                            return;
                        }
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // A 2xx status counts as success; the body may be null and is
                                // passed on as it is.
                                if (response.isSuccessful()) {
                                    postValue(ApiResponse.success(response.body()));
                                } else {
                                    // HttpException keeps the Response, so consumers can read the
                                    // status code and error body.
                                    postValue(ApiResponse.error(new HttpException(response)));
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                // Retrofit reports network errors, cancellation and body
                                // conversion failures here.
                                postValue(ApiResponse.error(t));
                            }
                        });
                    }
                };
            }
        };
    }
}
