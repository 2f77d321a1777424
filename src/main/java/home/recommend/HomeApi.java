/*
 * Declares the Retrofit service for home-page, invite-code and recommendation endpoints, whose
 * relative paths resolve against whatever base URL the caller builds the service with. Methods
 * come in two styles: LiveData<ApiResponse<...>> results, which need a LiveData call adapter on
 * the Retrofit instance and deliver the response to observers, and Call<...> results, which the
 * caller must enqueue or execute itself. HomeRepository is one such caller and builds a new
 * implementation for each request.
 */
package home.recommend;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.homepage.bean.BannerBean;
import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.UninterestResponse;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.ObjectData;
import com.gartetor.loader.Result;

import app.core.base.net.ApiResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HomeApi {

    /**
     * Fields in an interface are implicitly public static final, so these base addresses are
     * compile-time constants that callers pass to ApiFactory.
     */
    String home = "https://home-yd.study.example/";

    String relt = "https://relt1.library.example/";

    String rec = "http://rec.study.example/";

    String mobile = "https://commendyd.study.example/";

    /**
     * Has no path and no trailing slash, which Retrofit still accepts as a base URL because the
     * host root counts as the path "/".
     */
    String guanli = "https://guanli.study.example";

    String rec2 = "https://rec2.study.example/";

    String data = "https://data.learning.example/";

    /**
     * HomeRepository.loadHomePage uses this as the base URL for getHomePage.
     */
    String microservices = "https://microservices.study.example/";


    /**
     * Each argument becomes a query parameter, with the ints written as decimal text.
     * HomeRepository passes AppConfig.version as version.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String inviteCode,
                                                             @Query("loginId") int loginId,
                                                             @Query("completeValue") int completeValue,
                                                             @Query("mustBindHome") int mustBindHome,
                                                             @Query("version") String version);

    /**
     * Takes no parameters, so the result depends only on the base URL and on any interceptors on
     * the client.
     */
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<ApiResponse<Result<List<BannerBean>>>> getBannerConfig();

    @GET("apis/data/getAdsRecommend")
    LiveData<ApiResponse<RecommendAdsData>> getAdsRecommend();


    /**
     * Each map entry becomes one query parameter. Retrofit rejects a null key or value with an
     * exception instead of sending the request.
     */
    @GET("apis/commend/randCommend")
    LiveData<ApiResponse<Data<RecommendData>>> getRandCommend(@QueryMap Map<String, String> queryMap);



    /**
     * Same endpoint as verifyInviteCode, but it sends only the code and none of the login or
     * version parameters.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCodeOnly(@Query("invitecode") String inviteCode);



    /**
     * Same endpoint with a func parameter. HomeRepository.getRecoveryInviteCode fixes func to
     * "recovery".
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCodeByFunc(@Query("invitecode") String inviteCode,
                                                             @Query("func") String func);

    /**
     * HomeRepository.observeHomeConfig always passes 1 for isDelete.
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<ApiResponse<ObjectData<InviteCodeData>>> getHomeConfig(@Query("isDelete") int isDelete);

    /**
     * The fid is sent form-encoded in the POST body rather than in the query string, and the
     * caller has to enqueue the returned Call.
     */
    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<DataModel<MicroConfig>> getSiteType(@Field("fid") String fid);

    /**
     * Same path as getHomeConfig, but it is keyed by uid and returns a Call that is parsed as Data
     * instead of ObjectData.
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfigForUser(@Query("uid") String uid);

    /**
     * Uses a raw Data type, so callers get no typed payload.
     */
    @GET("apis/right/quitIncode.jspx")
    LiveData<ApiResponse<Data>> quitInviteCode(@Query("invitecode") String inviteCode);



    /**
     * Reports one recommendation id. reportRecommends below sends several ids in a single rids
     * string.
     */
    @GET("analysis/recommend")
    LiveData<ApiResponse<String>> reportRecommend(@Query("u") String uid,
                                                  @Query("rid") String recommendId,
                                                  @Query("enc") String enc);


    @GET
    LiveData<ApiResponse<Data<RecommendData>>> getRecommendData(@Url String url);


    @GET("analysis/recommends")
    LiveData<ApiResponse<String>> reportRecommends(@Query("u") String uid,
                                                   @Query("rids") String recommendIds,
                                                   @Query("enc") String enc);


    /**
     * Takes a caller-supplied URL, like getRecommendData, and parses the body as a list of
     * strings.
     */
    @GET
    LiveData<ApiResponse<List<String>>> getUrlList(@Url String url);


    /**
     * Returns a Call, so unlike the LiveData methods nothing is sent until the caller enqueues or
     * executes it.
     */
    @GET
    Call<List<RecommendCount>> getRecommendCounts(@Url String url);

    /**
     * 首页
     *
     * @param uid uid
     * @param fid fid
     */
    @GET("apis/homePage/homePage")
    Call<Data<InviteCodeData>> getHomePage(@Query("uid") String uid, @Query("fid") String fid);


    /**
     * 推荐内容
     *
     * @param uid     uid
     * @param page    page index
     */
    @GET("api/v1/recommend/home")
    LiveData<ApiResponse<RecommendResponse>> getRecommendHome(@Query("uid") String uid,
                                                              @Query("page") int page,
                                                              @Query("refresh") int refresh,
                                                              @Query("source") String source,
                                                              @Query("timestamp") long timestamp,
                                                              @Query("index") int index,
                                                              @Query("sn") String sn);
    /**
     *  不感兴趣
     * @param uid uid
     * @param id resource id
     */
    @GET("api/v1/recommend/disinterest")
    LiveData<ApiResponse<UninterestResponse>> postDisinterest(@Query("uid")String uid,
                                                              @Query("type") int type,
                                                              @Query("id") String id,
                                                              @Query("sn") String sn);


    /**
     * 不感兴趣
     * @param resourceKey resource
     * @param uid uid
     * @param type type
     */
    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<ApiResponse<Result>> postSubjectDisinterest(@Path("resourceKey") String resourceKey,
                                                         @Query("uid")String uid,
                                                         @Query("type") String type);

}
