/*
 * Shows, in a plain list, the departments fetched for the signed-in account's wfwfid; each row
 * shows the item's toString(). Tapping a row opens DeptContactsActivity with that department. The
 * search field is visible only when the "showSearchHeader" extra is true. Its text watcher is
 * attached only after a successful load has built the adapter, so text typed before then filters
 * nothing. A failed response, or a status other than 1, leaves the list empty.
 */
package study.contacts.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Result;

import app.core.base.net.ApiResponse;
import core.client.app.data.repository.ApiRepository;

/**
 * The user's unit contacts: the departments of the user's unit, loaded from the contacts server,
 * under a search header that filters them ("showSearchHeader"); a department opens its contacts.
 */
public class ContactsDeptListActivity extends AppCompatActivity {
    private static final String DEPTS_URL = "https://contacts.portal.example/apis/contacts/getDepts?fid=";

    public boolean showDeptList;
    public boolean showSearchHeader;
    public ListView listView;
    public EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDeptList = getIntent().getBooleanExtra("showDeptList", false);
        showSearchHeader = getIntent().getBooleanExtra("showSearchHeader", false);
        setContentView(R.layout.activity_contacts_list);
        ((TextView) findViewById(R.id.tv_list_title)).setText(R.string.contacts_dept_title);
        listView = findViewById(R.id.lv_list);
        searchEdit = findViewById(R.id.et_list_search);
        // GONE rather than INVISIBLE, so the hidden field takes up no space in the layout.
        searchEdit.setVisibility(showSearchHeader ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactsDeptListActivity.this, DeptContactsActivity.class);
                // The department travels as an extra. DeptContactsActivity reads it back with
                // getParcelableExtra under the same "dept" key and reads its name and id straight
                // away.
                intent.putExtra("dept", (ContactsDepartmentInfo) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        // The wfwfid is appended to DEPTS_URL, and ApiRepository is asked to read the data as a
        // ContactsDepartmentInfo array; the cast in onChanged depends on this. Observing with the
        // activity as lifecycle owner stops deliveries once the activity is destroyed.
        ApiRepository.getInstance().get(DEPTS_URL + AccountManager.getInstance().getAccount().getWfwfid(),
                ContactsDepartmentInfo[].class).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (response.isSuccess() && response.data.getStatus() == 1) {
                    final ArrayAdapter<ContactsDepartmentInfo> adapter = new ArrayAdapter<>(ContactsDeptListActivity.this,
                            android.R.layout.simple_list_item_1, (ContactsDepartmentInfo[]) response.data.getData());
                    listView.setAdapter(adapter);
                    searchEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // ArrayAdapter's filter works on a worker thread and then publishes
                            // the matching items. It compares the typed text with each
                            // department's toString().
                            adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
        });
    }
}
