package app.group.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.common.json.JsonParser;

/**
 * Parses a JSON array into a list; empty text gives null.
 */
public class JsonListParser {

    public static <T> List<T> parseList(String json, Class<T> cls) {
        return JsonParser.getInstance().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
