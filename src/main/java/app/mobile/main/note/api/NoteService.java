/*
 * A Retrofit interface for the note service. Each method sends a GET to the relative path in its
 * annotation, with its parameters as query fields. Each returns LiveData that later delivers an
 * ApiResponse wrapping the server's TData or TDataList.
 */
package app.mobile.main.note.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.core.base.net.ApiResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The note service: recycle bin, note state and status, note info.
 */
public interface NoteService {

    /**
     * Pages through the recycle bin, filtered by type and keywords.
     */
    @GET("apis/recycle/list")
    LiveData<ApiResponse<TDataList<RecycleBean>>> getRecycleList(@Query("puid") String puid, @Query("bookId") String bookId,
                                                                 @Query("pageNum") int pageNum, @Query("pageSize") int pageSize,
                                                                 @Query("type") int type, @Query("keywords") String keywords);

    /**
     * isDelete is sent as an int, not as a boolean.
     */
    @GET("apis/note/updateState")
    LiveData<ApiResponse<TData<String>>> updateNoteState(@Query("puid") String puid, @Query("taskBookRid") String taskBookRid,
                                                         @Query("isDelete") int isDelete);

    @GET("apis/note/status")
    LiveData<ApiResponse<TData<String>>> queryNoteStatus(@Query("puid") String puid, @Query("bookId") String bookId);

    /**
     * Fetches a single note's info by cid and type.
     */
    @GET("apis/note/info")
    LiveData<ApiResponse<TData<NoteInfo>>> getNoteInfo(@Query("puid") String puid, @Query("type") int type, @Query("cid") String cid);
}
