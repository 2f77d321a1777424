/*
 * Opens the note screen from a web page message and returns the screen's result to the page. It
 * uses teach plan mode when a teachPlanId is given and plain note mode otherwise. handle copies
 * the message fields into public fields, builds the optional tool list, and calls
 * startNoteActivity, which reads those fields. onActivityResult forwards the returned data string
 * to the page under CLIENT_WEB_EXTRAINFO.
 */
package app.web.protocol.handlers;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.note.NoteConstants;
import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_TEACH_PLAN")
public class TeachPlanNoteProtocol extends ProtocolHandler {
    /**
     * onActivityResult matches this request code to recognise the note screen's result.
     */
    public static final int NOTE_REQUEST_CODE = 0xff08;
    public String courseId;
    public String classId;
    public String editorName;
    public String uuid;
    public String teachPlanId;
    public int role;

    public TeachPlanNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }
        try {
            JSONObject messageJson = new JSONObject(message);
            courseId = messageJson.optString("courseId");
            teachPlanId = messageJson.optString("teachPlanId");
            classId = messageJson.optString("classId");
            // role defaults to 0 and is passed on only in teach plan mode.
            role = messageJson.optInt("role", 0);
            // The page's title field is stored as editorName.
            editorName = messageJson.optString("title");
            uuid = messageJson.optString("uuid");

            JSONArray toolsJson = messageJson.optJSONArray("tools");
            if (toolsJson != null && toolsJson.length() > 0) {
                // Each array entry becomes one int, and a non-numeric entry gives 0 from optInt.
                // For example, tools [2,5] becomes int[]{2,5}.
                int[] tools = new int[toolsJson.length()];

                for (int i = 0; i < toolsJson.length(); i++) {
                    int type = toolsJson.optInt(i);
                    tools[i] = type;
                }
                startNoteActivity(tools);
            } else {
                // A missing or empty tools array passes null, so no list_tools extra is added.
                startNoteActivity(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NOTE_REQUEST_CODE) {
            // Cancelled results and results without an intent are ignored, as is an empty data
            // string.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("data");
                if (!StringUtils.isEmpty(result)) {
                    callWeb("CLIENT_WEB_EXTRAINFO", result);
                }
            }
        }
    }

    public void startNoteActivity(int[] tools) {
        // Nothing opens unless at least one of uuid and teachPlanId is non-blank.
        if (StringUtils.isBlank(uuid) && StringUtils.isBlank(teachPlanId)) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", editorName);
        intent.putExtra("uuid", uuid);
        // A non-empty teachPlanId selects teach plan mode even when a uuid is also present.
        if (!StringUtils.isEmpty(teachPlanId)) {
            intent.putExtra("role", role);
            intent.putExtra("teachPlanId", teachPlanId);
            intent.putExtra(NoteConstants.KEY_MODE, NoteConstants.MODE_TEACH_PLAN);
        } else {
            intent.putExtra(NoteConstants.KEY_MODE, NoteConstants.MODE_NOTE);
        }
        if (tools != null) {
            intent.putExtra("list_tools", tools);
        }
        // The screen is started for result, so its answer comes back through onActivityResult with
        // NOTE_REQUEST_CODE.
        getHost().startActivityForResult(intent, NOTE_REQUEST_CODE);
    }
}
