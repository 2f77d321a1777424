/*
 * Confirm dialog built from the dialog_customer layout. The setters fill its title, message and
 * two buttons. bind wires each button to call the caller's listener with the matching
 * DialogInterface button constant and then close the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The app's confirm dialog: a title, a message and a negative and a positive button; a tapped
 * button closes it.
 */
public class CustomerDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView negative;
    private final TextView positive;

    public CustomerDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer);
        title = findViewById(R.id.tv_dialog_title);
        message = findViewById(R.id.tv_dialog_message);
        negative = findViewById(R.id.btn_dialog_negative);
        positive = findViewById(R.id.btn_dialog_positive);
    }

    public void setTitleText(int resId) {
        title.setText(resId);
        // The title is shown only once its text is set here; the message setters leave the
        // message's visibility to the layout.
        title.setVisibility(View.VISIBLE);
    }

    public void setMessageText(int resId) {
        message.setText(resId);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        bind(negative, textResId, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        bind(positive, textResId, listener, DialogInterface.BUTTON_POSITIVE);
    }

    private void bind(TextView button, int textResId, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(textResId);
        // A button is made visible only when bound, so an unbound button keeps the visibility the
        // layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open, and a null
                // listener just closes it. Binding the same button again replaces its earlier
                // click handler.
                if (listener != null) {
                    listener.onClick(CustomerDialog.this, which);
                }
                dismiss();
            }
        });
    }
}
