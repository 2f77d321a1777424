/*
 * Composite title bar inflated from view_ctoolbar into this FrameLayout. The constructor looks up
 * each part once and exposes it through getters for callers to style. Taps on the three action
 * views go to one OnActionClickListener, and showPopupWindow lists plain text items in a PopupMenu
 * anchored to a given view.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

import core.mobile.common.widget.popup.PopupItemListener;

/**
 * The app's title bar: a background image, a title, a left action and two right actions, a
 * bottom line. A tap on an action goes to the OnActionClickListener; showPopupWindow shows a menu
 * of texts under an anchor.
 */
public class CToolbar extends FrameLayout implements View.OnClickListener {
    private final ImageView backgroundView;
    private final TextView titleView;
    private final View leftActionLayout;
    private final ActionView leftAction;
    private final ActionView rightAction;
    private final ActionView rightAction2;
    private final View bottomLine;
    private OnActionClickListener onActionClickListener;

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View v);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this toolbar, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_ctoolbar, this, true);
        backgroundView = findViewById(R.id.toolbar_background);
        titleView = findViewById(R.id.toolbar_title);
        leftActionLayout = findViewById(R.id.toolbar_left_layout);
        leftAction = findViewById(R.id.toolbar_left_action);
        rightAction = findViewById(R.id.toolbar_right_action);
        rightAction2 = findViewById(R.id.toolbar_right_action2);
        bottomLine = findViewById(R.id.toolbar_bottom_line);
        leftAction.setOnClickListener(this);
        rightAction.setOnClickListener(this);
        // Only the three actions get this listener; leftActionLayout, the title and the background
        // take no taps through it.
        rightAction2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener tells the actions apart by comparing v with getLeftAction(),
        // getRightAction() or getRightAction2(). With no listener set, a tap does nothing.
        if (onActionClickListener != null) {
            onActionClickListener.onActionClick(this, v);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        onActionClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public View getLeftActionLayout() {
        return leftActionLayout;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    /** Back arrow for a light toolbar. */
    public int getIconArrowLeft() {
        // A drawable resource id, the kind setActionIcon takes, not a loaded drawable.
        return R.drawable.ic_toolbar_arrow_left;
    }

    /** Back arrow for a dark toolbar. */
    public int getIconDarkArrowLeft() {
        return R.drawable.ic_toolbar_arrow_left_white;
    }

    public void showPopupWindow(View anchor, List<String> items, final PopupItemListener listener) {
        // A new PopupMenu is built on each call. Items are added by title only, so duplicate texts
        // give rows that report the same string.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        for (String item : items) {
            menu.getMenu().add(item);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener receives the tapped item's title text and must not be null;
                // returning true marks the click handled.
                listener.onItemClick(item.getTitle().toString());
                return true;
            }
        });
        menu.show();
    }
}
