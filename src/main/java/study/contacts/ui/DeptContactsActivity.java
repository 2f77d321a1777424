/*
 * Lists the members of the department passed in the "dept" extra, titled with the department's
 * name. The rows have the form "name  phone" and are fetched by the department's id from
 * MEMBERS_URL. The extra has to be present, because onCreate reads its name and id before anything
 * else. Rows appear only when the response succeeds with status 1; otherwise the list stays empty.
 */
package study.contacts.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.core.base.net.ApiResponse;
import app.note.NoteConstants;
import core.client.app.data.repository.ApiRepository;

/**
 * The contacts of the department of the "dept" extra, loaded from the contacts server.
 */
public class DeptContactsActivity extends AppCompatActivity {
    private static final String MEMBERS_URL = "https://contacts.portal.example/apis/contacts/getDeptMembers?deptid=";

    public ContactsDepartmentInfo dept;
    public int newTeamDept;
    public int type;
    public TextView titleView;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Put there by ContactsDeptListActivity when a department row is tapped.
        dept = getIntent().getParcelableExtra("dept");
        newTeamDept = getIntent().getIntExtra("newTeamDept", 0);
        type = getIntent().getIntExtra(NoteConstants.KEY_TYPE, 0);
        setContentView(R.layout.activity_contacts_list);
        titleView = findViewById(R.id.tv_list_title);
        titleView.setText(dept.getName());
        listView = findViewById(R.id.lv_list);
        // The data is requested as a ContactPersonInfo array, which is what the cast in onChanged
        // relies on.
        ApiRepository.getInstance().get(MEMBERS_URL + dept.getId(), ContactPersonInfo[].class).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (response.isSuccess() && response.data.getStatus() == 1) {
                    List<String> rows = new ArrayList<>();
                    for (ContactPersonInfo person : (ContactPersonInfo[]) response.data.getData()) {
                        rows.add(person.getName() + "  " + person.getPhone());
                    }
                    // Each successful delivery sets a new adapter, so a later delivery replaces
                    // the rows instead of adding to them.
                    listView.setAdapter(new ArrayAdapter<>(DeptContactsActivity.this, android.R.layout.simple_list_item_1, rows));
                }
            }
        });
    }
}
