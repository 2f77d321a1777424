package study.contacts.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The user's unit contacts: the department list ("showDeptList") under a search header ("showSearchHeader").
 */
public class ContactsDeptListActivity extends AppCompatActivity {
    public boolean showDeptList;
    public boolean showSearchHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDeptList = getIntent().getBooleanExtra("showDeptList", false);
        showSearchHeader = getIntent().getBooleanExtra("showSearchHeader", false);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.contacts_dept_title);
        setContentView(titleView);
    }
}
