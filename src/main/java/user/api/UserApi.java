/*
 * Declares the Retrofit endpoints that UserRepository drives for account data, points, wallet,
 * phone rebinding, profile and avatar updates, login-info recovery, and requests sent to
 * caller-supplied URLs. The string constants are candidate base URLs, but the interface does not
 * bind them. UserRepository builds a fresh instance against one base for each call. It runs the
 * Call methods with enqueue, while the LiveData methods depend on a call adapter on the building
 * Retrofit instance.
 */
package user.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.to.TMsg;

import app.core.base.net.ApiResponse;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UserApi {

    /**
     * 获取积分信息
     */
    String recUrl = "https://rec.service.example/";

    @GET("api/points/info")
    Call<ResponseResult<Integral>> getPointsInfo();

    String userYdUrl = "https://useryd.service.example/";

    /**
     * 获取用户信息
     */
    String passportApiUrl = "https://passport2-api.service.example/";

    /**
     * enc carries the hash of the puid and signSalt built in UserRepository, which always sends 1
     * for both last and original.
     */
    @GET("api/extenduserinfo")
    Call<ResponseResult<UnitAccountData>> getExtendUserInfo(@Query("uid") String uid, @Query("enc") String enc,
                                                            @Query("last") int last, @Query("original") int original);

    /**
     * 修改绑定手机号码
     */
    @GET("api/xxtchangephone")
    Call<PhoneEditResult> changePhone(@Query("countrycode") String countrycode,
                                      @Query("phone") String phone,
                                      @Query("rcode") String rcode);

    String moneyUrl = "https://money.service.example/";

    /**
     * 获取用户钱包余额
     *
     * @param puid 需要查看人的puid
     */
    @GET("apis/money/getWalletBalance")
    Call<ResponseResult<String>> getWalletBalance(@Query("puid") String puid);

    String moocApiUrl = "https://mooc1-api.service.example/";

    /**
     * Declared as a raw ResponseResult because UserRepository calls it through a converter that
     * stores the unparsed body in rawData.
     */
    @GET("visit/phone/isOpenFace")
    Call<ResponseResult> isOpenFace();


    /**
     * 更新用户信息
     */
    String learnUrl = "http://learn.service.example/";

    @FormUrlEncoded
    @POST("apis/user/updateUser")
    Call<ResponseResult> updateUser(@FieldMap Map<String, String> map);

    String passportApiHttpUrl = "http://passport2-api.service.example/";

    @GET
    Call<ReponseResult> queryResponse(@Url String url);

    String passportUrl = "https://passport2.service.example/";

    @FormUrlEncoded
    @POST
    Call<String> postUrl(@Url String url, @FieldMap Map<String, String> map);


    /**
     * 上传头像
     */
    @POST("apis/user/uploadhead")
    Call<TMsg<String>> uploadHead(@Body MultipartBody multipartBody);


    /**
     * 删除登录者信息
     */
    @GET("api/removeLoginInfo")
    LiveData<ApiResponse<ResponseResult>> removeLoginInfo(@Query("fid") String fid,
                                                          @Query("loginName") String loginName,
                                                          @Query("enc") String enc);


    /**
     * enc is the hash of the puid and signSalt, so the puid itself is never a parameter.
     */
    @GET("api/getRecoverLoginInfo")
    LiveData<ApiResponse<String>> getRecoverLoginInfo(@Query("enc") String enc);

    @GET("api/recoverLoginInfo")
    LiveData<ApiResponse<ResponseResult>> recoverLoginInfo(@Query("recoverId") String recoverId, @Query("enc") String enc);

    /**
     * 获取个人/机构信息
     */
    @GET("apis/user/getUser")
    Call<TMsg<UserProfile>> getUser(@Query("myPuid") String myPuid,
                                    @Query("puid") String puid,
                                    @Query("uid") String uid);



}
