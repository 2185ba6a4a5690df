/*
 * Robolectric tests for the notices screen, the profile editor and the profile photo upload, each
 * run against the StubBackend rule with a user stored by StubBackend.signIn. Network loss is faked
 * by clearing the shadow ConnectivityManager's active network and later putting back the saved
 * NetworkInfo, to drive the no-internet alert and its Refresh button. Tests wait on list contents
 * or activity state, then check what the backend recorded through last, count or awaitCall, and
 * what the screens show. Helpers bind every adapter row to read its text, read the profile card's
 * fields, and read or set a field's text.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.NewFragment.ProfileFragment;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


@RunWith(RobolectricTestRunner.class)
public class NoticesProfileTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * Taken from the application so that each test can swap the active network through its shadow.
     */
    private final ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        // Check_version is static and outlives any one test, so it is set again before each.
        Constants.Check_version = "true";
    }

    /** Job: notices show title, message and date; "Load Previous.." sends the last id and appends the older page; pull to refresh starts again. */
    @Test
    public void notices() throws Exception {
        StubBackend.signIn("2", "9000000002", "SCH01");
        Notifications n = Robolectric.buildActivity(Notifications.class).setup().get();
        RecyclerView list = n.findViewById(R.id.recyclerView);
        View footer = n.findViewById(R.id.footer_layout);
        // The first load shows 20 notices.
        StubBackend.waitFor(() -> rows(list).size() == 20);
        // Newest first: the top row is Notice 30.
        assertEquals("Notice 30\nSchool test schedule 5 is out.\n2024-05-30\n", rows(list).get(0));
        assertEquals("Load Previous..\n", StubBackend.texts(footer));

        // With Notice 30 down to Notice 11 shown, the footer sends 11, the last row's id, as the
        // index.
        footer.performClick();
        StubBackend.waitFor(() -> rows(list).size() == 30);
        assertEquals("11", backend.last("get_notify").get("index"));
        // 30 distinct rows means the two pages share no notice, not even the one at the boundary.
        assertEquals(30, new HashSet<>(rows(list)).size());
        assertTrue(rows(list).get(29).startsWith("Notice 1\n"));
        // The footer hides once the oldest notice, Notice 1, is shown.
        assertEquals(View.GONE, footer.getVisibility());

        // Clearing the recorded requests makes last return only the refresh call.
        backend.server.requests.clear();
        StubBackend.pull(n.findViewById(R.id.swipe_refresh));
        StubBackend.waitFor(() -> rows(list).size() == 20);
        // Refresh starts again at index 0 and brings the footer back.
        assertEquals("0", backend.last("get_notify").get("index"));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    /** Notices: none shows the no-data text; offline sends nothing and shows the network alert, whose X closes and Refresh retries. */
    @Test
    public void noticesEmptyAndOffline() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        // The real network info is saved so it can be restored before Refresh.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The first screen is built offline only to check that the alert's X closes it.
        Robolectric.buildActivity(Notifications.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Notifications n = Robolectric.buildActivity(Notifications.class).setup().get();
        RecyclerView list = n.findViewById(R.id.recyclerView);
        Dialog alert = ShadowDialog.getLatestDialog();
        // A second offline screen shows the alert with this text.
        assertEquals("No internet connection\nRefresh\n", StubBackend.texts(alert.getWindow().getDecorView()));
        shadowOf(network).setActiveNetworkInfo(online);
        alert.findViewById(R.id.tv_refresh).performClick();
        StubBackend.waitFor(() -> rows(list).size() == 20);
        // Only one get_notify was recorded, so neither offline screen sent a request; only Refresh
        // did.
        assertEquals(1, backend.count("get_notify"));

        // Clearing the seeded notices makes the next screen's load come back empty.
        backend.<List<?>>seed("notices").clear();
        Notifications empty = Robolectric.buildActivity(Notifications.class).setup().get();
        StubBackend.waitFor(() -> empty.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        // With no data the footer stays hidden too.
        assertEquals(View.GONE, empty.findViewById(R.id.footer_layout).getVisibility());
    }

    /** Job: the form shows the stored user; SAVE posts profile_update, stores the answer and closes; the drawer and the Profile tab show it on resume. */
    @Test
    public void editProfile() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        user.setuseremail("asha@example.com");
        user.setstate("Delhi");
        // HomeActivity is built first so it can be resumed after the edit.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Profile_edit edit = Robolectric.buildActivity(Profile_edit.class).setup().get();
        // The form is filled from the stored user; "Test User" comes from signIn.
        assertEquals("Test User|9000000001|asha@example.com|Delhi",
                text(edit, R.id.et_username) + "|" + text(edit, R.id.et_phone) + "|" + text(edit, R.id.et_email)
                        + "|" + text(edit, R.id.et_state));
        // "meera rao" is sent as "Meera rao": only the first letter is made upper case.
        type(edit, R.id.et_username, "meera rao");
        type(edit, R.id.et_email, "meera@example.com");
        type(edit, R.id.et_state, "Goa");
        edit.findViewById(R.id.shareBtn).performClick();
        Map<String, String> sent = backend.awaitCall("profile_update");
        assertEquals("1|Meera rao|meera@example.com|Goa",
                sent.get("user_id") + "|" + sent.get("name") + "|" + sent.get("email") + "|" + sent.get("state"));
        StubBackend.waitFor(edit::isFinishing);
        // The stored user now holds the values that were sent.
        assertEquals("Meera rao|meera@example.com|Goa", user.getname() + "|" + user.getuseremail() + "|" + user.getstate());

        // A full pause-to-resume cycle, so the drawer and the tab reread the stored user on
        // resume.
        home.pause().stop().restart().start().resume();
        String shown = "Meera rao\nmeera@example.com\n9000000001\nGoa\n";
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(shown, StubBackend.texts(header.findViewById(R.id.lay_profile)));
        // ProfileFragment is found among the top-level fragments only.
        Fragment tab = home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        assertEquals(shown, card(tab.getView()));
    }

    /** Edit profile: the e-mail hint, the name and state checks (stored phone only), a failed answer and offline. */
    @Test
    public void editProfileRules() {
        UserSharedPreferences user = StubBackend.signIn("99", "9000000099", "");
        // The text "null" counts as no e-mail: the field is empty and shows the hint.
        user.setuseremail("null");
        user.setstate("Goa");
        Profile_edit edit = Robolectric.buildActivity(Profile_edit.class).setup().get();
        EditText email = edit.findViewById(R.id.et_email);
        assertEquals("|Please update your email ID", email.getText() + "|" + email.getHint());
        user.setuseremail("");
        // An empty e-mail gives the same hint.
        Profile_edit blank = Robolectric.buildActivity(Profile_edit.class).setup().get();
        assertEquals("Please update your email ID", ((EditText) blank.findViewById(R.id.et_email)).getHint());

        // The phone is set to "12", yet the later save still reaches the server, so only name and
        // state are checked here.
        type(edit, R.id.et_phone, "12");
        type(edit, R.id.et_username, "");
        edit.findViewById(R.id.shareBtn).performClick();
        // An empty name is rejected before any request.
        assertEquals("Please Enter Valid Name", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_username, "Ravi");
        type(edit, R.id.et_state, "");
        edit.findViewById(R.id.shareBtn).performClick();
        assertEquals("Please enter state name", ShadowToast.getTextOfLatestToast());

        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        type(edit, R.id.et_state, "Goa");
        // Saving offline shows the network alert instead of sending.
        edit.findViewById(R.id.shareBtn).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert.findViewById(R.id.tv_refresh));
        shadowOf(network).setActiveNetworkInfo(online);
        // Refresh after the network comes back sends the save.
        alert.findViewById(R.id.tv_refresh).performClick();
        // User "99" gets "User not found", and the screen stays open.
        StubBackend.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // One call in total: the offline tap sent none.
        assertEquals(1, backend.count("profile_update"));
    }

    /** Edit profile: a picked photo passes the cropper stand-in, is shown 500 px on its longer side, sent as the image part, and its URL stored. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photo() throws Exception {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        user.setstate("Delhi");
        // Permissions are granted first, so tapping tv_edit starts the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Profile_edit edit = Robolectric.buildActivity(Profile_edit.class).setup().get();
        edit.findViewById(R.id.tv_edit).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(edit.getFilesDir(), "picked.png");
        // The picked image is 800x400.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", picked);
        Uri uri = Uri.fromFile(picked);
        // Feeding the chooser's result back is what starts the cropper.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // CropImageActivity is really run, and its result is passed back to the editor.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_profile)).getDrawable()).getBitmap();
        // 800x400 scaled to 500 on its longer side keeps the 2:1 ratio, giving 500x250.
        assertEquals("500x250", shown.getWidth() + "x" + shown.getHeight());

        edit.findViewById(R.id.shareBtn).performClick();
        backend.awaitCall("profile_update");
        StubBackend.waitFor(edit::isFinishing);
        // The stored image URL points under the server's files/upload_1_.
        assertTrue(user.getimage().startsWith(backend.server.baseUrl() + "files/upload_1_"));
        BufferedImage sent = ImageIO.read(new URL(user.getimage()));
        // The image downloaded from that URL is also 500x250, so the scaled bitmap is what was
        // uploaded.
        assertEquals("500x250", sent.getWidth() + "x" + sent.getHeight());
    }

    /** The texts of every notice row, bound through the list's adapter. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The adapter binds every row, including rows off screen that getChildAt could not reach.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A null adapter gives an empty list, so waits see size 0 before the first load.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(StubBackend.texts(row.itemView));
        }
        return rows;
    }

    /**
     * Joins the texts of the four card fields in this order; in editProfile dr_collegeid is the
     * field whose text is the e-mail.
     */
    private static String card(View root) {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.dr_nameid, R.id.dr_collegeid, R.id.dr_phoneid, R.id.dr_stateid}) {
            texts.append(StubBackend.texts(root.findViewById(id)));
        }
        return texts.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
