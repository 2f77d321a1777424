/*
 * Opens the contact screen for one department described by the page. The whole param JSON is
 * mapped by JsonParser onto ContactsDepartmentInfo. It is passed as the dept parcelable, together
 * with fixed newTeamDept and type extras, to DeptContactsActivity. Nothing is sent back to the
 * page.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.gartetor.ui.WebClient;

import app.note.NoteConstants;
import app.webapp.ProtocolHandler;
import app.common.json.JsonParser;
import study.contacts.ui.DeptContactsActivity;

/**
 * 打开单位通讯录
 */
@Protocol(name = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenDepartmentHandler extends ProtocolHandler {

    public final int contactsRequestCode = generateRequestCode(SystemContactsActivity.class.getName());

    public OpenDepartmentHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * 打开指定单位通讯录
     */
    private void openDepartment(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // An empty param returns early, and when fromJson yields null no screen opens.
        ContactsDepartmentInfo departmentInfo = JsonParser.getInstance().fromJson(param, ContactsDepartmentInfo.class);
        if (departmentInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("dept", departmentInfo);
            // These two extras are the same on every call; only dept varies with the request.
            bundle.putInt("newTeamDept", 2);
            bundle.putInt(NoteConstants.KEY_TYPE, NoteConstants.TYPE_DEPT);

            Intent intent = new Intent(activity, DeptContactsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void handle(String param) {
        openDepartment(param);
    }
}
