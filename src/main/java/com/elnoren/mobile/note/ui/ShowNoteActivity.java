package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.note.NoteConstants;

/**
 * Shows a note or a teaching plan (the ids of the extras) for editing; saving returns RESULT_OK with
 * the note as JSON in the "data" extra.
 */
public class ShowNoteActivity extends AppCompatActivity {
    public String courseId;
    public String classId;
    public String uuid;
    public String teachPlanId;
    public int role;
    public int mode;
    public int[] tools;
    public TextView titleView;
    public EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_note);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        classId = intent.getStringExtra("classId");
        uuid = intent.getStringExtra("uuid");
        teachPlanId = intent.getStringExtra("teachPlanId");
        role = intent.getIntExtra("role", 0);
        mode = intent.getIntExtra(NoteConstants.KEY_MODE, NoteConstants.MODE_NOTE);
        tools = intent.getIntArrayExtra("list_tools");
        titleView = findViewById(R.id.tv_note_title);
        contentEdit = findViewById(R.id.et_note_content);
        titleView.setText(intent.getStringExtra("editorName"));
        findViewById(R.id.btn_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        try {
            JSONObject note = new JSONObject();
            note.put("uuid", uuid);
            note.put("teachPlanId", teachPlanId);
            note.put("courseId", courseId);
            note.put("classId", classId);
            note.put("title", titleView.getText().toString());
            note.put("content", contentEdit.getText().toString());
            setResult(RESULT_OK, new Intent().putExtra("data", note.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }
}
