package app.core.mobile.note.config;

/**
 * Note cids with a fixed meaning.
 */
public class NoteCids {
    /** The cid of the app's built-in note, which is never uploaded. */
    public static final String RESERVED_CID = "default_note";
}
