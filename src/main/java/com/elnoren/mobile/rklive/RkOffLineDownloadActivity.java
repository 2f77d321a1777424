/*
 * Reuses the parent's chapter list screen, but fills it with the current user's chapters from any
 * course whose download_status is 2.
 */
package com.elnoren.mobile.rklive;

import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.download.ChapterDatabaseHelper;

/**
 * The user's downloaded chapters, to read offline.
 */
public class RkOffLineDownloadActivity extends RkSelectDownloadActivity {

    @Override
    protected List<RkChapterEntity> chapters() {
        return ChapterDatabaseHelper.getInstance(this).query("puid=? and download_status=2",
                AccountManager.getInstance().getAccount().getPuid());
    }
}
