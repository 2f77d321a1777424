package study.contacts.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.note.NoteConstants;

/**
 * The user's contacts, opened from a source (NoteConstants.KEY_SOURCE); "refresh" asks for a reload.
 */
public class ContactsListActivity extends AppCompatActivity {
    public int source;
    public boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getIntExtra(NoteConstants.KEY_SOURCE, 0);
        refresh = getIntent().getBooleanExtra("refresh", false);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.contacts_title);
        setContentView(titleView);
    }
}
