package core.json.node;

import com.google.gson.JsonElement;

/**
 * One value of a DataObject.
 */
public class DataElement {
    private final JsonElement element;

    DataElement(JsonElement element) {
        this.element = element;
    }

    /** The value as text; null when absent or JSON null. */
    public String asString() {
        return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
