/*
 * Key lookups over a Gson JsonObject. The class-level JsonAdapter makes Gson build a DataObject
 * from any JSON object value, and null from any other value.
 */
package core.json.node;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * A JSON object node, read by key: nested objects and elements.
 */
@JsonAdapter(DataObject.Deserializer.class)
public class DataObject {
    private final JsonObject json;

    public DataObject(JsonObject json) {
        this.json = json;
    }

    /** The nested object under key, or null. */
    public DataObject getObject(String key) {
        JsonElement element = json.get(key);
        // A missing key or a non-object value (array, primitive, JSON null) gives null, not an
        // exception.
        return element != null && element.isJsonObject() ? new DataObject(element.getAsJsonObject()) : null;
    }

    public DataElement getElement(String key) {
        // Always returns a DataElement, even for a missing key; its wrapped element is then null.
        return new DataElement(json.get(key));
    }

    public static class Deserializer implements JsonDeserializer<DataObject> {
        @Override
        public DataObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return json.isJsonObject() ? new DataObject(json.getAsJsonObject()) : null;
        }
    }
}
