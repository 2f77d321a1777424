/*
 * Opens a screen for one record type that shows only a fixed title. start() puts the type in the
 * intent, and onCreate reads it back into the public type field.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The records the user used lately, of the "type" extra.
 */
public class RecentRecordActivity extends AppCompatActivity {
    public int type;

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that skips start() or lacks the extra leaves type at 0.
        type = getIntent().getIntExtra("type", 0);
        TextView title = new TextView(this);
        title.setText(R.string.recent_record_title);
        setContentView(title);
    }
}
