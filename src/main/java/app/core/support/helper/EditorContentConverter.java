package app.core.support.helper;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns rich-editor content into the form the note server takes: media the editor refers to by
 * a local file (src="/..." or src="file:///...") are embedded as base64 data URIs.
 */
public class EditorContentConverter {
    private static final EditorContentConverter INSTANCE = new EditorContentConverter();
    private static final Pattern LOCAL_SRC = Pattern.compile("src=\"(?:file://)?(/[^\"]+)\"");

    public static EditorContentConverter getInstance(Context context) {
        return INSTANCE;
    }

    /** The converted content, or "" when a local file it refers to cannot be read. */
    public String convert(String editorContent) {
        Matcher matcher = LOCAL_SRC.matcher(editorContent);
        StringBuffer sb = new StringBuffer();
        try {
            while (matcher.find()) {
                File file = new File(matcher.group(1));
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                byte[] bytes = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(bytes);
                }
                String data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                matcher.appendReplacement(sb, Matcher.quoteReplacement(
                        "src=\"data:" + (mime == null ? "application/octet-stream" : mime) + ";base64," + data + "\""));
            }
        } catch (IOException e) {
            return "";
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
