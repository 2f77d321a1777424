/*
 * Lists the current user's chapters of the course id in the intent. onCreate builds the ListView
 * and takes its rows from chapters(), which subclasses override to pick other rows.
 */
package com.elnoren.mobile.rklive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.download.ChapterDatabaseHelper;

/**
 * The chapters of the course of the "courseId" extra, to choose for download.
 */
public class RkSelectDownloadActivity extends AppCompatActivity {
    public ListView chapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterList = new ListView(this);
        setContentView(chapterList);
        // Each row shows the chapter's toString(), which is its name.
        chapterList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters()));
    }

    protected List<RkChapterEntity> chapters() {
        // Without a courseId extra, the default 0 makes the query ask for course_id "0".
        return ChapterDatabaseHelper.getInstance(this).query("puid=? and course_id=?",
                AccountManager.getInstance().getAccount().getPuid(), String.valueOf(getIntent().getIntExtra("courseId", 0)));
    }
}
