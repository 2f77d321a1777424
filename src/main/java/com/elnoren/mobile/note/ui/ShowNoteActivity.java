package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.core.mobile.note.store.NoteStore;
import app.note.NoteConstants;
import app.note.sync.StoredNoteUploadTask;

/**
 * Shows a note or a teaching plan (the ids of the extras) for editing; saving stores the note,
 * uploads it and returns RESULT_OK with the note as JSON in the "data" extra.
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
    /** The stored note's cid: the uuid, or a new one when the uuid is no note cid. */
    private String noteCid;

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
        noteCid = TextUtils.isEmpty(uuid) || uuid.length() != 36 ? UUID.randomUUID().toString() : uuid;
        Note stored = NoteStore.getInstance(this).getNote(noteCid);
        if (stored != null) {
            contentEdit.setText(stored.getContent());
        }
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
            store(note.optString("title"), note.optString("content"));
            setResult(RESULT_OK, new Intent().putExtra("data", note.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /** Keeps the note as a local change, onto the stored note with its version, and uploads it. */
    private void store(String title, String content) {
        Note note = NoteStore.getInstance(this).getNote(noteCid);
        if (note == null) {
            note = new Note();
            note.setCid(noteCid);
        }
        note.setTitle(title);
        note.setContent(content);
        note.setEditStatus(1);
        note.setAction(1);
        NoteStore.getInstance(this).insertNote(note);
        new StoredNoteUploadTask(this).execute(note.getCid());
    }
}
