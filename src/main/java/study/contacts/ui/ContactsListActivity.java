/*
 * Shows the signed-in user's contacts as rows of the form "name  phone", looked up by the
 * account's puid. If ContactLocalCache holds a list and the "refresh" extra is false, that list is
 * shown at once and no request is made. Otherwise the list is fetched from the contacts server,
 * stored in the cache under the same puid, and then shown.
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.contacts.data.cache.ContactLocalCache;
import app.core.base.net.ApiResponse;
import app.note.NoteConstants;
import core.client.app.data.repository.ApiRepository;

/**
 * The user's contacts, opened from a source (NoteConstants.KEY_SOURCE): those ContactLocalCache
 * keeps, or, when none are kept or "refresh" is set, those loaded again from the contacts server.
 */
public class ContactsListActivity extends AppCompatActivity {
    private static final String CONTACTS_URL = "https://contacts.portal.example/apis/contacts/getContacts?puid=";

    public int source;
    public boolean refresh;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getIntExtra(NoteConstants.KEY_SOURCE, 0);
        refresh = getIntent().getBooleanExtra("refresh", false);
        setContentView(R.layout.activity_contacts_list);
        ((TextView) findViewById(R.id.tv_list_title)).setText(R.string.contacts_title);
        listView = findViewById(R.id.lv_list);
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        List<ContactPersonInfo> kept = ContactLocalCache.getInstance(this).getContactList(puid);
        // A kept list that is empty still counts as kept and skips the request. Only a null from
        // the cache, or refresh, leads to the network.
        if (!refresh && kept != null) {
            show(kept);
            return;
        }
        ApiRepository.getInstance().get(CONTACTS_URL + puid, ContactPersonInfo[].class).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (response.isSuccess() && response.data.getStatus() == 1) {
                    // Arrays.asList gives a fixed-size list view over the response array. Both the
                    // cache and show() receive this same list.
                    List<ContactPersonInfo> contacts = Arrays.asList((ContactPersonInfo[]) response.data.getData());
                    ContactLocalCache.getInstance(ContactsListActivity.this).putContactList(puid, contacts);
                    show(contacts);
                }
            }
        });
    }

    /**
     * Sets a new adapter on each call, with one row per person: name and phone joined by two
     * spaces. The rows are plain strings and keep no link to the ContactPersonInfo objects.
     */
    private void show(List<ContactPersonInfo> contacts) {
        List<String> rows = new ArrayList<>();
        for (ContactPersonInfo person : contacts) {
            rows.add(person.getName() + "  " + person.getPhone());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
