package app.core.mobile.note.constant;

/**
 * The feed cache key of the recommendation block; no feed uses this type or cursor.
 */
public class DynamicConstants {
    public static final int RECOMMEND_DATA_TYPE = -1;
    public static final String RECOMMEND_DATA_CURSOR = "recommend";
}
