package com.alnorio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test rule: a fresh stub server per test on a free port, with Constants pointed at it, and the
 * wait that lets Volley's answers reach the main looper.
 */
public class StubBackend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() {
        server = StubServer.start(0);
        Constants.URL_new = server.baseUrl();
        Constants.URL_Image = Constants.URL_new + "files/";
        Constants.URL_Vimeo = Constants.URL_new + "video/";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fields of the latest call of that name, waiting for it to arrive. */
    public Map<String, String> awaitCall(String call) {
        waitFor(() -> last(call) != null);
        return last(call);
    }

    public Map<String, String> last(String call) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (call.equals(server.requests.get(i).get("call"))) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    /** A private piece of the stub's seed state, by field name (e.g. "notices"), for a test to change. */
    @SuppressWarnings("unchecked")
    public <T> T seed(String field) {
        try {
            java.lang.reflect.Field f = StubServer.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many calls of that name the stub has received. */
    public int count(String call) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> call.equals(r.get("call"))).count();
        }
    }

    /** Pulls a SwipeRefreshLayout down: its refresh listener runs as on a swipe. */
    public static void pull(View swipe) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout) swipe).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under the view, one per line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Stores a seeded user as signed in, as LoginScreen does. */
    public static UserSharedPreferences signIn(String userId, String mobile, String code) {
        UserSharedPreferences user = new UserSharedPreferences(RuntimeEnvironment.getApplication());
        user.setuserId(userId);
        user.setMobile(mobile);
        user.setcode(code);
        user.setname("Test User");
        user.setlogin(true);
        return user;
    }
}
