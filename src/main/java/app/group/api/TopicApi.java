/*
 * Declares the Retrofit endpoints for topics and replies, praise, the recycle bin, topic folders,
 * image zoom control, literacy content and group detail. Most methods return a retrofit2 Call,
 * which the caller must execute or enqueue; each Call runs only once and must be cloned to retry.
 * The later methods return LiveData of ApiResponse instead, so the building Retrofit instance must
 * support both styles. Fixed parameters are merged with an extra map through @FieldMap or
 * @QueryMap, and each map value is sent as its string form.
 */
package app.group.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.core.base.net.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TopicApi {
    /**
     * Interface fields are implicitly public static final. These base addresses are not applied
     * automatically: every relative path below resolves against whichever base URL the Retrofit
     * instance was built with.
     */
    String URL_X = "https://x.service.example/";
    String URL_GROUP_YD = "http://group.yd.service.example/";
    String URL_GROUPYD = "https://groupyd.service.example/";
    String URL_GROUPYD2 = "https://groupyd2.service.example/";

    /** 获取评论列表 */
    @FormUrlEncoded
    @POST("apis/invitation/getReplys2")
    Call<TDataList<TopicReply>> getRepliesPage(
            @Field("puid") String puid,
            @Field("uuid") String uuid,
            @Field("maxW") int maxW,
            @FieldMap Map<String, String> params
    );

    /** 获取话题 */
    @FormUrlEncoded
    @POST("apis/topic/getTopic")
    Call<TData<TopicBody>> getTopic(
            @Field("puid") String puid,
            @Field("maxW") int maxW,
            @FieldMap Map<String, Object> params
    );

    /** 添加赞 */
    @GET("apis/praise/addPraise")
    Call<TData<PraiseResult>> addTopicPraise(
            @Query("uuid") String uuid,
            @Query("puid") String puid
    );

    /** 取消赞 */
    @GET("apis/praise/cancelPraise")
    Call<TData<PraiseResult>> cancelTopicPraise(
            @Query("uuid") String uuid,
            @Query("puid") String puid
    );

    /** 删除评论 */
    @GET("apis/invitation/deleteReply")
    Call<TData<String>> deleteReply(
            @Query("topicId") String topicId,
            @Query("replyId") String replyId,
            @Query("uid") String uid
    );

    /** 发布话题*/
    @FormUrlEncoded
    @POST("apis/topic/addTopic")
    Call<TData<TopicEditResult>> addTopic(
            @Field("puid") String puid,
            @FieldMap Map<String, Object> params
    );

    /** 更新话题*/
    @FormUrlEncoded
    @POST("apis/topic/updateTopic")
    Call<TData<TopicEditResult>> updateTopic(
            @Field("uuid") String uuid,
            @Field("puid") String puid,
            @FieldMap Map<String, Object> params
    );

    /** 删除话题 */
    @FormUrlEncoded
    @POST("apis/topic/deleteTopic")
    Call<TData<String>> deleteTopic(
            @Field("circleId") String circleId,
            @Field("topicId") String topicId,
            @Field("puid") String puid
    );

    /** 获取话题评论列表 */
    @GET("apis/invitation/getTopicReplys")
    Call<TDataList<TopicReply>> getTopicReplies(
            @Query("puid") String puid,
            @Query("topicId") Long topicId,
            @Query("uuid") String uuid,
            @Query("maxW") int maxW,
            @QueryMap Map<String, Object> params
    );

    /** 获取话题列表 */
    @FormUrlEncoded
    @POST("apis/topic/getTopicListWithPoff")
    Call<TData<TopicList>> getTopicList(
            @Field("bbsid") String bbsid,
            @Field("puid") String puid,
            @Field("maxW") int maxW,
            @FieldMap Map<String, Object> params
    );

    /** 批量删除话题 **/
    @FormUrlEncoded
    @POST("apis/topic/deleteTopicByBatch")
    Call<TData<String>> deleteTopics(@Field("bbsid") String bbsid, @Field("puid") String puid, @Field("uuids") String uuids);


    /** 移动话题 **/
    @FormUrlEncoded
    @POST("apis/topic_folder/addTopicToFolderByBatch")
    Call<TData<String>> addTopicsToFolder(@Field("bbsid") String bbsid, @Field("puid") String puid,
                                       @Field("uuids") String uuids, @Field("folder_uuid") String folderUuid);




    /** 获取回收站列表**/
    @POST("apis/recycle/getRecycleDataList")
    Call<TData<TopicRecycleList>> getRecycleDataList(@Query("puid") String puid, @Query("bbsid") String bbsid,
                                                        @Query("lastValue") String lastValue);

    /** 清空回收站 **/
    @POST("apis/recycle/clearRecycleBin")
    Call<TData<String>> clearRecycleBin(@Query("puid") String puid, @Query("bbsid") String bbsid);

    /** 删除回收站资源 **/
    @POST("apis/recycle/deleteResource")
    Call<TData<String>> deleteRecycledResources(@Query("puid") String puid, @Query("bbsid") String bbsid,
                                       @Query("resourceIds") String resourceIds);

    /** 恢复文件夹 **/
    @POST("apis/recycle/recoveryTopicFolder")
    Call<TData<String>> recoverTopicFolder(@Query("bbsid") String bbsid, @Query("puid") String puid, @Query("recycleId") String recycleId);

    /** 恢复回收站话题 **/
    @POST("apis/recycle/recoveryTopic")
    Call<TData<String>> recoverTopic(@Query("bbsid") String bbsid, @Query("puid") String puid, @Query("recycleId") String recycleId);

    /** 获取回收站内容资源详情 **/
    @POST("apis/recycle/getResource")
    Call<TData<TopicBody>> getRecycledResource(@Query("puid") String puid, @Query("resourceId") String resourceId);


    /**
     * 图片缩放与移动
     */
    @FormUrlEncoded
    @POST("apis/resControl/imageControlByGes")
    LiveData<ApiResponse<Result>> controlImageZoomAndMove(@Field("imgUrl") String url,
                                                       @Field("zoomTimes")float zoomTimes,
                                                       @Field("Xmove") float xMove,
                                                       @Field("Ymove") float yMove);

    /**
     * 批量移动话题文件夹
     */
    @GET("apis/topic_folder/batchMoveTopicFolder")
    LiveData<ApiResponse<Result>> moveTopicFolders(@Query("puid") String puid,
                                                      @Query("bbsid") String bbsid,
                                                      @Query("folderIds") String folderIds,
                                                      @Query("pid") int pid);

    /**
     * 加入素养
     */
    @POST("apis/literacy/addLiteracyContent")
    LiveData<ApiResponse<Result>> addLiteracyContent(@Query("puid") String puid,
                                                      @Query("content") String content);

    /**
     * 批量删除话题文件夹
     */
    @GET("apis/topic_folder/batchDeleteTopicFolder")
    LiveData<ApiResponse<Result>> deleteTopicFolders(@Query("puid") String puid,
                                                           @Query("bbsid") String bbsid,
                                                           @Query("folderIds") String folderIds,
                                                           @Query("delAll") int delAll);

    /** 获取群详情 */
    @GET("apis/circle/getCircle")
    LiveData<ApiResponse<TData<Group>>> getCircleDetail(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid,
            @Query("maxW") int maxW,
            @QueryMap Map<String, Object> params
    );
}
