package common.mobile.ui.resource;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import core.network.ApiFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's collection on the server: whether a resource is already in it, its folders, and
 * adding a resource to a folder.
 */
public class ResourceCollectionHelper {
    public static final String BASE_URL = "https://resource.portal.example/";

    public interface CollectionCheckCallback {
        /** success is true when the collection holds the resource, under collectionId. */
        void onChecked(String requestId, String collectionId, boolean success);
    }

    interface Api {
        @GET("apis/collection/check")
        Call<TData<String>> check(@Query("puid") String puid, @Query("cataid") String cataid, @Query("key") String key);

        @GET("apis/collection/folders")
        Call<TDataList<Resource>> folders(@Query("puid") String puid);

        @FormUrlEncoded
        @POST("apis/collection/add")
        Call<TData<String>> add(@Field("puid") String puid, @Field("folderId") String folderId, @Field("cataid") String cataid,
                                @Field("key") String key, @Field("cataName") String cataName, @Field("content") String content);
    }

    static Api api() {
        return ApiFactory.create(BASE_URL, true).create(Api.class);
    }

    static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /** The request id given back is the resource's key. */
    public static void check(final Resource resource, final CollectionCheckCallback callback) {
        api().check(puid(), resource.getCataid(), resource.getKey()).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                TData<String> body = response.body();
                boolean collected = body != null && body.getResult() == 1 && body.getData() != null;
                callback.onChecked(resource.getKey(), collected ? body.getData() : null, collected);
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                callback.onChecked(resource.getKey(), null, false);
            }
        });
    }

    /** Adds the resource to the folder; the callback gets the server's answer. */
    public static void add(Resource resource, Resource folder, Callback<TData<String>> callback) {
        api().add(puid(), folder.getKey(), resource.getCataid(), resource.getKey(), resource.getCataName(), resource.getContent())
                .enqueue(callback);
    }
}
