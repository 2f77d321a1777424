package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import java.util.ArrayList;
import java.util.List;

import common.util.DisplayUtils;

/**
 * The main pane's member overview: one MainMemberItemView per member, five to a row, then
 * "more N" for the members left out.
 */
public class MainMemberView extends GridLayout {
    private final List<MainMemberItemView> items = new ArrayList<>();
    public TextView moreText;

    public MainMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(5);
        moreText = new TextView(context);
        moreText.setTextColor(Color.WHITE);
        moreText.setGravity(Gravity.CENTER);
    }

    /** Rows take the height of the items' content (an item fills whatever height it is offered). */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.UNSPECIFIED));
    }

    public void setMembers(List<UserStatusData> members, int moreCount) {
        removeAllViews();
        for (int i = 0; i < members.size(); i++) {
            if (i == items.size()) {
                items.add(new MainMemberItemView(getContext()));
            }
            items.get(i).setStatusData(members.get(i));
            addView(items.get(i), cell());
        }
        if (moreCount > 0) {
            moreText.setText(getContext().getString(R.string.course_online_more, moreCount));
            addView(moreText, cell());
        }
    }

    private LayoutParams cell() {
        LayoutParams params = new LayoutParams();
        params.width = DisplayUtils.dp2px(getContext(), 64);
        return params;
    }
}
