/*
 * Keys and values for the note screens' intent extras. Each KEY_ string names an extra, and the
 * ints after it are values for that extra.
 */
package app.note;

/**
 * Intent-extra keys and values of the note screens.
 */
public class NoteConstants {
    public static final String KEY_MODE = "mode";
    public static final int MODE_NOTE = 0;
    public static final int MODE_TEACH_PLAN = 1;
    public static final String KEY_SOURCE = "source";
    public static final int SOURCE_CONTACTS = 1;
    public static final String KEY_TYPE = "type";
    public static final int TYPE_DEPT = 1;
}
