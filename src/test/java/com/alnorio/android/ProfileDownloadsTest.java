/*
 * Drives HomeActivity's profile tab under Robolectric and checks that ProfileFragment shows the
 * stored user and loads the photo from the stub server. It also checks that the tab lists the
 * video files in the hidden Downloads/.DefenceVideo folder and that a tapped row opens
 * VideoViewActivity on that file. Downloads are simulated by creating empty files in emulated
 * external storage through save. Screens are read back as plain text with StubBackend.texts. Each
 * test stores a signed-in user before building HomeActivity, and the StubBackend rule points
 * Constants at a fresh local server first.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnorio.android.NewFragment.DownloadFragment;
import com.alnorio.android.NewFragment.ProfileFragment;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ProfileDownloadsTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * Creates the folder if needed and returns it; mkdirs just returns false when it already
     * exists, so every helper can call this freely.
     */
    private static File folder() {
        File f = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/.DefenceVideo");
        f.mkdirs();
        return f;
    }

    /**
     * Each name becomes an empty file, and createNewFile leaves an existing file untouched; only
     * the names matter to the download list.
     */
    private static void save(String... names) throws Exception {
        for (String n : names) {
            new File(folder(), n).createNewFile();
        }
    }

    /**
     * Returns the first fragment of the given class in list order, failing the test with an
     * AssertionError when none matches; type.cast keeps the result typed without an unchecked
     * cast.
     */
    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Row order is not asserted, so lines are sorted before comparing: "b.mp4\na.mp4\n" splits
     * into two lines (split drops the trailing empty string), sorts, and joins to "a.mp4\nb.mp4"
     * with no final newline.
     */
    private static String sortedTexts(View v) {
        String[] lines = StubBackend.texts(v).split("\n");
        Arrays.sort(lines);
        return String.join("\n", lines);
    }

    /** The Profile tab shows the stored user (reloaded on resume), opens Profile_edit, lists downloads, and a tap plays the file. */
    @Test
    public void profileTabShowsUserEditAndDownloads() throws Exception {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        user.setuseremail("one@example.com");
        user.setstate("Punjab");
        // The photo URL points at the stub server's files/ path, so the image load can reach it.
        user.setimage(Constants.URL_Image + "img/user.png");
        // notes.pdf is saved too, and the later list assertion shows only the two .mp4 files
        // appear.
        save("b.mp4", "a.mp4", "notes.pdf");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        home.findViewById(R.id.profileLayout).performClick();
        // Lets the page change and fragment transactions posted by the click run before the pager
        // is checked; page index 4 is the profile page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, home.viewPager.getCurrentItem());
        ProfileFragment profile = find(home.getSupportFragmentManager().getFragments(), ProfileFragment.class);
        View v = profile.requireView();
        // Fields appear in this order, then the Edit Profile text; startsWith leaves the download
        // rows after them unchecked.
        assertTrue(StubBackend.texts(v).startsWith("Test User\none@example.com\n9000000001\nPunjab\nEdit Profile\n"));
        // The photo counts as loaded once the ImageView no longer shares the user_default
        // placeholder's constant state; waitFor keeps idling the looper while the load from the
        // stub server completes.
        Drawable.ConstantState placeholder = ContextCompat.getDrawable(home, R.drawable.user_default).getConstantState();
        StubBackend.waitFor(() -> !placeholder.equals(((ImageView) v.findViewById(R.id.profile)).getDrawable().getConstantState()));

        RecyclerView list = v.findViewById(R.id.recyclerView);
        assertEquals("a.mp4\nb.mp4", sortedTexts(list));
        assertEquals(View.GONE, v.findViewById(R.id.noVideoFound).getVisibility());
        // Whichever file row 1 holds, its text is the file name, so the expected absolute path is
        // rebuilt from it.
        String path = new File(folder(), StubBackend.texts(list.getChildAt(1)).trim()).getAbsolutePath();
        list.getChildAt(1).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("link"));
        // Building the player from the captured intent checks that the link extra becomes the
        // VideoView's path and that playback is started.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoviewlink));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        v.findViewById(R.id.tv_edit).performClick();
        assertEquals(Profile_edit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The name is changed in preferences directly, and only a pause and resume must bring it
        // on screen, which shows the profile rereads the user on resume.
        user.setname("Renamed User");
        c.pause().resume();
        assertTrue(StubBackend.texts(v).startsWith("Renamed User\n"));

        // Resumes follow the folder: emptied, the message shows; filled again, it goes.
        for (File f : folder().listFiles()) {
            // listFiles cannot return null here because folder() has just created the directory.
            f.delete();
        }
        c.pause().resume();
        assertEquals(View.VISIBLE, v.findViewById(R.id.noVideoFound).getVisibility());
        // One file back plus a resume hides the message again, so the rescan works in both
        // directions.
        save("a.mp4");
        c.pause().resume();
        assertEquals(View.GONE, v.findViewById(R.id.noVideoFound).getVisibility());
    }

    /** No downloads shows noVideoFound; pull to refresh rescans the folder. */
    @Test
    public void downloadsEmptyThenRefreshRescans() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test checks the downloads page without opening the Profile tab, relying on the pager
        // having already created it.
        ProfileFragment profile = find(home.getSupportFragmentManager().getFragments(), ProfileFragment.class);
        // DownloadFragment is nested in ProfileFragment, so it is looked up among the profile's
        // child fragments, not the activity's.
        DownloadFragment downloads = find(profile.getChildFragmentManager().getFragments(), DownloadFragment.class);
        View v = downloads.requireView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.noVideoFound).getVisibility());
        // The whole visible text is just the message, so no rows are shown.
        assertEquals("No downloaded videos\n", StubBackend.texts(v));

        // The .part name is saved alongside; the text after the refresh shows it is left out of
        // the list.
        save("new.mp4", "new.mp4.part");
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_container);
        // pull calls the layout's refresh listener directly, as a swipe would, and the idle runs
        // what the rescan posts.
        StubBackend.pull(swipe);
        shadowOf(Looper.getMainLooper()).idle();
        // The message is absent from the text because texts skips views that are not visible.
        assertEquals("new.mp4\n", StubBackend.texts(v));
    }
}
