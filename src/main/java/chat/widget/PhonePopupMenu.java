/*
 * Popup menu for a phone number. It inflates its own layout, routes the call, copy and cancel rows
 * through one click handler, and reports each choice and the closing to an OnMenuClickListener.
 */
package chat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Bottom menu for a phone number: call, copy, cancel. Each choice closes the menu.
 */
public class PhonePopupMenu extends PopupWindow implements View.OnClickListener {

    public interface OnMenuClickListener {
        void onCancel();

        void onCopy();

        void onCall();

        void onDismiss();
    }

    private final TextView callView;
    private final TextView copyView;
    private OnMenuClickListener listener;

    public PhonePopupMenu(Context context) {
        // Full width, wrapped height and focusable, so it takes key and touch input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.pw_phone_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent background; the layout's own views supply the visible look.
        setBackgroundDrawable(new ColorDrawable(0));
        callView = getContentView().findViewById(R.id.tv_call);
        copyView = getContentView().findViewById(R.id.tv_copy);
        callView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setCallText(String text) {
        callView.setText(text);
    }

    public void setCopyText(String text) {
        copyView.setText(text);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first fires the dismiss listener, so onDismiss reaches the listener before
        // onCall, onCopy or onCancel. With no listener set, the menu still closes.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == callView) {
            listener.onCall();
        } else if (v == copyView) {
            listener.onCopy();
        } else {
            // Any view other than the call and copy rows counts as cancel; besides those two, only
            // tv_cancel is registered.
            listener.onCancel();
        }
    }
}
