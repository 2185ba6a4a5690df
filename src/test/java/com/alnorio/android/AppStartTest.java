/*
 * Robolectric tests of app start-up, the splash screens and the routing of opened or received
 * pushes on the ParseApplication instance. Tests seed the user and the "myref" preferences, then
 * drive onCreate, a splash activity or a push handler. They check the started intents, the stored
 * values and the requests read back from StubBackend. OneSignal's push id is written into its
 * private subscription state by reflection and cleared after every test.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.V2.Splash.Splash_Activity;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.google.firebase.FirebaseApp;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/** Jobs: app start, splash, old splash and push routing (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Requests the app makes are read back through this rule by endpoint name.
     */
    @Rule
    public StubBackend backend = new StubBackend();

    private final ParseApplication app = (ParseApplication) RuntimeEnvironment.getApplication();
    /**
     * The preferences file in which these tests seed and read gcmid, boolean and point.
     */
    private final SharedPreferences pref = app.getSharedPreferences("myref", 0);

    @After
    public void clearPushId() throws Exception {
        // The subscription state comes from a static OneSignal method, so an id set in one test
        // would otherwise carry into the next.
        setPushId(null);
    }

    /** App start: Firebase and OneSignal up, registration id loaded, a new push id reported and stored. */
    @Test
    public void appStartReportsNewPushId() throws Exception {
        StubBackend.signIn("1", "9000000001", "").setregistration_id("reg-1");
        // A stored gcmid that differs from the push id makes the id count as new.
        pref.edit().putString("gcmid", "old").commit();
        setPushId("player-1");
        // Blanked so the assertion after onCreate shows the id was loaded from the signed-in user.
        Constants.Registration_id = "";

        app.onCreate();

        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals("player-1", OneSignal.getDeviceState().getUserId());
        assertEquals("reg-1", Constants.Registration_id);
        Map<String, String> call = backend.awaitCall("update_players");
        assertEquals("1", call.get("user_id"));
        assertEquals("player-1", call.get("gcmid"));
        assertEquals("reg-1", call.get("registration_id"));
        // Polls because the stored gcmid is not expected to have changed yet when the call is
        // first seen.
        StubBackend.waitFor(() -> "player-1".equals(pref.getString("gcmid", "")));
    }

    /** App start: an equal push id posts nothing; a failed update_players keeps the old gcmid. */
    @Test
    public void appStartPostsOnlyChangesAndKeepsIdOnFailure() throws Exception {
        setPushId("player-1");
        StubBackend.signIn("1", "9000000001", "");
        pref.edit().putString("gcmid", "player-1").commit();
        // Cleared so only this onCreate's logs are checked; no log ending in update_players means
        // nothing was posted.
        ShadowLog.clear();
        app.onCreate();
        assertTrue(ShadowLog.getLogsForTag("debug_id").stream().noneMatch(log -> log.msg.endsWith("update_players")));

        // A second user whose update_players the test treats as failing; the "debug_id ss" log
        // marks that the answer came back.
        StubBackend.signIn("99", "9000000099", "");
        pref.edit().putString("gcmid", "old").commit();
        app.onCreate();
        StubBackend.waitFor(() -> !ShadowLog.getLogsForTag("debug_id ss").isEmpty());

        // The failed post leaves the old value in place, while the request itself still went out
        // as user 99.
        assertEquals("old", pref.getString("gcmid", ""));
        assertEquals("99", backend.last("update_players").get("user_id"));
    }

    /** Splash: a signed-out install goes to LoginScreen after 3 s and the splash finishes. */
    @Test
    public void splashSendsSignedOutToLogin() {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // Three seconds of main-looper time lets the delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(LoginScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Splash: signed in goes to HomeActivity only after the full 3 s; a pause cancels the count. */
    @Test
    public void splashSignedInWaitsAndPauseCancels() {
        StubBackend.signIn("1", "9000000001", "");
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // Nothing starts at 2900 ms and the start comes within 100 ms more, so the delay ends
        // after 2900 ms and by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Paused before the delay ends, this splash starts nothing and does not finish even after
        // 4 s.
        ActivityController<Splash_Activity> left = Robolectric.buildActivity(Splash_Activity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertFalse(left.get().isFinishing());
    }

    /** Old Splash opened by a push of an unknown type: the link as data, "boolean" set opens HomeActivity, point read. */
    @Test
    public void unknownPushOpensOldSplashThenHome() throws Exception {
        pref.edit().putBoolean("boolean", true).putString("point", "40").commit();
        opened("{\"type\":\"7\",\"link\":\"https://example.org/offer\"}");
        // Read from the application's shadow, where the handler's start is recorded.
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());
        assertEquals("https://example.org/offer", toSplash.getDataString());

        // The intent the handler built is replayed into the old Splash, so the link reaches it as
        // intent data.
        Splash splash = Robolectric.buildActivity(Splash.class, toSplash).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Constants.Point is filled from the "point" preference.
        assertEquals("40", Constants.Point);
        assertTrue(splash.isFinishing());
    }

    /** Old Splash: without the "boolean" flag it opens LoginScreen. */
    @Test
    public void oldSplashWithoutFlagOpensLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(LoginScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Push opened, type 3: the video player with the payload's id and vimeo id, as a vimeo video. */
    @Test
    public void videoPushOpensVimeoPlayer() throws Exception {
        opened("{\"type\":\"3\",\"id\":\"1\",\"title\":\"Lesson\",\"vimeo_id\":\"500001\"}");
        Intent toVideo = shadowOf(app).getNextStartedActivity();
        assertEquals(NewVideoActivity.class.getName(), toVideo.getComponent().getClassName());
        // The three extras are joined so one assertion checks them together.
        assertEquals("1|vimeo|500001", toVideo.getStringExtra("id") + "|" + toVideo.getStringExtra("type")
                + "|" + toVideo.getStringExtra("vimeo"));
    }

    /** Push opened, types 1 and 5: PDF_View with the payload's p_url and int postid; the player with the live link. */
    @Test
    public void pdfAndLivePushesOpenTheirScreens() throws Exception {
        opened("{\"type\":\"1\",\"id\":\"12\",\"p_url\":\"https://example.org/a.pdf\"}");
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://example.org/a.pdf", pdf.getStringExtra("pdf"));
        // postid must be an int extra; getIntExtra returns the default 0 for a missing or non-int
        // value.
        assertEquals(12, pdf.getIntExtra("postid", 0));

        opened("{\"type\":\"5\",\"name\":\"Live class\",\"link\":\"https://example.org/live.m3u8\"}");
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(NewVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("https://example.org/live.m3u8", live.getStringExtra("link"));
    }

    /** Push type 9, opened or received (the handler the manifest registers, which completes it): user cleared, LoginScreen on a new cleared task. */
    @Test
    public void type9PushSignsOut() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        opened("{\"type\":\"9\"}");
        assertSignedOutToLogin();

        StubBackend.signIn("1", "9000000001", "");
        // The handler class name is read from the manifest meta-data, so the test runs whichever
        // class is registered there.
        String handler = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        // The event and its controller both have non-public constructors and are made by
        // reflection; the controller gets the app, the push, no JSON, true, false and a null Long.
        Constructor<OSNotificationReceivedEvent> create = OSNotificationReceivedEvent.class
                .getDeclaredConstructor(Class.forName("com.onesignal.OSNotificationController"), OSNotification.class);
        create.setAccessible(true);
        Constructor<?> controller = Class.forName("com.onesignal.OSNotificationController").getDeclaredConstructor(
                Context.class, OSNotification.class, JSONObject.class, boolean.class, boolean.class, Long.class);
        controller.setAccessible(true);
        OSNotification push = notification("{\"type\":\"9\"}");
        // a restored push, which the library only marks as done once the handler completes it
        OSNotificationReceivedEvent event = create.newInstance(controller.newInstance(app, push, null, true, false, null), push);
        ((OneSignal.OSRemoteNotificationReceivedHandler) Class.forName(handler).getConstructor().newInstance())
                .remoteNotificationReceived(app, event);
        assertSignedOutToLogin();
        // isComplete is private; its true value shows the handler completed the event.
        Field complete = OSNotificationReceivedEvent.class.getDeclaredField("isComplete");
        complete.setAccessible(true);
        assertTrue(complete.getBoolean(event));
    }

    private void assertSignedOutToLogin() {
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // Compared with equals, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(new UserSharedPreferences(app).getlogin());
        assertEquals("", new UserSharedPreferences(app).getuserId());
    }

    private static OSNotification notification(String json) throws Exception {
        JSONObject data = new JSONObject(json);
        // Only getAdditionalData is overridden to return the parsed payload; every other method
        // keeps the library default.
        return new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return data;
            }
        };
    }

    private void opened(String json) throws Exception {
        // ExampleNotificationOpenedHandler is an inner class of ParseApplication, so it is created
        // on the app instance; the action is Opened with no action id.
        app.new ExampleNotificationOpenedHandler().notificationOpened(new OSNotificationOpenedResult(
                notification(json), new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
    }

    /** Sets the push (player) id OneSignal reports, as its registration would. */
    private void setPushId(String id) throws Exception {
        // getCurrentSubscriptionState is private and static, so it is invoked with a null
        // receiver; setting its userId makes getDeviceState().getUserId() report that id, as
        // appStartReportsNewPushId checks.
        Method state = OneSignal.class.getDeclaredMethod("getCurrentSubscriptionState", Context.class);
        state.setAccessible(true);
        Object subscription = state.invoke(null, app);
        Field userId = subscription.getClass().getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(subscription, id);
    }
}
