/*
 * Shows a bare title screen for a new group. It keeps the "folderid" extra of the launching Intent
 * in a public field.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * New group, in the folder of the "folderid" extra.
 */
public class CreateNewGroupActivity extends AppCompatActivity {
    public String folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the Intent has no "folderid" extra; nothing here checks it.
        folderId = getIntent().getStringExtra("folderid");
        TextView title = new TextView(this);
        title.setText(R.string.string_home_toolbar_new_group);
        setContentView(title);
    }
}
