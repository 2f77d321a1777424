package app.common.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson-backed parse and serialise of app beans. Empty or null input gives null; malformed JSON
 * throws com.google.gson.JsonSyntaxException.
 */
public class JsonParser {
    private static final JsonParser INSTANCE = new JsonParser();
    private final Gson gson = new Gson();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return json == null || json.isEmpty() ? null : gson.fromJson(json, cls);
    }

    public <T> T fromJson(String json, Type type) {
        return json == null || json.isEmpty() ? null : gson.<T>fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
