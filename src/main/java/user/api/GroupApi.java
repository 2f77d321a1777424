/*
 * Declares the Retrofit endpoints for following, group membership, permission and shielding
 * changes, alias editing, shared-subscription checks, profile lookup and reporting. Retrofit
 * generates the implementation, and each relative path resolves against the base URL of the
 * Retrofit instance that builds it; the string constants only offer bases to choose from. Every
 * method returns LiveData of ApiResponse, which plain Retrofit does not support, so the building
 * instance must carry a call adapter that produces it. GET parameters travel in the query string,
 * where Retrofit leaves out null values. POST methods send a prebuilt multipart body unchanged.
 */
package user.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.gartetor.to.TMsg;

import app.core.base.net.ApiResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GroupApi {
    /**
     * Interface fields are implicitly public static final. These are base URLs for callers to pick
     * from, and each ends in a slash because Retrofit rejects a base URL whose path does not end
     * in one.
     */
    String groupApiUrl = "https://groupyd.service.example/";

    String userYdApiUrl = "https://useryd.service.example/";

    /**
     * The same host name appears with both http and https among these bases, so the scheme depends
     * on which constant the caller picks.
     */
    String learnApiUrl = "http://learn.service.example/";

    String groupYdApiUrl="http://group.yd.service.example/";

    String groupYd2ApiUrl = "https://groupyd2.service.example/";

    String appsUrl = "http://apps.service.example/";

    String learnHttpsUrl = "https://learn.service.example/";


    /**
     * 是否关注了对方
     *
     * @param followedPuid 对方puid
     */
    @GET("v2apis/friend/isFollower")
    LiveData<ApiResponse<ResponseResult<AttentionState>>>
    isFollower(@Query("followedUid") String followedUid,
               @Query("followedPuid") String followedPuid);

    /**
     * 关注的人
     */
    @GET("apis/friend/getFollowedList")
    LiveData<ApiResponse<ResponseResult<ListData<ContactPersonInfo>>>> getFollowedList(@Query("puid") String puid);


    /**
     * 获取已加入或未加入群组
     */
    @GET("apis/circle/getUserJoinCircles")
    LiveData<ApiResponse<ResponseResult<ListData<Group>>>> getUserJoinCircles(@Query("myPuid") String puid_my,
                                                                              @Query("puid") String puid_which,
                                                                              @Query("type") int type,
                                                                              @Query("page") int page,
                                                                              @Query("pageSize") int pageSize);

    /**
     * 设置或者取消权限
     * @param sign_ban 权限
     */
    @GET("apis/user/updateAuthUser2")
    LiveData<ApiResponse<ResponseResult>> updateAuthUser(@Query("puid") String puid, @Query("fpuid") String fpuid, @Query("sign_ban") String sign_ban);


    /**
     * Uses the same path as updateAuthUser, but the values travel in a multipart POST body instead
     * of the query string, so the caller builds the form parts itself.
     */
    @POST("apis/user/updateAuthUser2")
    LiveData<ApiResponse<ResponseResult>> updateAuthUserForm(@Body MultipartBody multipartBody);


    /**
     * 查询该账号是否有分享订阅
     */
    @GET("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<ApiResponse<ResponseResult<String>>> isSharedSubscribeExists(@Query("uid") String uid,
                                                                          @Query("puid") String puid);

    /**
     * 获取个人/机构信息
     */

    @GET("apis/user/getUser")
    LiveData<ApiResponse<TMsg<UserProfile>>> getUserProfile(@Query("myPuid") String myPuid,
                                                            @Query("puid") String puid,
                                                            @Query("uid") String uid);
    /**
     * 设置通讯录备注信息
     */

    @POST("apis/friend/updateUserFollowAlias")
    LiveData<ApiResponse<ResponseResult<ListData<PersonGroup>>>> updateUserFollowAlias(@Body MultipartBody formMap) ;

    /**
     * The Java parameter suids is sent under the query name psuids, and the reply is wrapped in
     * TMsg rather than ResponseResult.
     */
    @GET("apis/user/updateShieldingUser")
    LiveData<ApiResponse<TMsg<String>>> updateShieldingUser( @Query("puid") String puid,
                                                       @Query("psuids") String suids,
                                                       @Query("status") String status);

    /***
     * 举报
     */

    @POST("apis/report/addReportNew")
    LiveData<ApiResponse<ResponseResult<String>>>addReport(@Body MultipartBody formBody);
}
