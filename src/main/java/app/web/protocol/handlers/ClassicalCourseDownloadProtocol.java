/*
 * Handles a web page message asking to open a course download screen. It first requests both
 * external storage permissions through RxPermissions. Only when both are granted does it parse the
 * JSON message and start one of two download activities. The permission results arrive one per
 * emission and are gathered in a local list until two have come in. If either permission is
 * denied, a toast is shown and the message is dropped.
 */
package app.web.protocol.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.webapp.ProtocolHandler;
import core.log.DebugLogger;
import core.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class ClassicalCourseDownloadProtocol extends ProtocolHandler {
    public Activity ownerActivity;
    public RxPermissions permissions;


    public ClassicalCourseDownloadProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.ownerActivity = activity;
        // The cast requires the owner activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        permissions = new RxPermissions((FragmentActivity) this.ownerActivity);
    }

    @Override
    public void handle(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // requestEach emits one result per permission, so this list collects them and the decision
        // waits until both have arrived. For example, granted then denied gives [true, false], and
        // the toast is shown.
        List<Boolean> permissionsList = new ArrayList<>(2);

        permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    permissionsList.add(permission.granted);
                    if (permissionsList.size() == 2) {
                        if (permissionsList.get(0) && permissionsList.get(1)) {
                            openDownloadScreen(message);
                        } else {
                            ToastUtil.show(ownerActivity, R.string.public_permission_external_storage_failed);
                        }

                        // Clearing resets the count, so any later emissions into this list start a
                        // fresh pair.
                        permissionsList.clear();
                    }
                });
    }

    private void openDownloadScreen(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optInt returns 0 when courseId is missing, and type also defaults to 0, so a message
            // without type opens the select screen.
            int courseId = jsonObject.optInt("courseId");
            int type = jsonObject.optInt("type");//0：选择下载；1：离线下载

            // share stays an empty string when the key is absent, so the extra passed below is
            // never null.
            String share = "";
            if (jsonObject.has("share")) {
                share = jsonObject.getString("share");
            }
            //跳转选择下载列表
            if (type == 0) {
                Intent intent = new Intent(ownerActivity, RkSelectDownloadActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("share", share);
                ownerActivity.startActivity(intent);
            } else if (type == 1) {
                Intent intent = new Intent(ownerActivity, RkOffLineDownloadActivity.class);
                // Offline mode passes no extras, so the course id and share value are ignored. A
                // type other than 0 or 1 starts nothing.
                ownerActivity.startActivity(intent);
            }

        } catch (JSONException e) {
            DebugLogger.error("", Log.getStackTraceString(e));
        }
    }
}
