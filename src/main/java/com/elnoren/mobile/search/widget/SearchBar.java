package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The collapsed search bar above a list; tapping it opens the search input.
 */
public class SearchBar extends TextView {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
