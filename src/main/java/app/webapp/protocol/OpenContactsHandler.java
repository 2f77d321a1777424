/*
 * Opens one of three contact screens, chosen by the page's showType. handle parses showType and
 * refresh, then either starts the list screen or the department screen with no reply, or launches
 * the picker with startActivityForResult. The host later calls onActivityResult, which matches the
 * result on contactsRequestCode. The returned ContactPersonInfo list is converted into a contacts
 * JSON array and sent through sendResult.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.gartetor.ui.WebClient;

import app.note.NoteConstants;
import app.webapp.ProtocolHandler;
import study.contacts.ui.ContactsDeptListActivity;
import study.contacts.ui.ContactsListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开通讯录
 */
@Protocol(name = "CLIENT_OPEN_CONTACTS")
public class OpenContactsHandler extends ProtocolHandler {

    /**
     * Derived by the inherited generateRequestCode from the picker class name. The same value must
     * be used when launching the picker and when matching its result, or selections never reach
     * the page.
     */
    public final int contactsRequestCode = generateRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * 打开通讯录
     */
    private void openContacts(String param) {
        // These defaults apply when param is not valid JSON: showType 0 and refresh false, which
        // sends the call to the picker branch.
        int showType = 0;
        boolean refresh = false;
        try {
            JSONObject jsonObject = new JSONObject(param);
            showType = jsonObject.optInt("showType", 0);
            refresh = jsonObject.optBoolean("refresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: showType 1 or 2 opens the list screen with refresh passed along, and 3 opens
        // the department list with a search header. Any other value, such as 0 or 5, opens the
        // picker.
        if (showType == 1 || showType == 2) {
            Intent intent = new Intent(activity, ContactsListActivity.class);
            intent.putExtra(NoteConstants.KEY_SOURCE, NoteConstants.SOURCE_CONTACTS);
            intent.putExtra("refresh", refresh);
            startActivity(intent);
        } else if (showType == 3) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            Intent intent = new Intent(activity, ContactsDeptListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), SystemContactsActivity.class);
            getActivity().startActivityForResult(intent, contactsRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a null data intent are ignored, so the page
        // gets no reply in those cases.
        if (requestCode == contactsRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            sendSelectedContacts(selectedPersons);
        }
    }

    @Override
    public void handle(String param) {
        openContacts(param);
    }

    private void sendSelectedContacts(ArrayList<ContactPersonInfo> selectedPersons) {
        // An empty or absent selection sends nothing, rather than an empty contacts array.
        if (selectedPersons == null || selectedPersons.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ContactPersonInfo personInfo : selectedPersons) {
                JSONObject personJson = new JSONObject();
                personJson.put("name", personInfo.getName());
                personJson.put("phone", personInfo.getPhone());
                personJson.put("email", personInfo.getEmail());
                personJson.put("photo", personInfo.getPic());
                jsonArray.put(personJson);
            }
            jsonObject.put("contacts", jsonArray);

            sendResult(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
