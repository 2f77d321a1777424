/*
 * Turns a raw JSON response string into a Result wrapping a Group. Status is 1 with the data
 * filled when the top-level result field equals 1, and 0 with the server's errorMsg otherwise.
 */
package app.group.parser;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.gartetor.loader.Result;

import app.common.json.JsonParser;
import common.util.StringUtils;
import app.group.util.JsonListParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser {

    public static Result<Group> parseGroup(String jsonStr) {
        Result<Group> result = new Result<>();
        // Null or empty input returns an untouched Result, with no status, message or data set.
        if (StringUtils.isEmpty(jsonStr)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt yields 0 when result is missing or not numeric, so that case takes the
            // failure branch.
            int resultCode = jsonObject.optInt("result");
            if (resultCode == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                Group group = new Group();
                group.setBbsid(dataObject.optString("bbsid"));
                group.setName(dataObject.optString("name"));
                group.setId(dataObject.optString("id"));
                group.setMem_count(dataObject.optInt("allMemCount"));
                // optString returns a nested logo_img object as JSON text, which is then parsed
                // again into GroupImage.
                group.setLogo_img(JsonParser.getInstance().fromJson(dataObject.optString("logo_img"), GroupImage.class));
                group.setPhotoList(JsonListParser.parseList(dataObject.optString("photoList"), String.class));

                result.setMessage(jsonObject.optString("msg"));
                result.setData(group);
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            // On malformed JSON the stack trace is printed and the Result returns with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }
        return result;
    }
}
