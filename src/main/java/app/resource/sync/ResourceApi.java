/*
 * Retrofit declarations of the resource endpoints. Paths are relative to the base URL of the
 * Retrofit instance that builds this interface, and each call yields the raw ResponseBody for the
 * caller to parse and close.
 */
package app.resource.sync;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The resource server: the signed-in user's resource list and the logs and reports about it.
 * Answers are JSON: {"result":1, "list":[Resource...]}.
 */
public interface ResourceApi {
    @GET("apis/resource/recentList")
    Call<ResponseBody> fetchResources(@Query("type") int type);

    /**
     * Form-encoded POST; the whole batch of recent logs travels as one JSON string in the data
     * field.
     */
    @FormUrlEncoded
    @POST("apis/resource/uploadRecent")
    Call<ResponseBody> uploadRecentLogs(@Field("data") String json);

    @FormUrlEncoded
    @POST("apis/resource/uploadLog")
    Call<ResponseBody> uploadLog(@Field("cataid") String cataid, @Field("key") String key,
                                 @Field("topsign") int topsign, @Field("content") String content);

    @FormUrlEncoded
    @POST("apis/resource/reportResult")
    Call<ResponseBody> reportResult(@Field("uniqueId") String uniqueId, @Field("cataId") String cataId,
                                    @Field("content") String content);

    /**
     * cataId and cataid are separate form fields, since form names are case-sensitive, and both
     * are sent.
     */
    @FormUrlEncoded
    @POST("apis/resource/reportState")
    Call<ResponseBody> reportState(@Field("uniqueId") String uniqueId, @Field("cataId") String cataId,
                                   @Field("watchTime") int watchTime, @Field("cataid") String cataid,
                                   @Field("key") String key);
}
