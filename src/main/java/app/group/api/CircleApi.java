/*
 * Declares the Retrofit HTTP endpoints for groups (circles): joining and leaving, pinning, praise,
 * folder creation, rename and delete, ordering, attention flags, file upload, department binding
 * and list queries. Every method returns LiveData wrapping ApiResponse, so the Retrofit instance
 * that builds this interface needs a LiveData-aware call adapter. Relative paths resolve against
 * that instance's base URL. Several paths are declared more than once with different parameter
 * names (puid or uid, bbsid or circleId). Callers pick the variant whose identifiers they hold,
 * because the server receives only the names given here.
 */
package app.group.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.ObjectData;
import com.gartetor.loader.ArrayData;
import com.gartetor.loader.SimpleData;

import app.core.base.net.ApiResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CircleApi {
    @FormUrlEncoded
    @POST("apis/circle_folder/addToFolder")
    LiveData<ApiResponse<SimpleData>> addCirclesToFolder(@Field("puid") String puid,
                                                         @Field("circleIds") String circleIds,
                                                         @Field("folderIds") String folderIds,
                                                         @Field("folderId") String folderId);

    // 加入群
    @GET("apis/cmem/joinCircle")
    LiveData<ApiResponse<SimpleData>> joinCircle(@Query("puid") String puid,
                                                 @Query("bbsid") String circleId,
                                                 @Query("type") String source);

    // 退出群
    @GET("apis/cmem/quitCircle2Creater")
    LiveData<ApiResponse<SimpleData>> transferAndQuitCircle(@Query("puid") String puid,
                                                    @Query("circleId") String circleId);

    // 添加赞
    @GET("apis/praise/addPraise")
    LiveData<ApiResponse<SimpleData>> addPraise(@Query("uuid") String sourceId,
                                                @Query("puid") String puid);

    // 取消赞
    @GET("apis/praise/cancelPraise")
    LiveData<ApiResponse<SimpleData>> cancelPraise(@Query("uuid") String sourceId,
                                                   @Query("puid") String puid);

    // 搜索更多
    @GET("apis/circle/getCircleList")
    LiveData<ApiResponse<ArrayData<Group>>> searchCircles(@Query("uid") String userId,
                                       @Query("fid") String gfId,
                                       @Query("kw") String kw,
                                       @Query("order") int orderBy,
                                       @Query("page") int page,
                                       @Query("pageSize") int pageSize);

    // 置顶
    @GET("apis/circle/topSet")
    LiveData<ApiResponse<SimpleData>> setCircleTop(@Query("puid") String puid,
                                                   @Query("bbsid") String circleId);

    // 文件夹置顶
    @GET("apis/circle_folder/topCircleFolder")
    LiveData<ApiResponse<SimpleData>> setFolderTop(@Query("uid") String uid,
                                                   @Query("folderId") String fid,
                                                   @Query("isTop") int isTop);

    // 退出群聊
    @GET("apis/cmem/quitCircle")
    LiveData<ApiResponse<SimpleData>> quitCircle (@Query("puid") String puid,
                                                  @Query("bbsid") String bbsid);


    // 设置群活动是否可见
    @GET("apis/cmem/showCircleActivity")
    LiveData<ApiResponse<SimpleData>> setCircleActivityVisible (
            @Query("circleId") String circleId,
            @Query("uid") String uid,
            @Query("showActivity") int showActivity);

    // 新建文件夹
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<ApiResponse<ObjectData<CreatedGroupFolder>>> createCircleFolder(@Query("uid") String uid,
                                                                       @Query("name") String name,
                                                                       @Query("pid") String pid);


    // 更新群顺序
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<ApiResponse<SimpleData>> updateCircleSort(@Field("puid") String puid,
                                                       @Field("circle_sort") String sort);

    // 关注群
    @GET("apis/cmem/attentionCircle")
    LiveData<ApiResponse<SimpleData>> setCircleAttention(@Query("circleId") String circleId,
                                                         @Query("uid") String uid,
                                                         @Query("attention") int attention);

    // 上传文件
    @POST
    LiveData<ApiResponse<String>> uploadFile(@Url String url, @Body MultipartBody body);

    // 绑定部门
    @GET("apis/dept/bindDeptCircleid")
    LiveData<ApiResponse<ObjectData<ContactsDepartmentInfo>>> bindDeptCircle(@Query("deptid") String deptId,
                                                                        @Query("circleid") String circleId);

    /**
     * Shares its path with searchCircles but sends puid and categoryId instead of uid, fid, kw and
     * order. The two methods therefore build different query strings against the same endpoint.
     */
    @GET("apis/circle/getCircleList")
    LiveData<ApiResponse<ArrayData<Group>>> getCircleList(@Query("puid") String puid,
                                                                @Query("categoryId") String categoryId,
                                                                @Query("page") int page,
                                                                @Query("pageSize") int pageSize);
    // 新建文件夹
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<ApiResponse<ObjectData<CreatedGroupFolder>>> createCircleFolderForPuid(@Query("puid") String puid,
                                                                       @Query("name") String name,
                                                                       @Query("pid") String pid);
    /**
     * Same topSet endpoint as setCircleTop, but the circle is sent under the name circleId instead
     * of bbsid.
     */
    @GET("apis/circle/topSet")
    LiveData<ApiResponse<SimpleData>> setCircleTopByCircleId(@Query("puid") String puid,
                                                   @Query("circleId") String circleId);
    /**
     * The rename is sent as a GET with the new name in the query string. Retrofit URL-encodes it,
     * so spaces and non-ASCII characters are escaped before sending.
     */
    @GET("apis/circle_folder/updateCircleFolder")
    LiveData<ApiResponse<SimpleData>> renameCircleFolder(@Query("puid") String puid,
                                                                       @Query("id") String id,
                                                                       @Query("name") String name);
    /**
     * Deletes the folder whose id is given, sent as a GET.
     */
    @GET("apis/circle_folder/deleteCircleFolder")
    LiveData<ApiResponse<SimpleData>> deleteCircleFolder(@Query("puid") String puid,
                                                         @Query("id") String id);
    /**
     * Unlike createCircleFolderForPuid, this variant sends no pid parameter at all, only puid and
     * name.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<ApiResponse<ObjectData<CreatedGroupFolder>>> createRootCircleFolder(@Query("puid") String puid,
                                                                           @Query("name") String name);

    /**
     * Same request as createRootCircleFolder, but the user is identified by uid instead of puid.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<ApiResponse<ObjectData<CreatedGroupFolder>>> createRootCircleFolderByUid(@Query("uid") String uid,
                                                                                @Query("name") String name);

    /**
     * Counterpart of setCircleTopByCircleId. cancelTopCircleWithPuid hits the same topCancel path
     * but names the circle bbsid.
     */
    @GET("apis/circle/topCancel")
    LiveData<ApiResponse<SimpleData>> cancelTopCircleByCircleId(@Query("puid") String puid,
                                                                @Query("circleId") String circleId);

    // 加入群
    @GET("apis/cmem/joinCircle")
    LiveData<ApiResponse<SimpleData>> joinCircleWithType(@Query("puid") String puid,
                                                 @Query("circleId") String circleId,
                                                 @Query("type") String source);
    // 退出群聊
    @GET("apis/cmem/quitCircle")
    LiveData<ApiResponse<SimpleData>> quitCircleByUid (@Query("uid") String uid,
                                                  @Query("circleId") String bbsid);
    // 退出群聊
    @GET("apis/cmem/quitCircle")
    LiveData<ApiResponse<SimpleData>> quitCircleByPuid (@Query("puid") String puid,
                                                       @Query("circleId") String bbsid);

    // 取消置顶
    @GET("apis/circle/topCancel")
    LiveData<ApiResponse<SimpleData>> cancelTopCircleWithPuid(@Query("puid") String puid,
                                                       @Query("bbsid") String circleId);

    // 退出群聊
    @GET("apis/cmem/quitCircle")
    LiveData<ApiResponse<SimpleData>> quitCircleByBbsid (@Query("uid") String uid,
                                                   @Query("bbsid") String bbsid);

    @GET
    LiveData<ApiResponse<ArrayData<DynamicDataInfo>>> getDynamicDataByUrl(@Url String url);


    // 更新群顺序
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<ApiResponse<SimpleData>> updateCircleSortByUid(@Field("uid") String uid,
                                                       @Field("circle_sort") String sort);

}
