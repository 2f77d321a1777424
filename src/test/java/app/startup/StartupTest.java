/*
 * Robolectric tests for the first-launch flow of MainTabActivity: a privacy policy dialog is shown
 * until the user accepts it, refusing ends the activity, a link in it opens the web viewer, and
 * the splash promotion is fetched once consent is given. The dialog is looked up by its fragment
 * tag, and a null lookup means it is not showing. Acceptance is stored, so a later launch in the
 * same test skips the dialog. Promotion data comes from StartupRoutes on the local test server,
 * and the test checks its image request counts, the stored preference and AppConfig.forbidShare.
 */
package app.startup;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import app.client.mobile.util.PrefUtils;
import core.base.AppConfig;
import standin.StandInRule;
import standin.StartupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private static PrivacyPolicyDialog dialog(MainTabActivity activity) {
        return (PrivacyPolicyDialog) activity.getSupportFragmentManager().findFragmentByTag("privacy_policy");
    }

    @Test
    public void firstLaunchAsksAndRefuseEndsTheApp() {
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        Spanned text = (Spanned) dialog(activity).policyText.getText();
        // Two coloured and two clickable ranges are expected in the policy text, and the first
        // colour is checked as an exact ARGB value.
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        assertEquals(0xFF0099FF, colours[0].getForegroundColor());
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);

        dialog(activity).refuseButton.performClick();
        // Refusing finishes the activity itself, not only the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptIsStoredAndNotAskedAgain() {
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        dialog(activity).agreeButton.performClick();
        // The dismissal runs on the main looper; idling it lets the fragment leave the manager
        // before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(dialog(activity));
        assertTrue(activity.isFinishing() == false);

        // A new activity in the same test reads the stored consent and shows no dialog.
        MainTabActivity second = Robolectric.setupActivity(MainTabActivity.class);
        assertNull(dialog(second));
    }

    @Test
    public void linkOpensTheWebViewer() {
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        PrivacyPolicyDialog dialog = dialog(activity);
        Spanned text = (Spanned) dialog.policyText.getText();
        // The second clickable span is the user agreement link; clicking it should start
        // WebAppViewerActivity with that page's address in its webViewerParams extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(dialog.policyText);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        WebViewerParams params = started.getParcelableExtra("webViewerParams");
        assertEquals("https://homewh.portal.example/html/agree/userAgreement.html", params.getUrl());
    }

    @Test
    public void promotionIsFetchedAfterConsent() throws Exception {
        final StartupRoutes startup = standIn.server.area(StartupRoutes.class);
        // The server is set to serve a promotion with first argument 1 naming two images, spring
        // and summer.
        startup.setPromotion(1, "spring", "summer");
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        dialog(activity).agreeButton.performClick();

        // After consent each image is expected to be downloaded once, the stored preference text
        // to name summer.png, and forbidShare to be set.
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return standIn.server.count("learn.portal.example/img/summer.png") == 1;
            }
        });
        assertEquals(1, standIn.server.count("learn.portal.example/img/spring.png"));
        String raw = PrefUtils.getString(activity, SplashPromotionHelper.SPLASH_PROMOTION_KEY, null);
        assertNotNull(raw);
        assertTrue(raw.contains("summer.png"));
        assertTrue(AppConfig.forbidShare);

        // With setPromotion(0), a second launch, which no longer shows the dialog, should clear
        // forbidShare; the wait only ends once it is false.
        startup.setPromotion(0);
        Robolectric.setupActivity(MainTabActivity.class);
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppConfig.forbidShare;
            }
        });
    }
}
