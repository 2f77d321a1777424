/*
 * Lists the device's phone contacts with multiple choice and returns the chosen ones to the
 * caller. onCreate builds the list and either loads at once, when READ_CONTACTS is already
 * granted, or asks for it and loads from the permission result. load reads e-mails first, then
 * phone rows, and keeps contacts and the adapter rows in the same order. done maps the checked
 * positions back through that order and finishes with RESULT_OK.
 */
package com.elnoren.study.contacts.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts (name, phone, picture and e-mail) to choose from; "done" returns the chosen
 * ones in "selectedItems".
 */
public class SystemContactsActivity extends AppCompatActivity {
    public final List<ContactPersonInfo> contacts = new ArrayList<>();
    public ListView contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_contacts);
        contactList = findViewById(R.id.lv_system_contacts);
        contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_contacts_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // Request code 1; the answer arrives in onRequestPermissionsResult. If the user
            // refuses, nothing loads and done returns an empty list.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults comes from a cancelled request, so the length is checked before
        // index 0 is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    private void load() {
        // Maps contact id to one address; for a contact with several e-mails, the last row the
        // cursor returns wins.
        Map<String, String> emails = new HashMap<>();
        Cursor emailCursor = getContentResolver().query(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.ADDRESS}, null, null, null);
        if (emailCursor != null) {
            while (emailCursor.moveToNext()) {
                emails.put(emailCursor.getString(0), emailCursor.getString(1));
            }
            emailCursor.close();
        }
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI, Phone.CONTACT_ID}, null, null, Phone.DISPLAY_NAME);
        if (cursor == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(cursor.getString(0));
            person.setPhone(cursor.getString(1));
            person.setPic(cursor.getString(2));
            person.setEmail(emails.get(cursor.getString(3)));
            // contacts and rows grow together, so list position i is contacts.get(i), which done
            // relies on.
            contacts.add(person);
            rows.add(person.getName() + "  " + person.getPhone());
        }
        cursor.close();
        contactList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    private void done() {
        ArrayList<ContactPersonInfo> selected = new ArrayList<>();
        SparseBooleanArray checked = contactList.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            // Positions that were never checked read as false from the SparseBooleanArray.
            if (checked.get(i)) {
                selected.add(contacts.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", selected));
        finish();
    }
}
