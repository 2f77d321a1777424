package com.elnoren.mobile.note;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.mobile.database.NoteImageDao;

/**
 * The items of a note's content text. An image stands in the text as {@code <img code="..."/>};
 * its local file and server URL are kept in the image table under that code.
 */
public class ContentItems {
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\bcode=\"([^\"]+)\"");
    private final Context context;
    private String contentText;

    public ContentItems(Context context) {
        this.context = context;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /** The content's images as the image table holds them, in content order; never null. */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        Matcher matcher = IMAGE.matcher(contentText == null ? "" : contentText);
        while (matcher.find()) {
            NoteImage image = NoteImageDao.getInstance(context).getByCode(matcher.group(1));
            if (image != null) {
                images.add(image);
            }
        }
        return images;
    }
}
