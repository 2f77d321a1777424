/*
 * The static create methods each go through a fresh Builder with 15000 ms connect and read
 * timeouts, while Builder.create uses the builder's own base URL, interceptors and optional
 * response converter. retrofit puts the caller's interceptors first and ServerInterceptor last on
 * the OkHttp client. It then adds the main-thread callback executor and the converters in a fixed
 * order. Cookies are touched only inside ServerInterceptor, and only when the session flag is set.
 */
package core.network;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.core.base.net.converter.ResponseBodyConverter;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds a Retrofit instance for a base URL (String and Gson converters, the LiveData call
 * adapter) and creates service interfaces from it. Every client goes through the app.server
 * setting (ServerSetting); with the session flag it also sends and keeps the cookies of the
 * app's cookie store (the WebView CookieManager).
 */
public class ApiFactory {
    /**
     * Posts each callback to the main looper, so LiveData setValue and UI work inside callbacks
     * run on the main thread.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit create(String baseUrl, boolean withSession) {
        return builder().session(withSession).retrofit(baseUrl);
    }

    public static Retrofit create(String baseUrl) {
        return create(baseUrl, false);
    }

    public static Retrofit createSecure(String baseUrl) {
        return create(baseUrl, true);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private ResponseBodyConverter<?> converter;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;
        private boolean session;
        private String baseUrl;

        public Builder converter(ResponseBodyConverter<?> converter) {
            this.converter = converter;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /** Milliseconds. */
        public Builder connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        /** Milliseconds. */
        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        /**
         * Package-private, so code outside this package cannot enable cookies on a Builder; it has
         * to call create(baseUrl, true).
         */
        Builder session(boolean session) {
            this.session = session;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Uses the base URL set on this builder, so baseUrl must be called first.
         */
        public <T> T create(Class<T> service) {
            return retrofit(baseUrl).create(service);
        }

        Retrofit retrofit(String baseUrl) {
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            for (Interceptor interceptor : interceptors) {
                client.addInterceptor(interceptor);
            }
            // Added after the caller's interceptors, so they see each request before its URL is
            // rewritten and cookies are added.
            client.addInterceptor(new ServerInterceptor(session));
            // Callbacks arrive on the main thread, as Retrofit does on a device.
            Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client.build())
                    .callbackExecutor(MAIN_THREAD);
            // Retrofit asks converter factories in order and takes the first converter returned;
            // this factory answers for every response type, so a custom converter handles all
            // response bodies ahead of scalars and Gson.
            if (converter != null) {
                final ResponseBodyConverter<?> bodyConverter = converter;
                retrofit.addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return bodyConverter;
                    }
                });
            }
            // Without a custom converter, String and primitive replies go to scalars and all other
            // types fall through to Gson.
            return retrofit.addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .build();
        }
    }

    /** Sends the session cookies for the original URL, then applies the app.server setting. */
    static class ServerInterceptor implements Interceptor {
        private final boolean session;

        ServerInterceptor(boolean session) {
            this.session = session;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Set-Cookie headers are also stored under this URL from before ServerSetting rewrites
            // it, not under the URL actually requested.
            String url = request.url().toString();
            Request.Builder builder = request.newBuilder().url(ServerSetting.resolve(url));
            // CookieManager gives null when it holds no cookies for the URL, and then no Cookie
            // header is sent; header() replaces any Cookie header already on the request.
            String cookie = session ? CookieManager.getInstance().getCookie(url) : null;
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            Response response = chain.proceed(builder.build());
            if (session) {
                // Each Set-Cookie header is stored on its own, so a reply setting several cookies
                // keeps them all.
                for (String setCookie : response.headers("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(url, setCookie);
                }
            }
            return response;
        }
    }
}
