/*
 * Wraps four NoteService requests for recycle lists, note state and note info. Each method builds
 * a service client, passes the current account's puid as the first argument, observes the returned
 * response with the given context as lifecycle owner, and hands each response to the optional
 * callback. The context must implement LifecycleOwner, or the cast throws ClassCastException
 * before anything is observed. Results arrive later through onChanged rather than as return
 * values, so callers must react inside their callback. fetchNoteInfo differs from the others by
 * building its client with an explicit converter and base URL.
 */
package app.note.history;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.google.gson.reflect.TypeToken;

import core.network.ApiFactory;
import app.core.base.net.ApiResponse;
import app.core.base.net.converter.ResponseBodyConverter;
import app.mobile.main.note.api.NoteService;
import app.common.json.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class NoteRemoteCalls {

    /**
     * Paging, type and keyword arguments pass unchanged to getRecycleList; nothing here checks
     * their ranges or nullness.
     */
    public static void fetchRecycleList(Context context,
                                        String bookId,
                                        int pageNum,
                                        int pageSize,
                                        int type,
                                        String keywords,
                                        final Observer<ApiResponse<TDataList<RecycleBean>>> callback) {
        ApiFactory.create("https://note-service.example/", true).create(NoteService.class)
                .getRecycleList(
                        AccountManager.getInstance().getAccount().getPuid(),
                        bookId,
                        pageNum,
                        pageSize,
                        type,
                        keywords)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TDataList<RecycleBean>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TDataList<RecycleBean>> response) {
                        // The response is marked nullable and is forwarded as is, so the callback
                        // must handle null itself; a null callback simply drops the result.
                        if (callback != null) {
                            callback.onChanged(response);
                        }
                    }
                });
    }

    /**
     * The boolean is sent as an int flag: isDelete true becomes 1 and false becomes 0.
     */
    public static void updateNoteState(Context context, String taskBookRid, boolean isDelete, final Observer<ApiResponse<TData<String>>> callback) {
        ApiFactory.create("https://note-service.example/", true).create(NoteService.class)
                .updateNoteState(
                        AccountManager.getInstance().getAccount().getPuid(),
                        taskBookRid,
                        isDelete ? 1 : 0
                )
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                        if (callback != null) {
                            callback.onChanged(response);
                        }
                    }
                });
    }

    /**
     * Takes only the book id besides the puid, and the status comes back as a string wrapped in
     * TData.
     */
    public static void queryNoteStatus(Context context, String bookId, final Observer<ApiResponse<TData<String>>> callback) {
        ApiFactory.create("https://note-service.example/", true).create(NoteService.class)
                .queryNoteStatus(
                        AccountManager.getInstance().getAccount().getPuid(),
                        bookId
                )
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                        if (callback != null) {
                            callback.onChanged(response);
                        }
                    }
                });
    }

    public static void fetchNoteInfo(Context context, int type, String cid, final Observer<ApiResponse<TData<NoteInfo>>> callback) {
        // Uses a custom converter so the body is parsed into the generic TData<NoteInfo> type
        ApiFactory.builder().converter(new ResponseBodyConverter<TData<NoteInfo>>() {
            @Override
            public TData<NoteInfo> convert(ResponseBody value) throws IOException {
                // The anonymous TypeToken subclass keeps the full TData<NoteInfo> type at runtime,
                // which TData.class would lose to erasure. value.string() reads the whole body,
                // and an IOException from reading propagates out of convert.
                return JsonParser.getInstance().fromJson(value.string(), new TypeToken<TData<NoteInfo>>(){}.getType());
            }
        }).baseUrl("https://note-service.example/").create(NoteService.class)
                .getNoteInfo(AccountManager.getInstance().getAccount().getPuid(),
                        type,
                        cid).observe((LifecycleOwner) context, new Observer<ApiResponse<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<NoteInfo>> response) {
                        if (callback != null) {
                            callback.onChanged(response);
                        }
                    }
                });
    }
}
