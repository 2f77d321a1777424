package study.contacts.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import app.note.NoteConstants;

/**
 * The contacts of the department of the "dept" extra.
 */
public class DeptContactsActivity extends AppCompatActivity {
    public ContactsDepartmentInfo dept;
    public int newTeamDept;
    public int type;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dept = getIntent().getParcelableExtra("dept");
        newTeamDept = getIntent().getIntExtra("newTeamDept", 0);
        type = getIntent().getIntExtra(NoteConstants.KEY_TYPE, 0);
        titleView = new TextView(this);
        titleView.setText(dept.getName());
        setContentView(titleView);
    }
}
