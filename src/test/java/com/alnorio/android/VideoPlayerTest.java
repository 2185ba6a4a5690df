/*
 * Drives NewVideoActivity through the extras it is started with and checks the URL handed to its
 * VideoView for a Vimeo id, a direct link and a JW id. It also covers the quality sheet that
 * switches between Vimeo files, and the watch time kept in UserSharedPreferences and reported by
 * HomeActivity. open builds the intent, video reads the VideoView's shadow, sheet finds the
 * quality sheet if one is attached, and checked reads a row's tick from its drawable. Vimeo files
 * are served from the stub's files/video/ path, since the StubBackend rule points Constants there.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.elvanix.android.Dialog.Quality_selection_BottomSheetDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * Extras come in name, value pairs, so open("id", "1", "name", "x") puts id=1 and name=x; an
     * odd count throws ArrayIndexOutOfBoundsException. setup() runs create, start and resume.
     */
    private static ActivityController<NewVideoActivity> open(String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewVideoActivity.class);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(NewVideoActivity.class, i).setup();
    }

    /**
     * The shadow records the URI set on the VideoView and its play state.
     */
    private static ShadowVideoView video(NewVideoActivity a) {
        return shadowOf((VideoView) a.findViewById(R.id.videoviewlink));
    }

    /**
     * Returns null when no quality sheet is attached, which the tests use to see it closed or
     * never opened.
     */
    private static Quality_selection_BottomSheetDialog sheet(NewVideoActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Quality_selection_BottomSheetDialog) {
                return (Quality_selection_BottomSheetDialog) f;
            }
        }
        return null;
    }

    /**
     * A row counts as ticked when its ivother image shares check_filled's constant state, which
     * drawables loaded from the same resource do.
     */
    private static boolean checked(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.ivother)).getDrawable();
        return d.getConstantState().equals(ContextCompat.getDrawable(row.getContext(), R.drawable.check_filled).getConstantState());
    }

    /** A vimeo video plays the host's first file; Quality switches file at the same position; the time watched reaches HomeActivity's report. */
    @Test
    public void vimeoVideoPlaysSwitchesQualityAndCountsWatchTime() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        // Starting watch time at 10 shows that played time is added to what was stored.
        user.setvideo_dur(10);
        ActivityController<NewVideoActivity> c = open("id", "1", "name", "Probability: Introduction",
                "type", "vimeo", "vimeo", "500001", "video", "", "live", "notlive");
        NewVideoActivity a = c.get();
        // Vimeo files are named <id>-<quality>.mp4 on the stub; the first one listed, 720p, plays
        // first.
        String files = Constants.URL_new + "files/video/500001-";
        // The Vimeo lookup is asynchronous, so the test waits until a URI is set.
        StubBackend.waitFor(() -> video(a).getVideoURIString() != null);
        assertEquals(files + "720p.mp4", video(a).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());

        ((VideoView) a.findViewById(R.id.videoviewlink)).seekTo(42000);
        a.findViewById(R.id.tv_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheetView = sheet(a).requireView();
        RecyclerView rows = sheetView.findViewById(R.id.recyclerview);
        // Rows list 720p then 360p, and the playing 720p is ticked.
        assertEquals("720p\n360p\nContinue\n", StubBackend.texts(sheetView));
        assertTrue(checked(rows.getChildAt(0)));
        assertTrue(!checked(rows.getChildAt(1)));

        rows.getChildAt(1).performClick();
        // A click only moves the tick; the 100 ms idle also runs anything the click posted with a
        // short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(checked(rows.getChildAt(1)));
        // Continue applies the choice: the 360p file is set at 42000 ms and the sheet is
        // dismissed.
        sheetView.findViewById(R.id.tvcontinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(files + "360p.mp4", video(a).getVideoURIString());
        assertEquals(42000, ((VideoView) a.findViewById(R.id.videoviewlink)).getCurrentPosition());
        assertNull(sheet(a));

        // Ninety simulated seconds pass; pause stores the count, 10 + 90 = 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        c.pause();
        assertEquals(100, user.getvideo_dur());
        // Starting HomeActivity sends the stored 100 as video_duration, after which the stored
        // count is reset to 0.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("100", backend.awaitCall("video_duration").get("duration"));
        StubBackend.waitFor(() -> user.getvideo_dur() == 0);
    }

    /** A link (events, live pushes) plays as given; a JW video plays the JW manifest of its id. */
    @Test
    public void linkAndJwVideoPlayTheirUrls() {
        // A link extra is played as given with no lookup, so the URI is set right after setup.
        String link = Constants.URL_new + "files/video/event.mp4";
        ActivityController<NewVideoActivity> c = open("link", link, "name", "Live class", "live", "live");
        assertEquals(link, video(c.get()).getVideoURIString());
        // Turning the device with the quality sheet open rebuilds the screen; the sheet closes.
        c.get().findViewById(R.id.tv_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; the sheet is not brought
        // back and the same link plays again.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(c.get()));
        assertEquals(link, video(c.get()).getVideoURIString());
        // For type jw the video extra is the media id, placed into the JW manifest URL.
        NewVideoActivity jw = open("id", "2", "type", "jw", "vimeo", "", "video", "Jw7Qk2Lm").get();
        assertEquals("https://cdn.jwplayer.com/manifests/Jw7Qk2Lm.m3u8", video(jw).getVideoURIString());
    }

    /** An unknown vimeo id shows a message, plays nothing and counts no time. */
    @Test
    public void vimeoFailureShowsMessageAndPlaysNothing() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        // Id 999999 is unknown to the stub, so the lookup fails.
        ActivityController<NewVideoActivity> c = open("type", "vimeo", "vimeo", "999999");
        StubBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This video is not available", ShadowToast.getTextOfLatestToast());
        // No URI is set, and Quality opens no sheet since there are no files to choose from.
        assertNull(video(c.get()).getVideoURIString());
        c.get().findViewById(R.id.tv_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(c.get()));
        // Thirty simulated seconds pass, yet the stored time stays 0 because nothing played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        c.pause();
        assertEquals(0, user.getvideo_dur());
    }
}
