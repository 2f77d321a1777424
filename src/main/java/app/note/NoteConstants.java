package app.note;

/**
 * Intent-extra keys and values of the note screens.
 */
public class NoteConstants {
    public static final String KEY_MODE = "mode";
    public static final int MODE_NOTE = 0;
    public static final int MODE_TEACH_PLAN = 1;
}
