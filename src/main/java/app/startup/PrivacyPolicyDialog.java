/*
 * Shows the privacy policy consent dialog: a text with two tappable links, plus refuse and accept
 * buttons. onCreateView inflates the layout, keeps the three views and attaches one shared click
 * listener. onActivityCreated runs afterwards, styles the window and builds the linked text, which
 * needs policyText to be set already. The buttons pass the user's choice to PrivacyPolicyHelper,
 * and the links open the policy and agreement pages through the router.
 */
package app.startup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.webkit.WebLink;

import router.api.Router;

public class PrivacyPolicyDialog extends AppCompatDialogFragment {

    public AppCompatTextView policyText;
    public AppCompatTextView refuseButton;
    public AppCompatTextView agreeButton;

    /**
     * One listener serves both buttons and branches on the view id. On accept, acceptance is
     * stored with setAccepted before accept() is called.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_not_accept) {
                PrivacyPolicyHelper.refuse();
            } else if (id == R.id.tv_accept) {
                PrivacyPolicyHelper.setAccepted(getContext());
                PrivacyPolicyHelper.accept();
            }
        }
    };

    /**
     * Builds one string from five resource parts and marks the second and fourth as colored links.
     * Span bounds are cumulative lengths: with parts of length 10, 6, 1, 6 and 4, the policy link
     * covers [10, 16) and the agreement link covers [17, 23).
     */
    private void showPolicyText() {
        // 隐私权政策包含文字
        String head = getString(R.string.privacy_policy_part0_0);
        String privacyPolicy = getString(R.string.privacy_policy_part0_1);
        String separator = getString(R.string.privacy_policy_part0_2);
        String userAgreement = getString(R.string.privacy_policy_part0_3);
        String tail = getString(R.string.privacy_policy_part0_4);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(head)
                .append(privacyPolicy)
                .append(separator)
                .append(userAgreement)
                .append(tail);


        // 隐私权政策span
        builder.setSpan(new ForegroundColorSpan(0xFF0099FF), head.length(), (head + privacyPolicy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Shares its range with the color span above: this span handles taps, while the
        // ForegroundColorSpan sets the opaque ARGB text color.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 打开隐私权政策详细
                Router.getInstance().getNavigator().open(getContext(), new WebLink().setUrl("https://homewh.portal.example/html/agree/privacyPolicy.html"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link style first, then the underline it adds is turned
                // off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, head.length(), (head + privacyPolicy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 用户使用协议
        builder.setSpan(new ForegroundColorSpan(0xFF0099FF), (head + privacyPolicy + separator).length(), (head + privacyPolicy + separator + userAgreement).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 打开用户使用协议
                Router.getInstance().getNavigator().open(getContext(), new WebLink().setUrl("https://homewh.portal.example/html/agree/userAgreement.html"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, (head + privacyPolicy + separator).length(), (head + privacyPolicy + separator + userAgreement).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        policyText.setText(builder);
        // Without LinkMovementMethod the ClickableSpans receive no taps. The transparent highlight
        // hides the background otherwise drawn on a tapped link.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Styled here because the dialog window exists by now. The text is built afterwards
        // because policyText was assigned in onCreateView, which runs earlier.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        showPolicyText();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment adds the returned view
        // itself.
        View root = inflater.inflate(R.layout.fragment_dialog_privacy_policy, container, false);
        policyText = root.findViewById(R.id.tv_part0);
        refuseButton = root.findViewById(R.id.tv_not_accept);
        refuseButton.setOnClickListener(clickListener);
        agreeButton = root.findViewById(R.id.tv_accept);
        agreeButton.setOnClickListener(clickListener);
        return root;
    }
}
