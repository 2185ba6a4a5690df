/*
 * Exercises sign-in and forced logout against the stub server. A valid phone submitted on
 * LoginScreen must fill UserSharedPreferences from the server's answer and open HomeActivity,
 * while a bad one stays on the screen. HomeActivity must log the user out when the latest server
 * login for that phone carries another registration id. postLogin records such a login by posting
 * straight to the stub's login endpoint, as a second install would. signIn and assertLoggedOut
 * hold the shared steps of submitting and waiting, and of finding the LoginScreen intent after a
 * logout.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs: sign in and the forced logout when the same phone signs in elsewhere (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * A separate instance over the application's preferences, used to read back what the screens
     * stored.
     */
    private final UserSharedPreferences user = new UserSharedPreferences(RuntimeEnvironment.getApplication());

    /** Sign in: a 10-digit phone stores the user and this install's id, opens HomeActivity and finishes. */
    @Test
    public void signInStoresUserAndOpensHome() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // contains checks the welcome line without fixing the rest of the screen's text.
        assertTrue(StubBackend.texts(login.getWindow().getDecorView()).contains("Welcome to Defence"));

        Intent home = signIn(login, "9000000002");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", user.getuserId());
        assertEquals("Ravi Kumar", user.getname());
        assertEquals("ravi@example.com", user.getuseremail());
        assertEquals("9000000002", user.getMobile());
        assertEquals("Punjab", user.getstate());
        assertEquals("", user.getimage());
        assertEquals("SCH01", user.getcode());
        assertEquals("Green Valley School", user.getschoolname());
        // The id sent with the login call must be the one stored, and it must not be empty.
        assertEquals(backend.last("login").get("registration_id"), user.getregistration_id());
        assertFalse(user.getregistration_id().isEmpty());
        assertTrue(user.getlogin());
    }

    /** Sign in: a short phone is refused with a toast and not sent; a failed answer shows its message. */
    @Test
    public void signInRefusesBadPhoneAndShowsFailure() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("90000");
        login.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please Enter Valid Phone No.", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_phone)).setText("90000-0000");
        login.findViewById(R.id.tv_submit).performClick();
        // A log entry under the tag login marks that the answer has been handled.
        StubBackend.waitFor(() -> !ShadowLog.getLogsForTag("login").isEmpty());

        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
        // Exactly one request reached the stub: the dashed number's, not the five-digit one's.
        assertEquals(1, backend.server.requests.size());
        assertFalse(login.isFinishing());
        assertFalse(user.getlogin());
    }

    /** Signed in elsewhere: the same phone signing in on another install logs this one out from HomeActivity. */
    @Test
    public void signInElsewhereLogsOut() throws Exception {
        // The first sign-in stores this install's id; postLogin then records a newer login for the
        // same phone with a different id.
        Intent toHome = signIn(Robolectric.buildActivity(LoginScreen.class).setup().get(), "9000000002");
        postLogin("9000000002", "other-install");

        // HomeActivity is built from the intent LoginScreen started, as the app would open it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();

        assertLoggedOut(home);
    }

    /** Signed in elsewhere: a matching id changes nothing; the check runs again on resume. */
    @Test
    public void matchingIdStaysAndResumeChecksAgain() throws Exception {
        // The stored id, Constants.Registration_id and the stub's latest login for the phone all
        // carry reg-1, so the check finds no mismatch.
        StubBackend.signIn("1", "9000000001", "").setregistration_id("reg-1");
        Constants.Registration_id = "reg-1";
        postLogin("9000000001", "reg-1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for two log entries under rspns so the startup answers are handled before the user
        // is checked.
        StubBackend.waitFor(() -> ShadowLog.getLogsForTag("rspns").size() == 2);
        assertTrue(user.getlogin());
        assertFalse(home.get().isFinishing());

        postLogin("9000000001", "other-install");
        // The pause and resume make HomeActivity check again, now against the other install's
        // login.
        home.pause().resume();

        assertLoggedOut(home.get());
    }

    /**
     * Waits for HomeActivity to finish, then drains its started intents, skipping those without a
     * component, until it reaches the one for LoginScreen. Logged out means CLEAR_TASK and
     * NEW_TASK on that intent, the login flag false and an empty user id.
     */
    private void assertLoggedOut(HomeActivity home) {
        StubBackend.waitFor(home::isFinishing);
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next.getComponent() == null || !LoginScreen.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertFalse(user.getlogin());
        assertEquals("", user.getuserId());
    }

    /**
     * Types the phone, submits and waits until LoginScreen finishes after a successful answer;
     * returns the intent it started, HomeActivity in these tests.
     */
    private Intent signIn(LoginScreen login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_submit).performClick();
        StubBackend.waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Sends a form-encoded body straight to the stub's login endpoint; setDoOutput makes
     * HttpURLConnection send a POST. Reading the response code completes the request before the
     * test goes on, and 200 confirms the stub accepted it.
     */
    private void postLogin(String mobile, String registrationId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Constants.URL_new + "login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("mobile=" + mobile + "&registration_id=" + registrationId).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }
}
