/*
 * Lets the user name a new course and creates it on the server: the button trims the typed name,
 * create checks it and posts name, folder, mode and the account puid off the main thread, and the
 * reply is parsed into a Resource. On success the Resource goes on the LiveDataBus key
 * create_course_success and the screen closes with RESULT_OK; any failure leaves the screen open
 * with a toast.
 */
package com.elnoren.mobile.resource.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import core.bus.LiveDataBus;
import core.common.util.ToastUtil;

/**
 * Creates a course on the server from the name typed, in the folder of the "folderId" extra, and
 * posts the created Resource under "create_course_success".
 */
public class CreateCourseActivity extends AppCompatActivity {
    private static final String CREATE_URL = "https://mooc.portal.example/apis/course/create";

    public EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        nameEdit = findViewById(R.id.et_course_name);
        findViewById(R.id.btn_create_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create(nameEdit.getText().toString().trim());
            }
        });
    }

    private void create(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, R.string.create_course_name_empty);
            return;
        }
        final Bundle params = new Bundle();
        params.putString("name", name);
        // A missing folderId extra is sent as the text -1, and a missing mode as 0.
        params.putString("folderId", String.valueOf(getIntent().getIntExtra("folderId", -1)));
        params.putString("mode", String.valueOf(getIntent().getIntExtra("mode", 0)));
        params.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        new AsyncTask<Void, Void, TData<Resource>>() {
            @Override
            protected TData<Resource> doInBackground(Void... voids) {
                try {
                    // A RuntimeException from the request or the parsing becomes null, which
                    // onPostExecute reports as a failure.
                    return JsonParser.getInstance().fromJson(HttpUtils.httpPost(CREATE_URL, params), new TypeToken<TData<Resource>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(TData<Resource> result) {
                // Three failure cases share one toast: no reply, a result other than 1, or success
                // without data.
                if (result == null || result.getResult() != 1 || result.getData() == null) {
                    ToastUtil.show(CreateCourseActivity.this, R.string.create_course_failed);
                    return;
                }
                // Observers of this key receive the created Resource before the screen returns
                // RESULT_OK and closes.
                LiveDataBus.get("create_course_success", Resource.class).setValue(result.getData());
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
