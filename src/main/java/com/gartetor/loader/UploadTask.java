/*
 * Posts a multipart body to a server URL off the main thread and wraps the outcome in a Result.
 * doInBackground checks mUrl, then calls upload, which builds a new DefaultHttpClient, adds the
 * cookie and user agent, and follows redirects while passing response headers to RequestDecorator.
 * An empty URL, an empty body or any exception becomes an error Result through DataParser. The
 * listener, if set before execution, is told the outcome from the background thread, and
 * onCancelled shuts down the client's connections.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.gartetor.R;

import core.log.DebugLogger;
import common.util.StringUtils;
import lib.net.util.RequestDecorator;
import core.network.ServerSetting;

import java.net.URI;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask<String, Integer, Result> {

    public static final String ARGS_API_URL = "apiUrl";

    /**
     * Called from doInBackground, so implementations run on the worker thread, not the main
     * thread.
     */
    public interface OnCompleteListener {
        public void onCompleteInBackground(Context context, boolean success,
                                           int loaderId, Result result);
    }

    public Context mAppContext;

    public String mUrl;
    public int mLoaderId;

    public ProgressMultipartEntity mEntity;

    public OnCompleteListener onCompleteListener;
    /**
     * Assigned anew by each upload call and read by onCancelled; null until an upload has started.
     */
    public DefaultHttpClient httpClient;

    public UploadTask(Context context, int loaderId, String url, ProgressMultipartEntity entity) {
        // Holding the application context rather than the passed one keeps the task from
        // referencing a shorter-lived context.
        this.mAppContext = context.getApplicationContext();
        this.mLoaderId = loaderId;
        this.mUrl = url;
        this.mEntity = entity;
    }

    /**
     * Returns the body only for status 200 and null otherwise, which doInBackground reports as a
     * data error. The finally block aborts the post and shuts down the connection manager, so each
     * client serves exactly one request.
     */
    private String upload(String url, MultipartEntity entity) throws Exception {
        httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(ServerSetting.resolve(url));

        try {
            httpPost.setEntity(entity);

            HttpParams params = httpClient.getParams();
            params.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
            HttpProtocolParams.setUserAgent(params, RequestDecorator.USER_AGENT);
            // The cookie is looked up by the unresolved url, while the request itself goes to
            // ServerSetting.resolve(url).
            httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));

            // Tracks the latest redirect target so response headers are handled against it
            final String[] redirectUrls = new String[1];
            redirectUrls[0] = url;
            // Each redirect response's headers go to RequestDecorator under the URL that produced it,
            // before the target is advanced, so the final 200 response is handled against the last
            // redirect target.
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    RequestDecorator.handleResponseHeaders(redirectUrls[0], response);
                    URI uri = super.getLocationURI(response, context);
                    redirectUrls[0] = uri.toString();
                    return uri;
                }
            });

            String responseBody = null;
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Only 200 counts: a 201, for example, logs its body and leaves responseBody null, so
            // the upload is reported as failed.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                RequestDecorator.handleResponseHeaders(redirectUrls[0], httpResponse);
                responseBody = EntityUtils.toString(httpResponse.getEntity());
            } else {
                DebugLogger.log(EntityUtils.toString(httpResponse.getEntity()));
            }

            if ((httpResponse != null) && (httpResponse.getEntity() != null)) {
                httpResponse.getEntity().consumeContent();
            }

            return responseBody;
        } finally {
            // Runs on success and on exceptions alike, releasing the connection even when execute
            // throws.
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager manager = httpClient.getConnectionManager();
            if (manager != null) {
                manager.shutdown();
            }
        }
    }

    /**
     * Shuts down the connection manager of the client the last upload created; nothing happens if
     * upload never ran.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public Result doInBackground(String... args) {

        Result result = new Result();
        result.setStatus(0);
        boolean successFlag = true;

        try {

            // An empty URL fails immediately without any network access.
            if (StringUtils.isEmpty(mUrl)) {

                result = DataParser.processError(mAppContext, result, null,
                        mAppContext.getString(R.string.exception_url_is_empty));
                successFlag = false;

            } else {

                String rawData = upload(mUrl, mEntity);
                // Catches both an empty response and the null returned for a non-200 status.
                if (StringUtils.isEmpty(rawData)) {
                    result = DataParser.processError(mAppContext, result, null,
                            mAppContext.getString(R.string.exception_data_get_error));
                    successFlag = false;

                } else {
                    result.setRawData(rawData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and protocol errors from upload arrive here and are passed with the
            // exception and no message string.
            result = DataParser.processError(mAppContext, result, e, null);
            successFlag = false;

        } finally {
            // Being in finally, the listener hears about success and every failure path before the
            // result is returned.
            if (onCompleteListener != null) {
                onCompleteListener.onCompleteInBackground(mAppContext, successFlag, mLoaderId, result);
            }
        }

        return result;
    }
}
