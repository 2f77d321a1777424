package home.recommend;

import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's puid to an invite-code request: the user the code is verified for.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return chain.proceed(request.newBuilder().url(request.url().newBuilder().setQueryParameter("puid", puid).build()).build());
    }
}
