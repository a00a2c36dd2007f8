/*
 * Checks SettingActivity's five toggle rows against the prefs they set. It also checks
 * FeedBackActivity's form against the stub server returned by TestSupport.server(). Rows and icons
 * are matched by index, and each icon's state is read from the drawable resource it was created
 * from. The feedback tests use TestSupport.waitFor to wait for the post to finish or fail. The
 * failure case sends the request to a port where nothing listens.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.wallpaper.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hd.background.wallpaper.theme.R;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.FeaturePrefs;
import app.LockScreenPrefs;
import app.model.AppPrefs;
import stubs.server.StubServer;

/** The settings screen and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {

    /**
     * These are parallel arrays: ROWS[i] is tapped and ICONS[i] shows its state.
     */
    private static final int[] ROWS = {R.id.ei, R.id.gs, R.id.gv, R.id.gy, R.id.h1};
    private static final int[] ICONS = {R.id.gr, R.id.gu, R.id.gx, R.id.h0, R.id.h3};

    @After
    public void restoreProxy() throws Exception {
        TestSupport.server();
    }

    @Test
    public void settingsRowsToggleAndSurviveReopening() {
        // The first pass turns all five on from off, and the second starts from what the first
        // left and turns them off, which shows prefs persist between screens.
        for (boolean on : new boolean[] {true, false}) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            for (int i = 0; i < ROWS.length; i++) {
                assertIcon(settings, ICONS[i], !on);
                settings.findViewById(ROWS[i]).performClick();
                assertIcon(settings, ICONS[i], on);
            }
            FeaturePrefs features = FeaturePrefs.getInstance();
            // All five stored values must equal the state of this pass.
            for (boolean value : new boolean[] {AppPrefs.getInstance().isEveryDayReplaceBg(), features.isSecondOn(),
                    features.isThirdOn(), features.isFourthOn(), LockScreenPrefs.getInstance().isLockScreenEnabled()}) {
                assertEquals(on, value);
            }
            settings.finish();
        }
        // Values survive reopening the screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int icon : ICONS) {
            assertIcon(settings, icon, false);
        }
    }

    @Test
    public void feedbackNeedsContentAndValidEmailThenPosts() throws Exception {
        StubServer server = TestSupport.server();
        // Counted first, so only this test's post is examined, whatever earlier tests sent.
        int sent = server.feedbacks().size();
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = form.findViewById(R.id.dv);
        EditText email = form.findViewById(R.id.dy);
        View submit = form.findViewById(R.id.ds);
        // Submit is enabled only when both fields hold more than whitespace.
        assertFalse(submit.isEnabled());
        content.setText("Nice pictures");
        assertFalse(submit.isEnabled());
        email.setText("me@mail.com");
        assertTrue(submit.isEnabled());
        content.setText("   ");
        assertFalse(submit.isEnabled());
        content.setText("Nice pictures");
        email.setText("  ");
        assertFalse(submit.isEnabled());

        // An invalid email is refused with a toast and nothing is sent.
        email.setText("me at mail");
        // Email format plays no part in enabling; it is checked only on submit, which shows toast
        // gf.
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(form.getString(R.string.gf), ShadowToast.getTextOfLatestToast());

        // dots and hyphens in the address and a domain of several labels are fine
        email.setText("first.last@mail.example-host.co.uk");
        submit.performClick();
        // A successful post finishes the form.
        assertTrue(TestSupport.waitFor(form::isFinishing));
        List<String> feedbacks = server.feedbacks();
        assertEquals(sent + 1, feedbacks.size());
        // The new post sits at index sent and is JSON with content and email fields.
        JsonObject posted = JsonParser.parseString(feedbacks.get(sent)).getAsJsonObject();
        assertEquals("Nice pictures", posted.get("content").getAsString());
        assertEquals("first.last@mail.example-host.co.uk", posted.get("email").getAsString());
        // The success toast uses a custom view whose l3 text is h7.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.l3);
        assertEquals(form.getString(R.string.h7), toast.getText().toString());
    }

    @Test
    public void feedbackFailureToastsAndStays() throws Exception {
        TestSupport.server();
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.dv)).setText("Nice pictures");
        ((EditText) form.findViewById(R.id.dy)).setText("me@mail.com");
        // Port 0 gives a free port, and closing the socket leaves it with no listener, so the
        // request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        form.findViewById(R.id.ds).performClick();
        String failed = form.getString(R.string.h6);
        // Failure shows toast h6, and the form stays open.
        assertTrue(TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(form.isFinishing());
    }

    private static void assertIcon(SettingActivity settings, int icon, boolean on) {
        ImageView view = settings.findViewById(icon);
        // lp marks on and h_ marks off, compared by the resource the drawable was created from.
        assertEquals(on ? R.drawable.lp : R.drawable.h_, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
