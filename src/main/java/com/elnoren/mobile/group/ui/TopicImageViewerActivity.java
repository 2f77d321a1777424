/*
 * Shows a list of topic images one at a time. start packs the list, the start index and the
 * original flag into Intent extras, and onCreate reads them back. Each tap on the image moves the
 * index forward and wraps back to the first image after the last one. show then loads the chosen
 * URL and updates the position label.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;

import common.lib.util.ViewUtils;

/**
 * Shows the images of a topic or reply one at a time, from the given index; a tap shows the next.
 * With original set it loads the full images, else the thumbnails.
 */
public class TopicImageViewerActivity extends Activity {
    private ArrayList<TopicImage> images;
    private int index;
    private boolean original;
    private ImageView imageView;
    private TextView indexView;

    public static void start(Context context, ArrayList<TopicImage> images, int index, boolean original) {
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        // This works as an extra because both ArrayList and TopicImage are Serializable.
        intent.putExtra("images", images);
        intent.putExtra("index", index);
        intent.putExtra("original", original);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_image_viewer);
        images = (ArrayList<TopicImage>) getIntent().getSerializableExtra("images");
        // Defaults to 0. show uses the index as given, so the caller must pass an index inside a
        // non-empty list.
        index = getIntent().getIntExtra("index", 0);
        original = getIntent().getBooleanExtra("original", false);
        imageView = (ImageView) findViewById(R.id.iv_image);
        indexView = (TextView) findViewById(R.id.tv_index);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modulo wraps the index around: with 3 images, index 2 becomes (2+1)%3 = 0,
                // the first image.
                index = (index + 1) % images.size();
                show();
            }
        });
        show();
    }

    private void show() {
        TopicImage image = images.get(index);
        // When original is true the full image URL is loaded, otherwise the thumbnail;
        // bg_img_default is passed along with the view.
        ViewUtils.loadImage(this, original ? image.getImgUrl() : image.getLitimg(), imageView, R.drawable.bg_img_default);
        // The label counts from 1: index 0 of 3 images reads "1/3".
        indexView.setText((index + 1) + "/" + images.size());
    }
}
