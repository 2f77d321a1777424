package app.core.mobile.constant;

/**
 * Note constants of the upload step.
 */
public class NoteConstants {
    /** UploadAttachment source: the file belongs to a note. */
    public static final int FROM_NOTE = 1;
}
